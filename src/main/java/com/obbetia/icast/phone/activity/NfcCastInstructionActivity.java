/*
 * Static NFC casting instruction screen whose back button finishes it; the time from each onResume
 * to the following onPause is submitted, with this page's name, as a settings-visit stay-duration
 * event.
 */
package com.obbetia.icast.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * NFC投屏说明页面
 */
public class NfcCastInstructionActivity extends BaseActivity{
    /**
     * Set again on every resume so each reported duration covers one visible period only, in
     * milliseconds.
     */
    public long timeMillis = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_cast_instruction);
        ImageView imgReturn = (ImageView) findViewById(R.id.img_return_nfc_instruction_activity);
        imgReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        timeMillis = System.currentTimeMillis();
    }


    @Override
    public void onPause() {
        super.onPause();
        Map<String, Object> map = new HashMap<>();
        long duration = System.currentTimeMillis()-timeMillis;
        map.put("stay_duration",duration);
        map.put("page_name","InforOTCastSettingNFCShow");
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastSettingVisitShow",map);
    }
}
