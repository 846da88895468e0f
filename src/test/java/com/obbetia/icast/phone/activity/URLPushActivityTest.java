/*
 * Checks the URL push screen both ways: a valid http link reaches the connected TV as
 * SetAVTransportURI and then Play, and a link with another scheme is refused with a toast. The
 * refusal test builds no fixture, so no TV or network is there to reach.
 */
package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;


import com.obbetia.icast.phone.utils.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInAppServer;
import standin.tv.StandInTv;
import standin.tv.UpnpRenderer;
import testsupport.TvFixture;

/**
 * The URL push screen: a typed link is set on the connected TV and played there; an address that
 * is not an http(s) link is refused before any network or device check.
 */
@RunWith(RobolectricTestRunner.class)
public class URLPushActivityTest {

    @Test
    public void typedUrlIsPlayedOnTheTv() throws Exception {
        try (TvFixture fx = new TvFixture()) {
            StandInTv tv = fx.connectedTv("Url", "upnp", "command");
            URLPushActivity activity = Robolectric.buildActivity(URLPushActivity.class).setup().get();
            String url = "http://static.appserver.example/images/splash1.png";
            activity.mEtUrlContent.setText(url);
            // The click alone starts the push; the result comes back later as a toast.
            activity.mTxtUrlPush.performClick();

            // waitToast returns whichever of the two messages shows first, so a failure fails this
            // equality instead of running into a timeout.
            assertEquals("投屏成功", fx.waitToast("投屏成功", "投屏失败"));
            // Exactly these two actions, in this order: the URI is set before playback is asked
            // for.
            assertEquals(List.of("SetAVTransportURI", "Play"), tv.upnp.actions());
            // the TV fetched the address (from the stand-in app server)
            UpnpRenderer.Push push = tv.upnp.lastPush();
            assertEquals(url, push.uri);
            // The bytes the TV fetched must equal the file the app server serves for that path,
            // which proves the TV loaded the exact address.
            assertArrayEquals(Files.readAllBytes(new File(StandInAppServer.DEFAULT_FOLDER, "images/splash1.png").toPath()), push.bytes);
        }
    }

    @Test
    public void invalidUrlIsRefused() {
        // No TvFixture here, so any attempt to reach a device or the network would not find one.
        // The refusal has to come first.
        URLPushActivity activity = Robolectric.buildActivity(URLPushActivity.class).setup().get();
        activity.mEtUrlContent.setText("ftp://example/movie.mp4");
        activity.mTxtUrlPush.performClick();
        // The toast shown must be the app's single global toast, whose text view carries the
        // message.
        assertEquals(ToastUtils.mGlobalToast, ShadowToast.getLatestToast());
        assertEquals("请输入正确的视频播放地址", ToastUtils.mGlobalToastTV.getText().toString());
    }
}
