/*
 * Runs phone-to-TV screen mirroring from one screen, opened either with a "from" extra or with an
 * NFC tag intent. A tap goes through mirrirBtnOnClick, which picks a target device from the saved
 * card mapping, the current connection or a device-list dialog, then posts a start or stop message
 * to MessageHandler. Starting first tries a multi-cast connection up to three times and then falls
 * back to a screen-capture consent request, whose result starts DLNA capture. The capture
 * callbacks and mHandler's delayed messages move mScreenCastStatus between 0, 1 and 2, and they
 * run a 20-second start timeout and a 5-second button cooldown. Audio mode, display quality,
 * resolution and frame rate live in separate SharedPreferences files that are read each time
 * capture starts, and NFC card IDs map to devices through a JSON array in the "NFC_INFO"
 * preferences.
 */
package com.obbetia.icast.phone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.projection.MediaProjectionManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovia.shz.multicast.callback.MultiCastConnectDeviceCallback;
import com.jalvovia.shz.multicast.manager.MultiCastManager;
import com.jalvovia.shz.multicast.model.MultiDeviceInfo;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.services.DefaultScreenCaptureService;
import com.obbetia.icast.phone.CheckIpValid;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.view.RemoteControlView;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the mirroring state for this screen. Its two Handlers are built with the
 * no-argument constructor while the activity is constructed, so they deliver on that thread's
 * looper, which for an activity is the main thread.
 */
public class MirrorCastActivity extends BaseActivity {
    public static final String TAG = "MirrorCastActivity";

    /**
     * Request code for the screen-capture consent started in the single-mirror fallback.
     * onActivityResult sends this code to DLNA capture and every other code to the multi-cast
     * manager.
     */
    public final static int REQUEST_MEDIA_PROJECTION = 1;
    /**
     * Request code for the microphone permission. onRequestPermissionsResult stores the outcome
     * with UtilClass.setPermission as 1 for granted and 2 for denied, and mirrirBtnOnClick and
     * disposeIntent read those codes back before asking again.
     */
    public final static int PERMISSION_REQUEST_RECORD_AUDIO = 2;
    /**
     * Message codes shared by both handlers. On mHandler, ADD_PRIMIRIP is the 20-second start
     * timeout and START_PRIMIR ends the button cooldown. On MessageHandler, START_PRIMIR and
     * STOP_PRIMIR carry a tap's request with the target IP in obj. mHandler also uses the bare
     * codes 0 and 1, which these values keep clear of.
     */
    public final int ADD_PRIMIRIP = 2;
    public final int START_PRIMIR = 3;
    public final int STOP_PRIMIR = 4;
    public MediaProjectionManager mMediaProjectionManager;
    public TextView mTxt1;
    public String deviceIp;
    /**
     * Static, so this view reference is shared by every instance of the activity. Handler messages
     * and capture callbacks update it after delays of up to 20 seconds.
     */
    public static TextView mTxtStartMirror;
    public RemoteControlView mRemoteController;
    public LinearLayout fromAndroidCastLayout;
    public LinearLayout fromNfcCastLayout;
    public TextView mTxtWifiName;
    public TextView mTxtDeviceName;
    public TextView mTxtTitle;
    public ImageView display_quality_low;
    public ImageView display_quality_medium;
    public ImageView display_quality_high;
    public EditText bitrate;
    public LinearLayout framerateLayout;
    public ImageView framerate_30;
    public ImageView framerate_60;
    public ImageView resolution_low;
    public ImageView resolution_medium;
    public ImageView resolution_high;
    public ImageView viewingModeState;
    public ImageView gameModeState;
    public LinearLayout viewingModeBtn;
    public LinearLayout gameModeBtn;
    public TextView mTxtDeviceConnectState;
    public String deviceName;
    public MultiCastManager mMultiCastManager;
    public DeviceControllerManager mDeviceControllerManager;
    /**
     * Validates the target IP before the single-mirror fallback in startMirror. Its listener is
     * replaced on every fallback.
     */
    public CheckIpValid checkIpValid = new CheckIpValid();
    public Handler mHandler;
    public Dialog dialog;
    /**
     * 0 when idle, 1 from the capture request in onActivityResult until play starts, and 2 while
     * playing. MessageHandler drops start requests while the value is 1, so repeated taps cannot
     * start a second capture.
     */
    public int mScreenCastStatus = 0;
    /**
     * Built once in onCreate by initDeviceInfoJson and passed unchanged to both capture start
     * paths.
     */
    public String mDeviceInfoJson;
    public TextView mNfcCastMatterBtn;
    /**
     * True when the latest handled intent carried an NFC tag. mirrirBtnOnClick then takes its
     * target from currDevice instead of the current connection.
     */
    public boolean fromNfcFlag = false;
    public Context mContext;
    /**
     * Uppercase hex of the tag ID, or null when the intent had no tag. updateNfcInfo writes a
     * card-to-device mapping only when this is non-null.
     */
    public String nfcCardId;
    /**
     * Reset in onMirrorCastStart. sendData reports the time elapsed since then as the cast
     * duration.
     */
    public long timeMillis_cast = System.currentTimeMillis();
    /**
     * Reset in onResume. onPause reports the time elapsed since then as the page stay duration.
     */
    public long timeMillis = System.currentTimeMillis();
    /**
     * Device saved for the tapped card, or the one picked from the list. mHandler message 0 is
     * only sent while this is non-null, because that case reads currDevice.ip.
     */
    public Device currDevice;
    public ImageView mask;
    /**
     * Tracks the audio_mode preference for the UI. Capture itself reads the preference again in
     * setAudioMode.
     */
    public boolean isViewingMode;
    public ImageView mImgLoading;
    /**
     * Field copy of the loading dialog created in onActivityResult. It lets the play, stop and
     * timeout paths dismiss the dialog later.
     */
    public Dialog mirrorLoadingDialog;

    public MirrorCastActivity() {
        // Messages handled on mHandler: 0 polls for the NFC card's device, 1 acts as a mirror
        // button tap, ADD_PRIMIRIP handles a start that never reached play, and START_PRIMIR ends
        // the cooldown after a stop.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Wait until the device saved for the NFC card shows up in the device list
                        if (isInDeviceList(currDevice.ip)) {
                            // The saved device has been discovered, so refresh the header and tap
                            // the button at once.
                            refreshDeviceConnectState();
                            mHandler.sendEmptyMessage(1);
                        } else {
                            // disposeIntent resets this counter to 0. The handler makes the first
                            // check plus six retries 500 ms apart, about 3 seconds in all, before
                            // tapping anyway. For example, the seventh failed check raises
                            // retryTimes to 7, and since 7 > 6 it sends message 1.
                            retryTimes++;
                            if (retryTimes > 6) {
                                mHandler.sendEmptyMessage(1);
                            } else {
                                mHandler.sendEmptyMessageDelayed(0, 500);
                            }
                        }
                        break;
                    case ADD_PRIMIRIP:
                        // This message is posted 20 seconds after the capture request, and
                        // onMirrorCastOnPlay removes it. Reaching here therefore means play never
                        // started. State returns to idle and the capture is torn down before the
                        // button enters its cooldown.
                        ToastUtils.showGlobalShort("投屏失败，请重试！");
                        mScreenCastStatus = 0;
                        closeMirror();
                        if (mirrorLoadingDialog != null) {
                            mirrorLoadingDialog.dismiss();
                        }

                        setMirrorBtnDisable();
                        break;
                    case START_PRIMIR:
                        // Fires 5 seconds after setMirrorBtnDisable. It restores the clickable
                        // blue start button and hides the mask, which ends the window in which
                        // taps are ignored.
                        mTxtStartMirror.setClickable(true);
                        mTxtStartMirror.setText("开始投屏");
                        mask.setVisibility(View.GONE);
                        mTxtStartMirror.setBackgroundResource(R.drawable.bg_btn_blue_seletor);
                        break;
                    case 1:
                        // Takes the same path as a real tap. It is used once the NFC device lookup
                        // finishes or times out.
                        mirrirBtnOnClick();
                        break;
                }
            }
        };
    }

    /**
     * Assigns the callback that receives play, start and stop events from capture. onCreate calls
     * this before any capture can begin.
     */
    public void initMirrorCastCallback() {
        mMirrorCastCallback = new MirrorCastCallback() {
            @Override
            public void onMirrorCastOnPlay() {
                // The stored audio mode is applied at every play, so a mode change takes effect
                // from the next cast.
                setAudioMode();
                // Play was reached, so the 20-second start timeout is cancelled.
                if (mHandler.hasMessages(ADD_PRIMIRIP)){
                    mHandler.removeMessages(ADD_PRIMIRIP);
                }
                mScreenCastStatus = 2;
                mTxtStartMirror.setText("结束投屏");
                mask.setVisibility(View.VISIBLE);
                // After one second, if a loading dialog was shown, it is dismissed and the home
                // screen is opened in a new task. The phone leaves this screen while mirroring
                // continues.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mirrorLoadingDialog) {
                            mirrorLoadingDialog.dismiss();
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            home.addCategory(Intent.CATEGORY_HOME);
                            startActivity(home);
                        }
                    }
                }, 1000);
                Log.d(TAG, "============onpaly==========" + mMultiCastManager.getIsMultiCast());
            }

            @Override
            public void onMirrorCastStart() {
                Log.i("totem", "onMirrorCastStart");
                Log.d(TAG, "============start==========" + mMultiCastManager.getIsMultiCast());
                // Start time that sendData later uses for the reported duration.
                timeMillis_cast = System.currentTimeMillis();
            }

            @Override
            public void onMirrorCastStop() {
                Log.d(TAG, "============stop==========" + mMultiCastManager.getIsMultiCast());
                // Every stop, requested or not, resets state to idle, tears down the active path,
                // locks the button for the cooldown and reports the session.
                mScreenCastStatus = 0;
                closeMirror();
                if (mirrorLoadingDialog != null &&mirrorLoadingDialog.isShowing()) {
                    mirrorLoadingDialog.dismiss();
                }
                setMirrorBtnDisable();
                sendData();
            }
        };
    }

    /**
     * Stops whichever path is active. The multi-cast path is chosen when the manager's flag is
     * set: startMirror sets the flag before connecting, and the single-mirror fallback clears it.
     * Otherwise the DLNA capture is stopped.
     */
    private void closeMirror() {
        Log.e(TAG, "  isMultiCast=" + mMultiCastManager.getIsMultiCast() + "  mScreenCastStatus" + mScreenCastStatus);
        if (mMultiCastManager.getIsMultiCast()) {
            mMultiCastManager.stopConnectDevice();
        } else {
            DLNASocketManager.getInstance().stopScreenCapture(this);
        }
    }
    @SuppressLint("HandlerLeak")
    public Handler MessageHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_PRIMIRIP:
                    if (msg.obj!=null){
                        String ipaddr =(String) msg.obj;
                    }
                    break;
                case START_PRIMIR:
                    if (msg.obj!=null){
                        String ipaddr=(String) msg.obj;
                        Log.e(TAG, "mDeviceControllerManager.isScreenCastMode = "
                                + mDeviceControllerManager.isScreenCastMode()
                                + "  isMultiCast="
                                + mMultiCastManager.getIsMultiCast()
                                +"  mScreenCastStatus"+ mScreenCastStatus);
                        Log.d(TAG, "ipaddr="+ipaddr+"&mScreenCastStatus="+ mScreenCastStatus);
                        // A value of 1 means a capture request is already in flight, so this tap
                        // is ignored.
                        if(mScreenCastStatus == 1){
                            return;
                        }
                        // The manager's cast mode overrides the START code. If a cast is already
                        // running, this request stops it through whichever path is active.
                        if (mDeviceControllerManager.isScreenCastMode()){
                            if (mMultiCastManager.getIsMultiCast()){
                                mMultiCastManager.stopConnectDevice();
                            } else {
                                mDeviceControllerManager.stopScreenCapture(MirrorCastActivity.this,
                                        DefaultScreenCaptureService.class);
                            }

                        } else{
                            // No cast is running, so this begins with a multi-cast connection to
                            // the IP.
                            startMirror(ipaddr);
                        }

                    }
                    break;
                case STOP_PRIMIR:
                    Log.d(TAG, "ipaddr=STOP_PRIMIR  4mScreenCastStatus="+ mScreenCastStatus);

                    // Same teardown as onMirrorCastStop, except that no statistics event is sent.
                    mScreenCastStatus = 0 ;

                    closeMirror();
                    if (mirrorLoadingDialog != null && mirrorLoadingDialog.isShowing()) {
                        mirrorLoadingDialog.dismiss();
                    }

                    setMirrorBtnDisable();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror_cast);
        mContext = MirrorCastActivity.this;
        registerReceiver(this);

        // IP and name from the launching intent. Later they are replaced by the NFC mapping, the
        // device-list pick or the current connection.
        deviceIp = getIntent().getStringExtra("device_ip");
        deviceName=getIntent().getStringExtra("device_name");
        mImgLoading = findViewById(R.id.loading);
        initMirrorCastCallback();

        mMultiCastManager = MultiCastManager.getInstance();
        mDeviceControllerManager = DeviceControllerManager.getInstance();



        // MediaProjectionManager needs API 21. Below that the field stays null, and the
        // single-mirror fallback never opens the consent screen.
        if (Build.VERSION.SDK_INT >= 21) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        findViewById(R.id.img_return_android_mirror_cast_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTxt1 = findViewById(R.id.txt_1_mirror_cast_activity);

        SpannableString spannableString = new SpannableString("该功能只支持部分品牌电视，支持机型需手机与电视连接同一wifi");
        // Bold black on characters 6 through 11 of the notice; the end index 12 is exclusive.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTxt1.setText(spannableString);

        mTxtStartMirror = findViewById(R.id.txt_start_android_mirror_mirror_cast);
        mTxtStartMirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mirrirBtnOnClick();
            }
        });

        mNfcCastMatterBtn = (TextView) findViewById(R.id.nfc_cast_matter_btn);
        mNfcCastMatterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNfcCastMatterDialog();
            }
        });
        mask = (ImageView) findViewById(R.id.mask);
        mRemoteController = (RemoteControlView) findViewById(R.id.remote_controller);

        fromAndroidCastLayout = (LinearLayout) findViewById(R.id.from_android_cast_layout);
        fromNfcCastLayout = (LinearLayout) findViewById(R.id.from_nfc_cast_layout);
        mTxtWifiName = (TextView) findViewById(R.id.wifi_name_mirror_cast);
        mTxtDeviceName = (TextView)findViewById(R.id.txt_device_name_mirror_cast);
        mTxtTitle = (TextView) findViewById(R.id.txt_title_activity);
        mTxtDeviceConnectState = (TextView) findViewById(R.id.device_connect_state_mirror_cast);
        mTxtDeviceConnectState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceListDialog();
            }
        });
        // Wi-Fi status drives the header. Without a LAN connection the device labels fall back to
        // the not-connected texts; with one, the network name and the connected device are shown.
        mNetWorkStatusCallback = new NetWorkStatusCallback() {
            @Override
            public void isWifiConnected(boolean isConnected, String wifiSsid) {
                if (!isConnected){
                    mTxtWifiName.setText("当前网络：未连接局域网");
                    mTxtDeviceConnectState.setText("设备未连接");
                    mTxtDeviceName.setText("请选择设备连接");
                } else {
                    mTxtWifiName.setText("当前网络：" + wifiSsid);
                    refreshDeviceConnectState();
                }
            }
        };

        // Handles the launching intent the same way onNewIntent handles later ones.
        disposeIntent(getIntent());

        viewingModeState = (ImageView)findViewById(R.id.viewing_mode_state);
        gameModeState = (ImageView)findViewById(R.id.game_mode_state);
        viewingModeBtn = (LinearLayout)findViewById(R.id.viewing_mode_layout);
        // Each mode row checks its own icon, clears the other and stores the choice. The toast
        // says the mode applies after casting restarts, which matches setAudioMode reading the
        // preference at play.
        viewingModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewingModeState.setImageResource(R.drawable.device_list_checked);
                gameModeState.setImageResource(R.drawable.device_list_unchecked);
                MobclickAgent.onEvent(IcastApplication.sApp, "setting_audio_mode_settings");
                isViewingMode = true;
                // Viewing mode is stored as isGameMode false, which is also the default when
                // nothing is stored.
                setGameMode(false);
                ToastUtils.showGlobalShort("观影模式已开启，音画同步体验佳。\n重新开启投屏后生效。");
            }
        });
        gameModeBtn = (LinearLayout)findViewById(R.id.game_mode_layout);
        gameModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewingModeState.setImageResource(R.drawable.device_list_unchecked);
                gameModeState.setImageResource(R.drawable.device_list_checked);
                MobclickAgent.onEvent(IcastApplication.sApp, "setting_audio_mode_settings");
                isViewingMode = false;
                setGameMode(true);
                ToastUtils.showGlobalShort("游戏模式已开启，音画异步更流畅。\n重新开启投屏后生效。");
            }
        });
        // Restores the check marks from the audio_mode preference, falling back to viewing mode.
        initAudioMode();

        display_quality_low = (ImageView)findViewById(R.id.display_quality_low);
        display_quality_medium = (ImageView)findViewById(R.id.display_quality_medium);
        display_quality_high = (ImageView)findViewById(R.id.display_quality_high);
        ((View)display_quality_low.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                display_quality_low.setImageResource(R.drawable.device_list_checked);
                display_quality_medium.setImageResource(R.drawable.device_list_unchecked);
                display_quality_high.setImageResource(R.drawable.device_list_unchecked);
                setDisplayQuality(0);
            }
        });
        ((View)display_quality_medium.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                display_quality_low.setImageResource(R.drawable.device_list_unchecked);
                display_quality_medium.setImageResource(R.drawable.device_list_checked);
                display_quality_high.setImageResource(R.drawable.device_list_unchecked);
                setDisplayQuality(1);
            }
        });
        ((View)display_quality_high.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                display_quality_low.setImageResource(R.drawable.device_list_unchecked);
                display_quality_medium.setImageResource(R.drawable.device_list_unchecked);
                display_quality_high.setImageResource(R.drawable.device_list_checked);
                setDisplayQuality(2);
            }
        });
        // Restores the quality check marks from the stored value.
        initDisplayQuality();
        
        resolution_low = (ImageView)findViewById(R.id.resolution_low);
        resolution_medium = (ImageView)findViewById(R.id.resolution_medium);
        resolution_high = (ImageView)findViewById(R.id.resolution_high);
        ((View)resolution_low.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolution_low.setImageResource(R.drawable.device_list_checked);
                resolution_medium.setImageResource(R.drawable.device_list_unchecked);
                resolution_high.setImageResource(R.drawable.device_list_unchecked);
                setResolution(2);
            }
        });
        ((View)resolution_medium.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolution_low.setImageResource(R.drawable.device_list_unchecked);
                resolution_medium.setImageResource(R.drawable.device_list_checked);
                resolution_high.setImageResource(R.drawable.device_list_unchecked);
                setResolution(1);
            }
        });
        ((View)resolution_high.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolution_low.setImageResource(R.drawable.device_list_unchecked);
                resolution_medium.setImageResource(R.drawable.device_list_unchecked);
                resolution_high.setImageResource(R.drawable.device_list_checked);
                setResolution(0);
            }
        });
        // initResolution restores the check marks. updateResolutionItem may then hide the high row
        // and downgrade a stored 0 when the connected TV reports a maximum other than 3840X2160.
        initResolution();
        updateResolutionItem();
        
        // Read only when capture starts, through getBitrate. Nothing is stored, so a missing value
        // stops the start.
        bitrate = (EditText)findViewById(R.id.bitrate);
        
        framerateLayout = (LinearLayout)findViewById(R.id.framerate_layout);
        framerate_30 = (ImageView)findViewById(R.id.framerate_30);
        framerate_60 = (ImageView)findViewById(R.id.framerate_60);
        ((View)framerate_30.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 framerate_30.setImageResource(R.drawable.device_list_checked);
                 framerate_60.setImageResource(R.drawable.device_list_unchecked);
                 setFramerate(30);
            }
        });
        ((View)framerate_60.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                framerate_30.setImageResource(R.drawable.device_list_unchecked);
                framerate_60.setImageResource(R.drawable.device_list_checked);
                setFramerate(60);
            }
        });
        initFramerate();

        // Builds the client-info JSON that is sent with every capture start.
        initDeviceInfoJson();
    }


    private boolean isExistActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(this.getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Requests location permission only when checkHasLocalPermission reports it missing. From
     * Android 10 (API Q) background location is added to the set. Both branches use request code
     * 8081, and onRequestPermissionsResult checks that result again.
     */
    public void checkLocalPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String [] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            if (checkHasLocalPermission(permissions)){
                return;
            }else{
                int REQUEST_PERMISSION = 8081;
                requestPermissions(permissions, REQUEST_PERMISSION);
            }

        } else {
            String [] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
            if (checkHasLocalPermission(permissions)){
                return;
            }else{
                int REQUEST_PERMISSION = 8081;
                requestPermissions(permissions, REQUEST_PERMISSION);
            }
        }
    }

    /**
     * Counts how many of the given permissions are not granted.
     */
    private boolean checkHasLocalPermission(String[] permissions){
        int per;
        int sdk = android.os.Build.VERSION.SDK_INT;
        int count=0;
        boolean hasBackPermtion=false;
        for (String name:permissions) {
            if(Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(name)){
                hasBackPermtion=true;
            }
            per = checkSelfPermission(name);
            if (per != PackageManager.PERMISSION_GRANTED) {
                count++;
            }
        }
        // Background location may stay missing when it was requested
        if(hasBackPermtion){
            // For example, if fine and coarse are granted but background is denied, count is 1 and
            // the result is true.
            return count<=1;
        }else{
            return count==0;
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen-capture consent for single mirroring has returned.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode != Activity.RESULT_OK) {
                ToastUtils.showGlobalShort("权限被拒绝");
                return;
            }
            // The bitrate is parsed before the dialog appears, so a malformed field never leaves a
            // loading dialog on screen.
            final Integer bitrateValue = getBitrate();
            if (bitrateValue == null) {
                return;
            }
            // This local dialog shadows the field until it is stored into the field further down.
            // It cannot be cancelled, so only the play, stop or timeout paths close it.
            final Dialog mirrorLoadingDialog = new Dialog(this, R.style.Dialog);
            mirrorLoadingDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_mirror_loading, null);
            mirrorLoadingDialog.setContentView(view);
            ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
            // Width is the screen width less UtilClass.dip2px(this, 174), height is
            // UtilClass.dip2px(this, 84), and the dialog is centered.
            viewLayoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 174);
            viewLayoutParams.height = UtilClass.dip2px(this, 84);
            view.setLayoutParams(viewLayoutParams);
            mirrorLoadingDialog.getWindow().setGravity(Gravity.CENTER);
            mirrorLoadingDialog.show();
            AnimationDrawable anim = (AnimationDrawable) ((ImageView)view.findViewById(R.id.img_mirror_import_loading_dialog)).getBackground();
            anim.start();
            this.mirrorLoadingDialog = mirrorLoadingDialog ;
            // Marks the capture request as in flight, so MessageHandler ignores taps until play or
            // stop.
            mScreenCastStatus = 1;
            // The bitrate was read above; a value that is not a decimal int ended this request
            // with a toast.
            mDeviceControllerManager.startScreenCapture(this, resultCode, data, getDisplayQuality(), getResolution(),bitrateValue, getFramerate(), mDeviceInfoJson);
            // Restarts the 20-second timeout. Removing any pending copy first keeps exactly one in
            // the queue.
            if (mHandler.hasMessages(ADD_PRIMIRIP)){
                mHandler.removeMessages(ADD_PRIMIRIP);
            }
            mHandler.sendEmptyMessageDelayed(ADD_PRIMIRIP,20000);
        }else{
            // Other request codes go back to the multi-cast manager with the same stored settings.
            // This path posts no timeout and leaves mScreenCastStatus unchanged.
            if (resultCode != Activity.RESULT_OK) {
                ToastUtils.showGlobalShort("权限被拒绝");
                return;
            }

            // The same bitrate check as above; a malformed value ends here with a toast.
            final Integer bitrateValue = getBitrate();
            if (bitrateValue == null) {
                return;
            }
            final Dialog mirrorLoadingDialog = new Dialog(this, R.style.Dialog);
            mirrorLoadingDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_mirror_loading, null);
            mirrorLoadingDialog.setContentView(view);
            ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
            viewLayoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 174);
            viewLayoutParams.height = UtilClass.dip2px(this, 84);
            view.setLayoutParams(viewLayoutParams);
            mirrorLoadingDialog.getWindow().setGravity(Gravity.CENTER);
            mirrorLoadingDialog.show();

            AnimationDrawable anim = (AnimationDrawable) ((ImageView)view.findViewById(R.id.img_mirror_import_loading_dialog)).getBackground();
            anim.start();
            this.mirrorLoadingDialog = mirrorLoadingDialog ;
            mMultiCastManager.onActivityResult(requestCode, resultCode, data, getDisplayQuality(), getResolution(),bitrateValue, getFramerate(), mDeviceInfoJson);
        }
    }

    /**
     * Each call sets multi-cast mode and connects. Failures are counted in connectIndex across the
     * recursive retries.
     */
    private void startMirror(final String deviceIp) {
        MultiCastManager.getInstance().setIsMultiCast(true);
        mMultiCastManager.startConnectDevice(this, new MultiDeviceInfo(deviceIp, false), new MultiCastConnectDeviceCallback() {
            @Override
            public void onConnectFailed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure handling runs on the UI thread. The first and second failures
                        // bring connectIndex to 1 and 2 and retry. The third brings it to 3,
                        // resets it to 0 and falls back, so three attempts are made in all.
                        connectIndex++;
                        if (connectIndex < 3){
                            Log.e(TAG, "start multi mirror " + connectIndex);
                            startMirror(deviceIp);
                        }
                        // After three failed multi-cast attempts fall back to single mirroring
                        if (connectIndex >= 3){
                            connectIndex = 0;
                            // The fallback validates the IP first. report() turns multi-cast off
                            // and asks for screen-capture consent, which returns to
                            // onActivityResult with REQUEST_MEDIA_PROJECTION and starts DLNA
                            // capture.
                            checkIpValid.setListener(new CheckIpValid.checkListener() {
                                @Override
                                public void report(String ip, String info) {

                                    MultiCastManager.getInstance().setIsMultiCast(false);
                                    Log.e(TAG, "start single mirror ");
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
                                    }
                                    mImgLoading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onNotSupportMirror(String info) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The IP check reported no mirroring support, so only
                                            // a toast is shown and capture is not requested.
                                            ToastUtils.showGlobalShort("该机型不支持安卓镜像");
                                        }
                                    });
                                }

                                @Override
                                public void onConnectFailed(String info) {

                                }
                            });
                            // The name passed with the IP is the connected device's friendly name
                            // when there is a connection, otherwise deviceName.
                            if (mDeviceControllerManager.getConnectDevice() == null){
                                checkIpValid.checkIp(deviceIp, deviceName);
                            }else{
                                checkIpValid.checkIp(deviceIp, mDeviceControllerManager.getConnectDevice().getDevice().getDetails().getFriendlyName());
                            }

                        }
                    }
                });
            }
        });
    }
    /**
     * Counts consecutive multi-cast connection failures for startMirror; it is reset to 0 on
     * fallback.
     */
    public int connectIndex = 0;
    /**
     * Exact string match against each discovered device's IP. str must be non-null because equals
     * is called on it.
     */
    private boolean isInDeviceList(String str){
        List<DeviceInfo> deviceInfoList = mDeviceControllerManager.getDeviceList();
        for  (int i =0; i < deviceInfoList.size(); i++){
            if (str.equals(deviceInfoList.get(i).getDeviceIP())){
                Log.i("totem", deviceInfoList.get(i).getName() + ":isInDeviceList--->true");
                return true;
            }
        }
        Log.i("totem", str + ":isInDeviceList->false");
        return false;
    }

    /**
     * Returns the host of the device's descriptor URL, or null when the device, its identity, the
     * URL or the host is missing. Callers store the result as deviceIp.
     */
    private String getDevIp(RemoteDevice device) {
        if (device != null) {
            RemoteDeviceIdentity identity = device.getIdentity();
            if (identity != null) {
                URL descriptorURL = identity.getDescriptorURL();
                if (descriptorURL != null && descriptorURL.getHost() != null) {
                    Log.d(TAG, "getDev IP" + descriptorURL.getHost());
                    return descriptorURL.getHost();
                }
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        timeMillis = System.currentTimeMillis();

        // While the 5-second cooldown message is pending, the exiting label stays on the button.
        // Otherwise the label and mask follow the manager's cast mode.
        if (!mHandler.hasMessages(START_PRIMIR)) {
            if (!mDeviceControllerManager.isScreenCastMode()) {
                mTxtStartMirror.setText("开始投屏");
                mask.setVisibility(View.GONE);
            } else{
                mTxtStartMirror.setText("结束投屏");
                mask.setVisibility(View.VISIBLE);
            }
        }
        
        

    }

    public void registerReceiver(Context mirrorCastActivity) {
    }

    public void unRegisterReceiver(Context mirrorCastActivity) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver(this);
    }

    /**
     * Does nothing while casting, or while the helper's static dialog is already showing, so two
     * lists never stack.
     */
    private void showDeviceListDialog(){
        if (mDeviceControllerManager.isScreenCastMode()){
            return;
        }
        DeviceListDialogHelper dialogHelper = new DeviceListDialogHelper();
        if (DeviceListDialogHelper.dialog != null && DeviceListDialogHelper.dialog.isShowing()) {
            return;
        }
        dialogHelper.setDeviceConnectCallback(new DeviceListDialogHelper.DeviceConnectCallback() {
            @Override
            public void onDeviceConnectCallback(DeviceInfo deviceInfo, boolean ret) {
                // Any pick updates deviceIp and deviceName, and for a tapped card it also saves
                // the mapping. Only a successful connect refreshes the resolution limits and
                // repeats the tap.
                deviceIp = getDevIp(deviceInfo.getDevice());
                deviceName = deviceInfo.getName();
                updateNfcInfo(deviceIp,deviceName);
                if(ret) {
                    updateResolutionItem();
                    mirrirBtnOnClick();
                }
            }
        });
        dialogHelper.showDeviceListDialog(this);
    }
    /**
     * Entry point for the button, also reached from mHandler and the device-list callbacks. It
     * returns early on the refused chip, without Wi-Fi, or during the cooldown. Otherwise it
     * resolves a target and sends START or STOP to MessageHandler according to the current cast
     * mode.
     */
    private void mirrirBtnOnClick() {

        // The connected device's chip string is compared with one fixed value, and a match is
        // refused with a toast.
        if(mDeviceControllerManager != null && mDeviceControllerManager.getConnectDevice() != null
                && mDeviceControllerManager.getConnectDevice().getDeviceChip() != null
                && mDeviceControllerManager.getConnectDevice().getDeviceChip().equals("Hi3751V560")) {
            ToastUtils.showGlobalShort("此电视不支持该功能");
            return;
        }

        // Requires a connected network whose type string is exactly "wifi"; anything else shows
        // the no-LAN toast.
        if(NetworkUtil.isNetworkConnected(this) && NetworkUtil.getNetworkTypeStr(this).equals("wifi")){
            // False during the 5-second cooldown after a stop, so taps in that window are dropped.
            if(!mTxtStartMirror.isClickable()){
                return;
            }
            if(fromNfcFlag){
                // Permission code 0 means the app never asked, so it requests the permission now.
                // Code 2 means it was denied before, so only a toast is shown. Every case returns,
                // so the tap must be repeated after a grant.
                if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    int code = UtilClass.getPermission(mContext, "RECORD_AUDIO_");
                    if(code == 0){
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_RECORD_AUDIO);
                    }else if( code == 2){
                        Toast.makeText(mContext, "录音权限未开启", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // The dialog is skipped only when the card's saved device is currently discovered
                // and either nothing is connected or the connection has the same IP. For example,
                // a card saved for one TV while another TV is connected opens the dialog.
                boolean needShowDeviceListDialog = true;
                if (currDevice != null){
                    deviceIp = currDevice.ip;
                    deviceName = currDevice.name;
                    if (isInDeviceList(deviceIp)){
                        if (mDeviceControllerManager.getConnectDevice() == null){
                            needShowDeviceListDialog = false;
                        } else if(mDeviceControllerManager.getConnectDevice().getDeviceIP().equals(deviceIp)) {
                            needShowDeviceListDialog = false;
                        }
                    }
                }

                if (needShowDeviceListDialog) {
                    showDeviceListDialog();
                    return;
                } else {
                    updateResolutionItem();
                }

            }else{
                // Without a connection, the user picks a device from the dialog. A successful
                // connect calls this method again, which then takes the connected branch.
                if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                    DeviceListDialogHelper deviceListDialogHelper = new DeviceListDialogHelper();
                    deviceListDialogHelper.setDeviceConnectCallback(new DeviceListDialogHelper.DeviceConnectCallback() {
                        @Override
                        public void onDeviceConnectCallback(DeviceInfo deviceInfo, boolean isSuccess) {
                            deviceIp = getDevIp(deviceInfo.getDevice());
                            deviceName = deviceInfo.getName();
                            if (isSuccess) {
                                mirrirBtnOnClick();
                            }
                        }
                    });
                    deviceListDialogHelper.showDeviceListDialog(this);
                    return;
                } else {
                    // Targets the device that is already connected.
                    deviceIp = getDevIp(DeviceControllerManager.getInstance().getConnectDevice().getDevice());
                    deviceName = DeviceControllerManager.getInstance().getConnectDevice().getName();
                }

            }

            Message message = new Message();



            MobclickAgent.onEvent(IcastApplication.sApp, "mirror");

            MobclickAgent.onEvent(IcastApplication.sApp, "private_mirror");

            Log.i("totem", "isScreenCastMode->" + mDeviceControllerManager.isScreenCastMode());
            // The cast mode decides the direction, so the same tap either starts or stops.
            if (!mDeviceControllerManager.isScreenCastMode()) {
                message.what = START_PRIMIR;
            } else{
                message.what = STOP_PRIMIR;
            }

            // A null IP, such as when getDevIp found no host, sends nothing.
            if (deviceIp!=null){
                message.obj = deviceIp;
                Log.d(TAG,"ip:"+deviceIp);
                MessageHandler.sendMessage(message);
            }
        } else {
            ToastUtils.showGlobalShort("未连接局域网");
        }
    }

    /**
     * Acts only while the label is the end-cast text, so repeated stop events run it once per
     * cast. It shows the exiting label, disables and greys the button, then reschedules the
     * 5-second START_PRIMIR that restores it.
     */
    private void setMirrorBtnDisable() {
        if (!mTxtStartMirror.getText().toString().contains("结束"))
            return;
        mTxtStartMirror.setText("正在退出投屏");
        mTxtStartMirror.setClickable(false);
        mTxtStartMirror.setBackgroundResource(R.drawable.bg_btn_grey_selected);
        if(mHandler.hasMessages(START_PRIMIR)){
            mHandler.removeMessages(START_PRIMIR);
        }
        mHandler.sendEmptyMessageDelayed(START_PRIMIR, 5000);
    }

    /**
     * A tag tap on a running instance arrives here and is handled like a fresh launch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        disposeIntent(intent);
    }

    /**
     * Sets the layout and asks for the microphone if it was never asked. Only when not casting
     * does it read the NFC tag. With a tag, it initializes the managers and looks up the stored
     * device. Message 1 taps at once for an unknown card, and message 0 polls until the saved
     * device is discovered.
     */
    private void disposeIntent(Intent intent) {
        updateUI(intent.getStringExtra("from"));
        if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            int code = UtilClass.getPermission(mContext, "RECORD_AUDIO_");
            if(code == 0){
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_RECORD_AUDIO);
            }
        }

        // While casting, a new tag is ignored and fromNfcFlag keeps its earlier value.
        if (mDeviceControllerManager.isScreenCastMode()){
        } else {
            retryTimes = 0;
            nfcCardId = getCardId(intent);
            Log.i("totem", "nfcCardId->" + nfcCardId);
            if(nfcCardId != null){
                DeviceControllerManager.getInstance().init(IcastApplication.sApp);
                SkyDataStatisticsUtils.getInstance().init(IcastApplication.sApp);
                currDevice = getDeviceInfoByNfcId(nfcCardId);
                fromNfcFlag = true;
                if (!mDeviceControllerManager.isScreenCastMode()) {
                    if(currDevice == null){
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            } else {
                fromNfcFlag = false;
            }
        }
    }

    /**
     * Poll count for mHandler message 0, reset for each handled intent.
     */
    public int retryTimes;
    /**
     * Shows the connected device's friendly name and the connected text, or the selection prompt
     * when nothing is connected.
     */
    private void refreshDeviceConnectState(){
        if (mDeviceControllerManager.getConnectDevice() != null){
            mTxtDeviceName.setText(mDeviceControllerManager.getConnectDevice().getDevice().getDetails().getFriendlyName());
            mTxtDeviceConnectState.setText("设备已连接");
        } else{
            mTxtDeviceName.setText("请选择设备连接");
            mTxtDeviceConnectState.setText("设备未连接");
        }
    }
    /**
     * The card ID is the tag's UID as uppercase hex, or null when the intent has no tag.
     */
    private String getCardId(Intent intent) {
        Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag == null){
            return null;
        }
        byte [] tagId = tag.getId();
        readNfcTag(intent);
        Ndef ndef = Ndef.get(tag);
        return byteArrayToHexString(tagId);
    }
    private void readNfcTag(Intent intent) {
        if( NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())){
            NdefMessage[] messages = null;
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                messages = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    messages[i] = (NdefMessage) rawMsgs[i];
                    byte [] payload = messages[i].toByteArray();
                    int pLength = payload.length;
                }
            }
            if(messages!=null){
                try{
                    NdefRecord[] records = messages[0].getRecords();
                    byte[] payload = records[0].getPayload();
                    new String(payload);
                }catch (Exception e){
                }

            }
        }
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first. The & 0xff removes sign
     * extension: byte -95 becomes 161, which gives "A1", so {0x04, 0xA1} yields "04A1". An empty
     * array gives "".
     */
    private String byteArrayToHexString(byte[] bytes) {
        int i, j, in;
        String[] hex = {
                "0","1", "2", "3", "4","5", "6", "7", "8","9", "A", "B","C", "D", "E", "F"
        };
        String out = "";
        for (j = 0; j < bytes.length; ++j) {
            in =(int) bytes[j] & 0xff;
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }
    /**
     * Scans the JSON array stored under NFC_INFO for the first object whose NFC_ID matches. The
     * match is also written to the default_device preferences. A missing array, no match or a JSON
     * error gives null.
     */
    private Device getDeviceInfoByNfcId(String nfcId){
        SharedPreferences prefs = mContext.getSharedPreferences("NFC_INFO", MODE_PRIVATE);
        String nfcInfoStr = prefs.getString("NFC_INFO", null);
        Log.i("totem", "NFC_INFO--->" + nfcInfoStr);
        if(nfcInfoStr != null){
            try {
                JSONArray currInfoArray = new JSONArray(nfcInfoStr);
                for (int i = 0; i < currInfoArray.length(); i++) {
                    JSONObject object = (JSONObject) currInfoArray.get(i);
                    if (object.get("NFC_ID").equals(nfcId)) {
                        String deviceName = object.getString("DEVICE_NAME");
                        String deviceIp = object.getString("DEVICE_IP");
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("default_device", MODE_PRIVATE).edit();
                        editor.putString("device_name", deviceName);
                        editor.putString("device_ip", deviceIp);
                        editor.commit();
                        Device device = new Device();
                        device.name = deviceName;
                        device.ip = deviceIp;
                        return device;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * IP and name pair used for currDevice.
     */
    private class Device{
        public String name;
        public String ip;
    }
    /**
     * Reads the connected TV's cast config. Only "3840X2160" shows the high row; any other value
     * hides it with INVISIBLE, which keeps its layout space, and turns a stored 0 (high) into 1.
     * With no connection nothing changes.
     */
    private void updateResolutionItem(){
        DeviceInfo deviceInfo = DeviceControllerManager.getInstance().getConnectDevice();
        if (null == deviceInfo){
            return;
        }
        String castConfig = deviceInfo.getCastConfig();
        Log.i("totem", "CastConfig->" + castConfig);
        String maxResolvePower = getMaxResolvePower(castConfig);
        Log.i("totem", "maxResolvePower->" + maxResolvePower);
        if(maxResolvePower.equals("3840X2160")){
            ((View)resolution_high.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)resolution_high.getParent()).setVisibility(View.INVISIBLE);
            if(getResolution() == 0){
                resolution_low.setImageResource(R.drawable.device_list_unchecked);
                resolution_medium.setImageResource(R.drawable.device_list_checked);
                resolution_high.setImageResource(R.drawable.device_list_unchecked);

                setResolution(1);
            }
        }
    }
    /**
     * Returns maxResolvePower from the config JSON, or "1920X1080" when the config is null, is not
     * JSON or lacks the key; in the last case getString throws JSONException, which is caught.
     */
    private String getMaxResolvePower(String castConfig){
        if (castConfig == null){
            return "1920X1080";
        }
        String maxResolvePower = "1920X1080";
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(castConfig);
            maxResolvePower = jsonObject.getString("maxResolvePower");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return maxResolvePower;
    }
    /**
     * Built once on first use and reused after that. Either button dismisses it, and every
     * dismissal stores NFC_CAST_FIRST as false so updateUI stops showing it automatically. Confirm
     * also opens the system NFC settings.
     */
    private void showNfcCastMatterDialog(){
        if (dialog == null) {
            dialog = new Dialog(this, R.style.Dialog);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_nfc_cast_matter, null);

            TextView txtCancel = (TextView) view.findViewById(R.id.txt_nfc_cast_matter_confirm_btn_cancel);
            TextView txtConfirm = (TextView) view.findViewById(R.id.txt_nfc_cast_matter_confirm_btn);

            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            txtConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity( new Intent( Settings.ACTION_NFC_SETTINGS));
                }
            });

            dialog.setContentView(view);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("NFC_INFO", MODE_PRIVATE).edit();
                    editor.putBoolean("NFC_CAST_FIRST", false);
                    editor.commit();
                }
            });
            ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
            // Width is the screen width less UtilClass.dip2px(this, 94).
            viewLayoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 94);
            view.setLayoutParams(viewLayoutParams);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        dialog.show();
    }
    /**
     * A null "from" (a tag launch) or "nfc_cast" shows the NFC layout, and "android_cast" shows
     * the mirroring layout with the remote. Any other value leaves the layout unchanged. The title
     * set here also picks the page name in onPause.
     */
    private void updateUI(String from){
        if(from == null || from.equals("nfc_cast")){
            mNfcCastMatterBtn.setVisibility(View.VISIBLE);
            mRemoteController.setVisibility(View.GONE);
            fromAndroidCastLayout.setVisibility(View.GONE);
            fromNfcCastLayout.setVisibility(View.VISIBLE);
            SharedPreferences prefs = mContext.getSharedPreferences("NFC_INFO", MODE_PRIVATE);
            Boolean isfirst = prefs.getBoolean("NFC_CAST_FIRST", true);
            mTxtTitle.setText("NFC投屏");
            if(from == null){
                MobclickAgent.onEvent(IcastApplication.sApp, "into_nfc_cast_from_card");
            }
            // Only tag launches show the notice automatically, and only until it has been
            // dismissed once.
            if(from == null && isfirst){
                showNfcCastMatterDialog();
            }
        }else if(from.equals("android_cast")){
            mNfcCastMatterBtn.setVisibility(View.GONE);
            mRemoteController.setVisibility(View.VISIBLE);
            fromAndroidCastLayout.setVisibility(View.VISIBLE);
            fromNfcCastLayout.setVisibility(View.GONE);
            mTxtTitle.setText("安卓镜像");
        }
    }

    /**
     * Throttled by millis to at most one event per second, so stop callbacks that arrive within a
     * second of each other report once.
     */
    private void sendData() {
        if (System.currentTimeMillis() - millis > 1000) {
            millis = System.currentTimeMillis();
            Map<String, Object> data = new HashMap<>();
            data.put("event_time", System.currentTimeMillis() - timeMillis_cast);
            data.put("type", "ProMirror");
            data.put("MAC", UtilClass.getRandomMACaddress());
            data.put("result", "allow");
            data.put("ot_ip", UtilClass.getIpAddressString());
            data.put("status", false);
            data.put("cast_ssid", "WLAN");
            data.put("mode_name",  "ProMirror");
            SkyDataStatisticsUtils.getInstance().submitEvent("CastOTEventType", data);
        }
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public String getAppVersionName() {
        String versionName = "";
        try {
            PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * Updates the fields and currDevice, creating currDevice if needed. With a card ID, the
     * NFC_INFO array is replaced by a one-entry array for this card and device, which
     * getDeviceInfoByNfcId reads on the next tap. Without a card ID only the header is refreshed.
     */
    private void updateNfcInfo(String deviceIp, String deviceName){
        Log.i("totem", "ip->" + deviceIp + "           name->" + deviceName);
        try {
            this.deviceIp = deviceIp;
            this.deviceName = deviceName;
            if(currDevice == null) {
                currDevice = new Device();
            }
            currDevice.ip = deviceIp;
            currDevice.name = deviceName;
            if (nfcCardId == null) {
                refreshDeviceConnectState();
                return;
            }
            SharedPreferences prefs = mContext.getSharedPreferences("NFC_INFO", MODE_PRIVATE);
            String NfcInfoStr = prefs.getString("NFC_INFO", null);
            JSONArray newNfcInfoArray = new JSONArray();
            JSONObject newNfcObject = new JSONObject();
            newNfcObject.put("NFC_ID", nfcCardId);
            newNfcObject.put("DEVICE_IP", deviceIp);
            newNfcObject.put("DEVICE_NAME", deviceName);
            newNfcInfoArray.put(newNfcObject);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("NFC_INFO", newNfcInfoArray.toString());
            editor.commit();
            refreshDeviceConnectState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the mode check marks from audio_mode's isGameMode, which defaults to false
     * (viewing).
     */
    private void initAudioMode(){
        if (mContext == null) return;
        SharedPreferences prefs = mContext.getSharedPreferences("audio_mode", MODE_PRIVATE);
        boolean isGameMode = prefs.getBoolean("isGameMode", false);
        if (isGameMode) {
            isViewingMode = false;
            viewingModeState.setImageResource(R.drawable.device_list_unchecked);
            gameModeState.setImageResource(R.drawable.device_list_checked);
        } else {
            isViewingMode = true;
            viewingModeState.setImageResource(R.drawable.device_list_checked);
            gameModeState.setImageResource(R.drawable.device_list_unchecked);
        }
    }
    /**
     * Game mode selects asynchronous mirror audio and viewing mode synchronous audio. This runs at
     * each play.
     */
    private void setAudioMode(){
        SharedPreferences prefs = getSharedPreferences("audio_mode", MODE_PRIVATE);
        boolean isGameMode = prefs.getBoolean("isGameMode", false);
        if(isGameMode){
            DeviceControllerManager.getInstance().asyncMirrorAudio(this);
        }else{
            DeviceControllerManager.getInstance().syncMirrorAudio(this);
        }
    }
    /**
     * Defaults when nothing is stored: display quality 2 (high), and resolution 1 (medium) in
     * getResolution.
     */
    private int getDisplayQuality() {
        SharedPreferences sp = getSharedPreferences("display_quality", MODE_PRIVATE);
        return sp.getInt("displayQuality", 2);
    }
    
    private int getResolution() {
        SharedPreferences sp = getSharedPreferences("resolution", MODE_PRIVATE);
        return sp.getInt("resolution", 1);
    }

    /**
     * Time of the last sendData submit; it starts at construction.
     */
    public long millis = System.currentTimeMillis();
    private void initDisplayQuality() {
        if(mContext == null){
            return;
        }
        // A stored value outside 0 to 2 leaves all three rows unchecked.
        int quality = 2;
        SharedPreferences sp = mContext.getSharedPreferences("display_quality", MODE_PRIVATE);
        quality = sp.getInt("displayQuality", 2);
        
        display_quality_low.setImageResource(R.drawable.device_list_unchecked);
        display_quality_medium.setImageResource(R.drawable.device_list_unchecked);
        display_quality_high.setImageResource(R.drawable.device_list_unchecked);

        switch (quality){
            case 0:
                display_quality_low.setImageResource(R.drawable.device_list_checked);
                break;
            case 1:
                display_quality_medium.setImageResource(R.drawable.device_list_checked);
                break;
            case 2:
                display_quality_high.setImageResource(R.drawable.device_list_checked);
                break;
        }
    }
    
    private void initResolution() {
        if(mContext == null){
            return;
        }
        // A stored value outside 0 to 2 leaves all three rows unchecked.
        int quality = 1;
        SharedPreferences sp = mContext.getSharedPreferences("resolution", MODE_PRIVATE);
        quality = sp.getInt("resolution", 1);

        resolution_low.setImageResource(R.drawable.device_list_unchecked);
        resolution_medium.setImageResource(R.drawable.device_list_unchecked);
        resolution_high.setImageResource(R.drawable.device_list_unchecked);
 
        
        // 0 is the highest resolution, 2 the lowest
        switch (quality){
            case 0:
                resolution_high.setImageResource(R.drawable.device_list_checked);
                break;
            case 1:
                resolution_medium.setImageResource(R.drawable.device_list_checked);
                break;
            case 2:
                resolution_low.setImageResource(R.drawable.device_list_checked);
                break;
                
        }
    }
    
    /**
     * A value other than 30 or 60 leaves both rows unchecked, though getFramerate still passes it
     * to capture.
     */
    private void initFramerate() {
        if(mContext == null){
            return;
        }
        int quality = 60;
        SharedPreferences sp = mContext.getSharedPreferences("framerate", MODE_PRIVATE);
        quality = sp.getInt("framerate", 60);

        framerate_30.setImageResource(R.drawable.device_list_unchecked);
        framerate_60.setImageResource(R.drawable.device_list_unchecked);


        switch (quality){
            case 30:
                framerate_30.setImageResource(R.drawable.device_list_checked);
                break;
            case 60:
                framerate_60.setImageResource(R.drawable.device_list_checked);
                break;
        }
    }

    /**
     * The name is the Bluetooth adapter's name, or Build.MODEL when there is no adapter or no
     * name. It is wrapped as {"deviceName": name, "appVersion": version}. On a JSON error the
     * field keeps the plain name.
     */
    private void initDeviceInfoJson() {
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        mDeviceInfoJson = mAdapter != null ? mAdapter.getName() : null;
        if (mDeviceInfoJson == null) {
            mDeviceInfoJson = Build.MODEL;
        }
        try {
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("deviceName", mDeviceInfoJson);
            jsonObject2.put("appVersion", getAppVersionName());

            mDeviceInfoJson = jsonObject2.toString();
            Log.i("totem", "mDeviceInfoJson->"+  mDeviceInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each setter persists with commit, which writes synchronously, and returns early when
     * mContext is not yet set.
     */
    private void setGameMode(boolean isGame){
        if(mContext == null){
            return;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("audio_mode", MODE_PRIVATE).edit();
        editor.putBoolean("isGameMode", isGame);
        editor.commit();
    }
    
    private void setDisplayQuality(int displayQuality){
        if(mContext == null){
            return;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("display_quality", MODE_PRIVATE).edit();
        editor.putInt("displayQuality", displayQuality);
        editor.commit();
    }
    
    private void setResolution(int resolution){
        if(mContext == null){
            return;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("resolution", MODE_PRIVATE).edit();
        editor.putInt("resolution", resolution);
        editor.commit();
    }
    private void setFramerate(int framerate){
        if(mContext == null){
            return;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("framerate", MODE_PRIVATE).edit();
        editor.putInt("framerate", framerate);
        editor.commit();
    }
    /**
     * The bitrate field as a decimal int; anything else shows a toast and gives null.
     */
    private Integer getBitrate() {
        try {
            return Integer.parseInt(bitrate.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtils.showGlobalShort("码率格式错误");
            return null;
        }
    }
    /**
     * Defaults to 60 when nothing is stored.
     */
    private int getFramerate() {
        SharedPreferences sp = getSharedPreferences("framerate", MODE_PRIVATE);
        int framerate = sp.getInt("framerate", 60);
        Log.i("totem", "-----------framerate----------->" + framerate);
        return framerate;
    }
    /**
     * Reports the time since onResume. The page name is chosen by whether the title contains
     * "NFC", which updateUI sets.
     */
    @Override
    public void onPause() {
        super.onPause();
        Map<String, Object> data = new HashMap<>();
        data.put("stay_duration", System.currentTimeMillis() - timeMillis);
        if (mTxtTitle.getText().toString().contains("NFC")) {
            data.put("page_name", "InforOTCastToolNFC");
        } else {
            data.put("page_name", "InforOTCastToolMiraAndroid");

        }
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastToolShow", data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results, as from a cancelled request, are ignored.
        if(grantResults.length == 0){
            return;
        }
        // The audio result is stored as 1 or 2. Either way location permission is checked next.
        if (requestCode == PERMISSION_REQUEST_RECORD_AUDIO) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocalPermission();
                UtilClass.setPermission(mContext, "RECORD_AUDIO_", 1);
            } else {
                checkLocalPermission();
                Toast.makeText(mContext, "录音权限被拒绝", Toast.LENGTH_SHORT).show();
                UtilClass.setPermission(mContext, "RECORD_AUDIO_", 2);
            }
        }else if (requestCode == 8081){
            // Re-checks the same permission set that was requested and shows a toast if it is
            // still incomplete.
            boolean hasPermission = checkHasLocalPermission(permissions);
            if(!hasPermission){
                ToastUtils.showGlobalShort("定位权限未开启");
            }
        }
    }
}
