package com.pelvalix.mirror.dlna.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuntimeUtilTest {

    /** The answering address: SettingFragmentTest's ping. */
    @Test
    public void nameThatDoesNotResolveDoesNotAnswer() {
        assertEquals(0, RuntimeUtil.pingResult(1, "no-such-host.invalid"));
    }
}
