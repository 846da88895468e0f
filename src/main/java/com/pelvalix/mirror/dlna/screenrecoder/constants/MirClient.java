/*
 * Holds the START and STOP action strings for the mirroring client.
 */
package com.pelvalix.mirror.dlna.screenrecoder.constants;

public interface MirClient {

    public interface ACTION {
        String ACTION_START = "START";
        String ACTION_STOP = "STOP";
    }
}
