package com.pelvalix.mirror.dlna.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuntimeUtilTest {

    @Test
    public void loopbackAnswers() {
        assertEquals(1, RuntimeUtil.pingResult(1, "127.0.0.1"));
    }

    @Test
    public void nameThatDoesNotResolveDoesNotAnswer() {
        assertEquals(0, RuntimeUtil.pingResult(1, "no-such-host.invalid"));
    }
}
