/*
 * Shows either the user agreement or the privacy agreement in a WebView, chosen by the "agreement"
 * intent extra. onCreate sets the title and a file name from that extra, then loads the matching
 * bundled HTML asset. onPause uses the same file name to pick the page name it reports along with
 * the visit's stay duration, and onResume restarts that duration.
 */
package com.obbetia.icast.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.UtilClass;

import java.util.HashMap;
import java.util.Map;

public class PrivacyAgreementActivity extends BaseActivity {
    public String url;
    public WebView webView;
    public String fileName;
    /**
     * Start of the visit, reset in onResume and read in onPause.
     */
    public long timeMillis = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agreement);

        TextView txtTitle = findViewById(R.id.txt_title_privacy_agreement_activity);
        // The extra must be present. Only "person_agreement" selects the user agreement and any
        // other value selects the privacy one; a null extra makes the equals call throw.
        String str = getIntent().getStringExtra("agreement");
        if (str.equals("person_agreement")) {
            txtTitle.setText("用户协议");
            url = "http://agreement.example/atpsdk/phoneapi/priagree?devtype=android&agreetype=user";
            fileName = "user";
        } else {
            txtTitle.setText("隐私协议");
            url = "http://agreement.example/atpsdk/phoneapi/priagree?devtype=android&agreetype=privacy";
            fileName = "privacy";
            if (UtilClass.isEqualCurrentChannel("vivo")) {
                // vivo的渠道协议与正常的隐私协议有差别
                fileName = "privacy_vivo";
            }
        }
        findViewById(R.id.img_return_privacy_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webview_privacy_agreement);
        WebSettings wSet = webView.getSettings();
        // JavaScript and file access are enabled, and wide viewport plus overview mode fit the
        // page to the screen width.
        wSet.setJavaScriptEnabled(true);
        wSet.setUseWideViewPort(true);
        wSet.setSupportZoom(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setAllowFileAccess(true);
        // Loads a bundled asset named after fileName; for example, "user" loads
        // user_agreement.html from the android_asset folder.
        webView.loadUrl("file:///android_asset/" + fileName + "_agreement.html");
    }


    @Override
    public void onPause() {
        super.onPause();
        Map<String, Object> map = new HashMap<>();
        map.put("stay_duration", System.currentTimeMillis() - timeMillis);
        // Only "user" maps to the agreement page name; both privacy file names fall through to the
        // policy page name.
        if (fileName.equals("user")) {
            map.put("page_name", "InforOTCastSettingAgreementShow");
        } else {
            map.put("page_name", "InforOTCastSettingPolicyShow");
        }
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastSettingVisitShow", map);
    }

    @Override
    public void onResume() {
        super.onResume();
        timeMillis = System.currentTimeMillis();
    }
}
