/*
 * Main screen that hosts three tab fragments switched by a bottom radio group, and ties together
 * USB casting, app upgrade, the casting notification and saved permission flags. onCreate builds
 * the fragments before initView so the first tab check can use them. It then starts an upgrade
 * check whose callbacks switch to the UI thread to show a dialog, update progress or install the
 * downloaded package. Last, it posts a notification whose button broadcasts back to
 * remoteViewReceiver. Permission results, activity results, new intents and destroy are all
 * forwarded to the shared UsbCastManager.
 */
package com.obbetia.icast.phone.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.fragment.HomePageFragment;
import com.obbetia.icast.phone.fragment.RemoteControlFragment;
import com.obbetia.icast.phone.fragment.SettingFragment;
import com.obbetia.icast.phone.manager.UsbCastManager;
import com.obbetia.icast.phone.update.UpgradeHelper;
import com.obbetia.icast.phone.utils.NotificationUtil;
import com.obbetia.icast.phone.utils.RemoteViewReceiver;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页
 */
public class HomepageActivity extends BaseActivity {

    public static final String TAG = "HomepageActivity";

    public RadioGroup mRadioGroup;   //底部导航切换
    public RadioButton mRadioButtonHome;
    /**
     * Tab order is fixed: index 0 is home, 1 is remote control and 2 is settings, matching the
     * three radio button ids handled in initView.
     */
    public List<Fragment> mFragments = new LinkedList<Fragment>();
    public UsbCastManager mUsbCastManager;
    public UpgradeHelper upgradeHelper;
    public ProgressBar progressBar;
    public TextView mTxtProgress;
    /**
     * Static, so the value is shared by every instance; the upgrade callback only ever sets it to
     * true and nothing here resets it.
     */
    public static boolean isNeedUpgrade = false;
    //是否同意用户协议（默认同意）
    public boolean isAgreement = true;
    //notification按钮的广播接收器
    public RemoteViewReceiver remoteViewReceiver;
    //通知工具类
    public static NotificationUtil notificationUtil;
    //通知栏按钮广播
    public static PendingIntent broadcastPendingIntent = null;
    //等待安装的升级包路径
    private String mPendingApkFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        registerToWx();
        // The manager must be obtained and initialised here, because onNewIntent,
        // onActivityResult, onRequestPermissionsResult and onDestroy all dereference it.
        mUsbCastManager = UsbCastManager.getInstance(this);
        mUsbCastManager.init();
        // The fragments are added before initView because its setChecked(true) fires the tab
        // listener at once, and that listener reads mFragments.get(0).
        mFragments.add(new HomePageFragment());
        mFragments.add(new RemoteControlFragment());
        mFragments.add(new SettingFragment(this));
        initView();
        upgradeHelper = new UpgradeHelper();
        // The callback is attached before the request is sent. Its methods wrap all view work in
        // runOnUiThread, so they can be called from any thread.
        upgradeHelper.setCheckUpgradeCallback(new UpgradeHelper.CheckUpgradeCallback() {
            @Override
            public void onIsNeedUpgrade(final boolean isNeedUpgrade, final int forcedUpgrade) {
                Log.e(TAG, " onIsNeedUpgrade--> " + isNeedUpgrade);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a positive answer writes the static flag, so a later false answer
                        // leaves an earlier true in place.
                        if (isNeedUpgrade) {
                            HomepageActivity.isNeedUpgrade = isNeedUpgrade;
                            showUpgradeDialog(forcedUpgrade);
                        }
                    }
                });
            }

            @Override
            public void onUpgradeSuccess(final File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The install goes through installApkO, which may first send the user to
                        // the unknown-sources settings page.
                        installApkO(HomepageActivity.this, file.getAbsolutePath());
                    }
                });
            }

            @Override
            public void onUpgradeFailed(String errMsg) {
                Log.e(TAG, errMsg);
            }

            @Override
            public void onUpgradeProgress(final long percent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The percentage arrives as a long and is cast to int for the bar; a value
                        // of 42 sets the bar to 42 and the label to "42%".
                        progressBar.setProgress((int) percent);
                        mTxtProgress.setText(percent + "%");
                    }
                });
            }
        });
        // This is the first upgrade check. The 8088 permission result sends it again.
        upgradeHelper.sendCheckUpgradeRequestWithOkHttp(this);
        System.out.println("getChannel() ===================== " + getChannel());
        UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", "", 1, "");
        // This must be assigned before showNotification below, which reads the static field.
        notificationUtil = new NotificationUtil(this);
        // The receiver registered here is unregistered in onDestroy. It listens for the action
        // that the notification button broadcasts.
        initReceiver();
        // Posts the notification in its start state with a placeholder device label.
        showNotification("设备名称", false);
    }

    /**
     * 展示notification
     *
     * @param deviceName 投屏设备名称
     * @param isStop     展示状态
     */
    public static void showNotification(String deviceName, boolean isStop) {
        // Static, so it can be called from outside the activity, but only after onCreate has
        // assigned notificationUtil. Each call rebuilds the views and sends the notification
        // again.
        RemoteViews remoteViews = getRemoteViews(deviceName, isStop);
        notificationUtil.getBuilder().setContent(remoteViews);
        notificationUtil.sendNotification();
    }


    /**
     * 设置notification样式
     *
     * @param deviceName 投屏设备名称
     * @param isStop     展示状态
     */
    public static RemoteViews getRemoteViews(final String deviceName, final boolean isStop) {
        // Uses the application's package name, so no activity instance is needed.
        RemoteViews remoteViews = new RemoteViews(IcastApplication.sApp.
                getPackageName(), R.layout.layout_notification_remoteviews);
        // This action string must equal the one added in initReceiver, or button taps never reach
        // remoteViewReceiver.
        final Intent intent = new Intent("com.obbetia.icast.phone.utils.RemoteViewReceiver");
        remoteViews.setTextViewText(R.id.device_name, deviceName);
        // The "state" extra holds "start" when isStop is false and "stop" when it is true.
        if (!isStop) {
            intent.putExtra("state", "start");
        } else {
            intent.putExtra("state", "stop");
        }
        // Request code 0 and the same action give every call the same PendingIntent identity.
        // FLAG_CANCEL_CURRENT therefore cancels the previous button's intent, and only the newest
        // state extra is delivered.
        broadcastPendingIntent = PendingIntent.getBroadcast(IcastApplication.sApp, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_1, broadcastPendingIntent);
        return remoteViews;
    }

    /**
     * 反注册
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases casting resources, then drops the notification receiver registered in
        // initReceiver.
        mUsbCastManager.onDestroy();
        unregisterReceiver(remoteViewReceiver);
        Log.i("totem", "onDestroy");
        // 权限状态：1 开启，2 关闭，0 未设置；将关闭状态重置为未设置
        if (UtilClass.getPermission(IcastApplication.sApp, "WRITE_EXTERNAL_STORAGE_") == 2)
            UtilClass.setPermission(IcastApplication.sApp, "WRITE_EXTERNAL_STORAGE_", 0);
        if (UtilClass.getPermission(IcastApplication.sApp, "RECORD_AUDIO_") == 2)
            UtilClass.setPermission(IcastApplication.sApp, "RECORD_AUDIO_", 0);
        if (UtilClass.getPermission(IcastApplication.sApp, "CAMERA_") == 2)
            UtilClass.setPermission(IcastApplication.sApp, "CAMERA_", 0);
        if (UtilClass.getPermission(IcastApplication.sApp, "LOCATION_") == 2)
            UtilClass.setPermission(IcastApplication.sApp, "LOCATION_", 0);
    }

    /**
     * 返回键弹出退出确认框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown, so leaving goes only through the exit
        // dialog's confirm button; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExistDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded so the USB manager can react to an intent delivered to this existing instance.
        mUsbCastManager.onNewIntent();
    }


    /**
     * 检查读写权限
     */
    public void checkReadWirtePermission() {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only READ is checked, but both storage permissions are requested together under code
            // 8080.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8080);
            }
        }
    }

    /**
     * 检查网络定位权限相关
     *
     * @return true 证明有权限
     */
    private boolean checkHasLocalPermission(String[] permissions) {
        boolean hasLocal = false;
        // Counts denied permissions, not granted ones.
        int has = 0;
        // 是否有后台权限
        boolean backgroundDex = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {
                    backgroundDex = true;
                }
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    has++;
                }
            }
            // When background location is in the list, one denial is tolerated. For example, with
            // fine, coarse and background requested and only background denied, has is 1 and the
            // method returns true; two denials return false. The tolerated denial can be any
            // entry; without background location every entry must be granted.
            if (backgroundDex) {
                hasLocal = !(has > 1);
            } else {
                hasLocal = has == 0;
            }
        } else {
            // Runtime checks do not apply before API 23, so access is reported as granted.
            hasLocal = true;
        }
        return hasLocal;
    }

    public void checkReadPhoneStatePermission() {
        // If phone state is already granted, checkAgreement runs directly; otherwise the 8088
        // result handler sends the upgrade check again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 8088);
            } else {
                checkAgreement();
            }
        }
    }

    /**
     * 检查录音动态权限
     */
    public void checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        8082);
            }
        }
    }


    /**
     * 手机硬件权限监听
     *
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The USB manager sees every result first, before the empty checks below, so it also
        // receives cancelled requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mUsbCastManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null) {
            return;
        }
        // A cancelled request delivers empty arrays, so no toast is shown.
        if (grantResults.length <= 0) {
            return;
        }
        if (requestCode == 8080) {
            // Fails if the first returned permission is not READ_EXTERNAL_STORAGE or if it was
            // denied; the WRITE entry is never examined.
            if (!permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showGlobalShort("读写权限未开启");
            }
        } else if (requestCode == 8081) {
            // Applies checkHasLocalPermission's tolerance rule to the permissions that were asked
            // for.
            if (!checkHasLocalPermission(permissions)) {
                ToastUtils.showGlobalShort("网络定位权限未开启");

            }
        } else if (requestCode == 8082) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showGlobalShort("录音权限被拒绝");
            }
        } else if (requestCode == 8088) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showGlobalShort("手机状态权限拒绝");
            }
            // Runs whether or not phone state was granted.
            upgradeHelper.sendCheckUpgradeRequestWithOkHttp(this);
        } else if (requestCode == 8089) {
            // canWrite is queried again because this access is granted on a settings page, not
            // through grantResults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this.getApplicationContext())) {
                    ToastUtils.showGlobalShort("您拒绝了权限");
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so permissions revoked in system settings in the
        // meantime are written to the saved flags.
        resetPermission();
    }

    /**
     * 重置权限
     */
    private void resetPermission() {
        // Each block turns a saved 1 into 2 only when the runtime permission is now missing; a
        // flag at 0 is left alone.
        if (IcastApplication.sApp.
                checkSelfPermission(
                        Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            if (UtilClass.getPermission(IcastApplication.sApp, "CAMERA_") == 1)
                UtilClass.setPermission(IcastApplication.sApp, "CAMERA_", 2);
        }
        if (IcastApplication.sApp.
                checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (UtilClass.getPermission(IcastApplication.sApp, "WRITE_EXTERNAL_STORAGE_") == 1)
                UtilClass.setPermission(IcastApplication.sApp, "WRITE_EXTERNAL_STORAGE_", 2);
        }
        if (IcastApplication.sApp.
                checkSelfPermission(
                        Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            if (UtilClass.getPermission(IcastApplication.sApp, "RECORD_AUDIO_") == 1)
                UtilClass.setPermission(IcastApplication.sApp, "RECORD_AUDIO_", 2);
        }
        if (IcastApplication.sApp.
                checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (UtilClass.getPermission(IcastApplication.sApp, "LOCATION_") == 1)
                UtilClass.setPermission(IcastApplication.sApp, "LOCATION_", 2);
        }
        // Location is the only flag that goes from 2 back to 1 once the permission is granted
        // again; the other three are never restored here.
        if (IcastApplication.sApp.
                checkSelfPermission
                        (Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (UtilClass.getPermission(IcastApplication.sApp, "LOCATION_") == 2)
                UtilClass.setPermission(IcastApplication.sApp, "LOCATION_", 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 is the unknown-sources page opened by installApkO. The saved path is retried only
        // if install rights were actually granted there.
        if (requestCode == 10086) {
            Log.i(TAG, "设置了安装未知应用后的回调。。。");
            if (mPendingApkFile != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && getPackageManager().canRequestPackageInstalls()) {
                installApk(HomepageActivity.this, mPendingApkFile);
            }
        } else {
            // Every other request code is handed to the USB manager.
            mUsbCastManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void installApkO(Context context, String fileName) {

        // From API 26, installing another package needs a per-app unknown-sources grant. Without
        // it, the path is saved and the settings page is opened, and onActivityResult resumes the
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                Log.i(TAG, "8.0手机已经拥有安装未知来源应用的权限，直接安装！" + fileName);
                installApk(context, fileName);
            } else {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                intent.putExtra("fileName", fileName);
                mPendingApkFile = fileName;
                startActivityForResult(intent, 10086);
            }
        } else {
            installApk(context, fileName);
        }
    }

    public void installApk(Context context, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(fileName);
        Uri data;
        // The authority must match a FileProvider declared in the manifest with a path covering
        // the file; otherwise getUriForFile throws IllegalArgumentException.
        data = FileProvider.getUriForFile(this, "com.obbetia.icast.mobile.fileProvider", file);
        // Lets the package installer read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // The intent is started with the passed context, while the URI is built with this
        // activity.
        context.startActivity(intent);
    }

    private void initView() {
        mTxtProgress = (TextView) findViewById(R.id.txt_upgrade_progress_homepage_activity);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_homepage_activity);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_button);
        mRadioButtonHome = (RadioButton) findViewById(R.id.radio_button_tab_1);
        // The listener keeps the last chosen fragment, swaps it into home_container with replace,
        // and logs one analytics event per tab.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public Fragment mFragment = null;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_button_tab_1:
                        MobclickAgent.onEvent(IcastApplication.sApp, "homepage");
                        mFragment = mFragments.get(0);
                        break;
                    case R.id.radio_button_tab_2:
                        MobclickAgent.onEvent(IcastApplication.sApp, "remote_control");
                        mFragment = mFragments.get(1);
                        break;
                    case R.id.radio_button_tab_3:
                        MobclickAgent.onEvent(IcastApplication.sApp, "settings");
                        mFragment = mFragments.get(2);
                        break;

                }
                if (mFragments != null) {
                    FragmentTransaction l = getSupportFragmentManager().beginTransaction();
                    l.replace(R.id.home_container, mFragment);
                    l.commit();
                }

            }
        });
        // Checking the first tab fires onCheckedChanged synchronously, which shows the home
        // fragment at startup.
        mRadioButtonHome.setChecked(true);
    }

    public void checkAgreement() {

    }

    private void registerToWx() {
        // The API object is created once and captured by the receiver, which registers the app id
        // again each time the refresh broadcast arrives.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Writes synchronously with commit into the "Agreement" preferences. AgreeClickListener passes
     * true and DisagreeClickListener passes false.
     */
    final void setAgree(boolean b) {
        // 保存是否同意用户协议
        SharedPreferences sp = this.getSharedPreferences("Agreement", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isAgree_3.1.36", b);
        editor.commit();
    }

    private boolean isAgree() {
        return true;
    }

    private boolean isFirstOpen() {
        final String key = "App";
        // Defaults to true until setIsFirstOpen stores false under the same key; both methods must
        // keep the key spelled "isFistOpen".
        boolean isFirstOpen = getSharedPreferences(key, MODE_PRIVATE).getBoolean("isFistOpen", true);
        return isFirstOpen;
    }

    private void setIsFirstOpen(boolean b) {
        final String key = "App";
        SharedPreferences sp = this.getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFistOpen", b);
        editor.commit();
    }

    /**
     * 获取应用市场渠道
     */
    private String getChannel() {
        // Starts empty, so a missing package returns "" rather than null.
        String channel = "";
        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getString returns null when there is no UMENG_CHANNEL entry, so the result
            // can still be null.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包信息时返回空渠道
        }
        return channel;
    }

    private void checkUpgrade() {
        upgradeHelper.sendCheckUpgradeRequestWithOkHttp(this);
    }

    /**
     * 退出本软件的dialog
     */
    private void showExistDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_homepage_exist, null);
        dialog.setContentView(content);
        // The params are read after setContentView, because a view inflated with a null parent
        // only gets them once it is added.
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        // The width is the screen width less 100 dp, leaving equal margins around the centred
        // dialog. For example, if dip2px(this, 100) gives 300 on a 1080-px screen, the width is
        // 780 px. The height is a fixed 150 dp.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 100);
        layoutParams.height = UtilClass.dip2px(this, 150);
        content.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        TextView txt_cancel = (TextView) content.findViewById(R.id.txt_cancel_homepage_exist_dialog);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView txt_ok = (TextView) content.findViewById(R.id.txt_ok_homepage_exist_dialog);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Lets the analytics SDK save its data before the activity finishes.
                MobclickAgent.onKillProcess(getApplicationContext());
                finish();
            }
        });
    }


    private void showUpgradeDialog(final int forcedUpgrade) {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_upgrade_exist, null);
        dialog.setContentView(content);
        // Not cancelable, so back presses and outside taps cannot close it; only its three
        // controls can.
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        TextView txt_cancel = (TextView) content.findViewById(R.id.txt_cancel_upgrade_dialog);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When forcedUpgrade is 1, declining closes the app; any other value only
                // dismisses the dialog.
                if (forcedUpgrade == 1) {
                    MobclickAgent.onKillProcess(getApplicationContext());
                    finish();
                    Toast.makeText(IcastApplication.sApp, "请升级之后重新打开爱投屏！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView txt_ok = (TextView) content.findViewById(R.id.txt_ok_upgrade_dialog);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens this package's page in an app market. The resolveActivity check keeps
                // startActivity from throwing when no app handles market URIs.
                intent.setData(Uri.parse("market://details?id=" + IcastApplication.sApp.getPackageName()));
                if (intent.resolveActivity(IcastApplication.sApp.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(IcastApplication.sApp, "您的系统中没有安装应用市场", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView imageView = (ImageView) content.findViewById(R.id.upgrade_return);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The return icon behaves exactly like the cancel button.
                if (forcedUpgrade == 1) {
                    MobclickAgent.onKillProcess(getApplicationContext());
                    finish();
                    Toast.makeText(IcastApplication.sApp, "请升级之后重新打开爱投屏！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * notification按钮监听
     */
    private void initReceiver() {
        // broadcastListener is set by a field initializer, so it already exists when this runs
        // during onCreate.
        remoteViewReceiver = new RemoteViewReceiver(broadcastListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obbetia.icast.phone.utils.RemoteViewReceiver");
        registerReceiver(remoteViewReceiver, intentFilter);
    }

    /**
     * 设备状态监听
     * 0：开始投屏
     * 1：结束投屏
     */
    public RemoteViewReceiver.BroadcastListener broadcastListener = new RemoteViewReceiver.BroadcastListener() {
        @Override
        public void onReceive(int type) {
            // Both known types only log; any other value is ignored.
            switch (type) {
                case 0:
                    Log.i("totem", "START");
                    break;
                case 1:
                    Log.i("totem", "STOP");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 请求授权
     */
    private void requestWriteSettings() {
        // Write-settings access is granted on a system page, which is opened here with request
        // code 8089.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this.getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 8089);
            }
        }
    }


}
