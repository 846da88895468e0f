package com.pelvalix.mirror.dlna.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    @Test
    public void storedValueIsReadBackAndMissingKeyGivesEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        // DLNASocketManager calls equals on what getString returns, so a missing key gives "".
        assertEquals("", SpUtil.getString(context, "CONNECT_DEVICE_WIFI"));

        SpUtil.putString(context, "CONNECT_DEVICE_IP", "127.0.0.2");
        assertEquals("127.0.0.2", SpUtil.getString(context, "CONNECT_DEVICE_IP"));

        SpUtil.putString(context, "CONNECT_DEVICE_IP", "");
        assertEquals("", SpUtil.getString(context, "CONNECT_DEVICE_IP"));
    }
}
