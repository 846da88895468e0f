/*
 * A read-only settings screen. onCreate finds three labels, and onResume refills them from three
 * separate preference files, so the values are current whenever the screen comes back to the
 * front.
 */
package com.obbetia.icast.phone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;

/**
 * 高级设置：shows the mirroring settings kept in MirrorCastActivity's preferences (picture quality,
 * resolution, frame rate), with the same defaults and labels as that screen. They are changed
 * there.
 */
public class SeniorSettingsActivity extends BaseActivity {

    public TextView mTxtDisplayQuality;
    public TextView mTxtResolution;
    public TextView mTxtFramerate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senior_settings);
        findViewById(R.id.img_return_senior_settings_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTxtDisplayQuality = findViewById(R.id.txt_display_quality_senior_settings_activity);
        mTxtResolution = findViewById(R.id.txt_resolution_senior_settings_activity);
        mTxtFramerate = findViewById(R.id.txt_framerate_senior_settings_activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 0 low, 1 medium, 2 high; defaults to high
        int quality = getSharedPreferences("display_quality", MODE_PRIVATE).getInt("displayQuality", 2);
        // The stored value must be 0 to 2, because it indexes this three-label array directly.
        mTxtDisplayQuality.setText(new String[]{"标清", "高清", "超清"}[quality]);
        // 0 is the highest resolution, 2 the lowest; defaults to medium
        int resolution = getSharedPreferences("resolution", MODE_PRIVATE).getInt("resolution", 1);
        // As with quality, the stored value must be 0 to 2 to index the labels.
        mTxtResolution.setText(new String[]{"4K", "1080P", "720P"}[resolution]);
        // Each setting lives in its own preferences file named after it.
        SharedPreferences framerate = getSharedPreferences("framerate", MODE_PRIVATE);
        // The frame rate is stored as a number and shown with "帧" appended; for example, 60
        // becomes "60帧".
        mTxtFramerate.setText(framerate.getInt("framerate", 60) + "帧");
    }
}
