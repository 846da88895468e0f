package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertEquals;


import com.obbetia.icast.phone.utils.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/**
 * The URL push screen: a typed video link is played by the connected TV's player; an address that
 * is not an http(s) link is refused before any network or device check.
 */
@RunWith(RobolectricTestRunner.class)
public class URLPushActivityTest {

    @Test
    public void typedUrlIsPlayedOnTheTv() throws Exception {
        try (TvFixture fx = new TvFixture()) {
            StandInTv tv = fx.connectedTv("Url", "upnp", "command");
            URLPushActivity activity = Robolectric.buildActivity(URLPushActivity.class).setup().get();
            String url = "http://video.example/film.mp4";
            activity.mEtUrlContent.setText(url);
            activity.mTxtUrlPush.performClick();

            assertEquals("投屏成功", fx.waitToast("投屏成功", "投屏失败"));
            // the TV's player got the address (not the picture push)
            assertEquals("media", tv.nowPlaying().get("type"));
            assertEquals(url, tv.nowPlaying().get("uri"));
        }
    }

    @Test
    public void invalidUrlIsRefused() {
        URLPushActivity activity = Robolectric.buildActivity(URLPushActivity.class).setup().get();
        activity.mEtUrlContent.setText("ftp://example/movie.mp4");
        activity.mTxtUrlPush.performClick();
        assertEquals(ToastUtils.mGlobalToast, ShadowToast.getLatestToast());
        assertEquals("请输入正确的视频播放地址", ToastUtils.mGlobalToastTV.getText().toString());
    }
}
