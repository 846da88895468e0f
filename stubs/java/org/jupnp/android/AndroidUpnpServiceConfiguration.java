/*
 * Small replacement for Cling's Android glue (org.fourthline.cling.android.AndroidUpnpServiceConfiguration),
 * which no registry serves; moved to jupnp's package names. jupnp's DefaultUpnpServiceConfiguration,
 * allowed on the Android runtime (its plain constructors refuse it), with jupnp's own
 * NetworkAddressFactoryImpl, which also accepts a loopback interface when jupnp's own setting
 * org.jupnp.network.useInterfaces names it (jupnp alone always skips loopback). Without that
 * setting the network choice is jupnp's unchanged.
 */
package org.jupnp.android;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    /**
     * Cling's Android configuration ran registry maintenance every three seconds; nothing here
     * overrides it, so jupnp's default interval holds.
     */
    public AndroidUpnpServiceConfiguration() {
        super(false);
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
            @Override
            protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                if (iface.isLoopback() && useInterfaces.contains(iface.getName())) {
                    return iface.isUp();
                }
                return super.isUsableNetworkInterface(iface);
            }

            @Override
            protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                if (address.isLoopbackAddress() && useInterfaces.contains(iface.getName())) {
                    // Same rules as jupnp's for any other address: IPv4 only, and only the
                    // addresses named in org.jupnp.network.useAddresses when that is set.
                    return address instanceof Inet4Address
                            && (useAddresses.isEmpty() || useAddresses.contains(address.getHostAddress()));
                }
                return super.isUsableAddress(iface, address);
            }
        };
    }
}
