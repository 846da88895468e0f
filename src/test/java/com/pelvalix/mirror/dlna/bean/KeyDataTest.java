package com.pelvalix.mirror.dlna.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class KeyDataTest {

    @Test
    public void keyIsTheJsonThatTheTvReadsBack() {
        KeyData back = new Gson().fromJson(KeyData.getKey("RemoteKeyEvent", "key_up"), KeyData.class);
        assertEquals("RemoteKeyEvent", back.getType());
        assertEquals("key_up", back.getCmd());
        assertNull(back.getParam());
    }
}
