package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertEquals;


import com.obbetia.icast.phone.utils.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The URL push screen refuses an address that is not an http(s) link, before any network or
 * device check.
 */
@RunWith(RobolectricTestRunner.class)
public class URLPushActivityTest {

    @Test
    public void invalidUrlIsRefused() {
        URLPushActivity activity = Robolectric.buildActivity(URLPushActivity.class).setup().get();
        activity.mEtUrlContent.setText("ftp://example/movie.mp4");
        activity.mTxtUrlPush.performClick();
        assertEquals(ToastUtils.mGlobalToast, ShadowToast.getLatestToast());
        assertEquals("请输入正确的视频播放地址", ToastUtils.mGlobalToastTV.getText().toString());
    }
}
