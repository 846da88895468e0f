/*
 * Shows whether the app holds READ_EXTERNAL_STORAGE and offers a way into the system settings to
 * change it. onCreate wires the views and picks the title, subtitle and action label from the
 * current permission check. onResume repeats that check so the text is refreshed when the user
 * comes back from settings, and onRequestPermissionsResult applies the same two text states for
 * request code 8989. The action label's text is itself the state the click handler reads: one
 * label opens settings directly, the other first shows a confirmation dialog. timeMillis is shared
 * by onResume and onPause to report how long the page stayed visible.
 */
package com.obbetia.icast.phone.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.UtilClass;

import java.util.HashMap;
import java.util.Map;

public class SetPermissionActivity extends AppCompatActivity {

    public TextView mTxtTitle;
    public TextView mTxtSet;
    public TextView mTxtSubTitle;
    /**
     * Set when the instance is created and reset in every onResume, so onPause measures only the
     * latest visible stretch; for example, resumed at 10000 ms and paused at 14200 ms reports
     * 4200.
     */
    public long timeMillis = System.currentTimeMillis();

    private void showDialog(){
        final Dialog dialog = new Dialog(this,R.style.Dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_permission_settings, null);
        dialog.setContentView(inflate);
        // The layout params exist only after setContentView has attached the inflated view, so the
        // sizing comes after that call; the width is the screen width less 100 dp, which leaves a
        // margin on each side.
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        layoutParams.width = dm.widthPixels-UtilClass.dip2px(this,100);
        layoutParams.height = UtilClass.dip2px(this,150);
        inflate.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        TextView cancel = inflate.findViewById(R.id.txt_cancel_set_permission_dialog);
        TextView ok = inflate.findViewById(R.id.txt_ok_set_permission_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the general system settings screen, not a per-app page, so the user still
                // has to navigate to the permission by the path the subtitle spells out.
                Intent localIntent = new Intent("android.settings.SETTINGS");
                startActivity(localIntent);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_permission);
        findViewById(R.id.img_return_set_permission_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTxtTitle = findViewById(R.id.txt_title_set_permission_activity);
        mTxtSet = findViewById(R.id.txt_set_set_permission_activity);
        mTxtSubTitle = findViewById(R.id.txt_subtitle_set_permission_activity);

        mTxtSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label written by the permission check decides the action, so these two
                // strings must exactly match the ones assigned in onCreate, onResume and
                // onRequestPermissionsResult; any other text makes the click do nothing.
                String txtSet = mTxtSet.getText().toString().trim();
                if ("前往关闭".equals(txtSet)){
                    Intent localIntent = new Intent("android.settings.SETTINGS");
                    startActivity(localIntent);
                    SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastSettingVisitCloseClick",null);
                } else if ("前往开启".equals(txtSet)){
                    showDialog();
                }
            }
        });
        //判断是否有内存卡存储的访问权限（要动态权限）：Manifest.permission.READ_EXTERNAL_STORAGE
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Sets the first text state; onResume runs right after onCreate and repeats the same
        // check, so both must stay in step.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //并未获得权限
            mTxtTitle.setText("无法获取相册权限");
            mTxtSubTitle.setText("请为 爱投屏 开放相册权限：【设置】-【爱投\n屏】-【相册】-开启");
            mTxtSet.setText("前往开启");
        } else {
            //已获得权限
            mTxtTitle.setText("已获取相册权限");
            mTxtSubTitle.setText("关闭 爱投屏 相册权限：【设置】-【爱投\n屏】-【相册】-关闭");
            mTxtSet.setText("前往关闭");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Map<String,Object> map = new HashMap<>();
        // Elapsed milliseconds since the last onResume, sent under a fixed page name on each
        // pause, so a single visit that is paused several times yields several events.
        map.put("stay_duration",System.currentTimeMillis()-timeMillis);
        map.put("page_name","InforOTCastSettingVisitShow");
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastSettingVisitShow",map);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 8989 with a non-empty result, and looks only at the first
        // permission and first grant result; a denial, or any other first permission, shows the
        // not-granted text.
        if (requestCode == 8989&&permissions.length>0){
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                mTxtTitle.setText("已获取相册权限");
                mTxtSubTitle.setText("关闭 爱投屏 相册权限：【设置】-【爱投\n屏】-【相册】-关闭");
                mTxtSet.setText("前往关闭");
            }else {
                mTxtTitle.setText("无法获取相册权限");
                mTxtSubTitle.setText("请为 爱投屏 开放相册权限：【设置】-【爱投\n屏】-【相册】-开启");
                mTxtSet.setText("前往开启");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting the clock here means time spent in settings after leaving this page isn't
        // counted in stay_duration.
        timeMillis = System.currentTimeMillis();
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Checking again on every resume picks up a change the user made in system settings while
        // this page was in the background.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //并未获得权限
            mTxtTitle.setText("无法获取相册权限");
            mTxtSubTitle.setText("请为 爱投屏 开放相册权限：【设置】-【爱投\n屏】-【相册】-开启");
            mTxtSet.setText("前往开启");
        } else {
            //已获得权限
            mTxtTitle.setText("已获取相册权限");
            mTxtSubTitle.setText("关闭 爱投屏 相册权限：【设置】-【爱投\n屏】-【相册】-关闭");
            mTxtSet.setText("前往关闭");
        }
    }
}
