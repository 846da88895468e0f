/*
 * Inflates the about layout, makes the back arrow call finish, and fills the version text from
 * PackageManager.
 */
package com.obbetia.icast.phone.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;

/**
 * 关于我们：the app's name and version (the installed package's versionName, read as the settings
 * page reads it). Started from the settings tab and from MainActivity's sliding menu.
 */
public class AboutMeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        findViewById(R.id.img_return_about_me_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTxtVersion = findViewById(R.id.txt_version_about_me_activity);
        // If the lookup failed, the label shows the prefix followed by an empty name.
        mTxtVersion.setText("版本 " + getAppVersionName());
    }

    public String getAppVersionName() {
        // Stays empty when the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            // Flags 0 requests basic package info only, which includes versionName.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // The error is logged under an empty tag.
            Log.e("", ex.getMessage());
        }
        return versionName;
    }
}
