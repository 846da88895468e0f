/*
 * Shows a static page about wired casting with a back button. The time spent on it is reported on
 * each pause as an analytics event tagged with its page name.
 */
package com.obbetia.icast.phone.activity;

import android.os.Bundle;
import android.view.View;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;

import java.util.HashMap;
import java.util.Map;

public class WiredCastActivity extends BaseActivity {

    /**
     * Start of the current visit; onPause subtracts it from the current time to report
     * stay_duration in milliseconds.
     */
    public long timeMillis=System.currentTimeMillis();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wired_cast_activity);

        findViewById(R.id.img_return_wired_cast_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("stay_duration", System.currentTimeMillis() - timeMillis);
        eventValues.put( "page_name", "InforOTCastToolWire");
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastToolShow", eventValues);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here makes each pause report only the latest visit, not the time since the
        // activity was created.
        timeMillis=System.currentTimeMillis();
    }
}
