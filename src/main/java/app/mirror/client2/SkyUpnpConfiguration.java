/*
 * An Android UPnP configuration that adds only a reference to its owning SkyUpnpService and
 * inherits all configuration behaviour unchanged.
 */
package app.mirror.client2;

import com.pelvalix.mirror.dlna.services.SkyUpnpService;

import org.jupnp.android.AndroidUpnpServiceConfiguration;

/**
 * The configuration SkyUpnpService builds its UPnP stack with: the Android default, kept with the
 * service that created it.
 */
public class SkyUpnpConfiguration extends AndroidUpnpServiceConfiguration {
    public final SkyUpnpService service;

    public SkyUpnpConfiguration(SkyUpnpService service) {
        this.service = service;
    }
}
