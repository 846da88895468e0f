/*
 * Small replacement for Cling's Android glue (org.fourthline.cling.android.AndroidUpnpService),
 * which no registry serves; moved to jupnp's package names. What a bound AndroidUpnpServiceImpl
 * hands its clients: the running jupnp UpnpService and its registry and control point.
 */
package org.jupnp.android;

import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

    UpnpService get();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
