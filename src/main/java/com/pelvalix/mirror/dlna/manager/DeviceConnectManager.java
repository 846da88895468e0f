/*
 * Singleton with no state or behaviour: getInstance creates the object while instance is null and
 * then returns it.
 */
package com.pelvalix.mirror.dlna.manager;

public class DeviceConnectManager {

    public static DeviceConnectManager instance;

    public static DeviceConnectManager getInstance(){
        if (instance == null) {
            instance = new DeviceConnectManager();
        }
        return instance;
    }

}
