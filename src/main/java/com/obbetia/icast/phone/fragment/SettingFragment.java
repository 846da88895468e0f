/*
 * Settings screen of the casting app, built as a Fragment that inflates its rows in onCreateView
 * and routes every row tap through one onClick switch on the view id. Most rows open another
 * activity, while the cache row clears stored device and NFC preferences and the two mode labels
 * save an audio mode flag under the "audio_mode" preferences. The snapshot row asks
 * DeviceControllerManager for a screenshot of the connected device, shows the returned image URL
 * in a dialog and downloads and saves it to the gallery on a worker thread. A WeChat login can be
 * started here, and the static MyHandler chains the WeChat HTTP replies by message code: 2 checks
 * the token, 3 refreshes it, 4 reads the user info and 5 receives the avatar bytes. The snapshot
 * row is shown only while RemoteHost.isObbetia is true, and that flag is checked again on each
 * onResume.
 */
package com.obbetia.icast.phone.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelvalix.mirror.dlna.interfaces.DeviceScreenShotListener;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.util.SpUtil;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.activity.AboutMeActivity;
import com.obbetia.icast.phone.activity.HomepageActivity;
import com.obbetia.icast.phone.activity.NfcCastInstructionActivity;
import com.obbetia.icast.phone.activity.PingActivity;
import com.obbetia.icast.phone.activity.PrivacyAgreementActivity;
import com.obbetia.icast.phone.activity.SeniorSettingsActivity;
import com.obbetia.icast.phone.activity.SetPermissionActivity;
import com.obbetia.icast.phone.activity.URLPushActivity;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.helper.CheckIsCommonCastHelper;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import wechat.auth.network.http.helper.HttpHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable row and both mode labels register this fragment as their listener, so a new row
 * needs a case in onClick as well as a setOnClickListener call in onCreateView.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by the one-argument constructor, or by onAttach when that constructor was not used;
     * showUpgradeDialog and the senior settings intent use it instead of getActivity().
     */
    public Context mContext;

    public LinearLayout mLlPrivacyAgreement;
    public LinearLayout mLlPersonAgreement;
    public LinearLayout mLlAboutMe;
    public LinearLayout mLlAudioMode;
    public LinearLayout mLlPermission;
    public LinearLayout mLlVersion;
    public LinearLayout mLlClearCache;
    public LinearLayout mLlSnap;
    public LinearLayout mLlPING;
    public LinearLayout mLlNfcInstruction;
    public LinearLayout mLlURLPush;

    public TextView mTxtViewingMode;
    public TextView mTxtGameMode;
    /**
     * True when viewing mode is selected, the opposite of the stored isGameMode flag; setAudioMode
     * sets it at view creation and the two mode clicks set it when the user switches.
     */
    public boolean isViewingMode;

    /**
     * Shown only when HomepageActivity.isNeedUpgrade was true at view creation; onClick opens the
     * upgrade dialog only while this label is visible.
     */
    public TextView isNeedUpgradeLabel;

    /**
     * URL of the latest screenshot, written by the snapPicture callback just before
     * saveFileRunnable starts and read by that runnable on the worker thread.
     */
    public String path;
    /**
     * Built once when the fragment is created and ends with a slash, so saveFile can append a file
     * name directly, e.g. ".../DCIM/Camera/screenshot/" plus "<uuid>.jpg".
     */
    public String snapPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera" + "/screenshot" + "/";

    public LinearLayout mLlSeniorSettings;

    /**
     * Created in onCreateView; the login and logout listeners call it, so it is null before the
     * view exists.
     */
    public IWXAPI api;

    /**
     * Keeps the given context at once, so mContext is usable before onAttach runs.
     */
    public SettingFragment(Context context) {
        this.mContext = context;
    }

    /**
     * The framework uses the no-argument constructor when it re-creates the fragment; in that case
     * mContext stays null until onAttach fills it.
     */
    public SettingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a context given to the constructor and uses the attach context only when none was
        // given.
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * Handles the replies of the WeChat HTTP requests, keyed by msg.what; each reply handled here
     * may send the next request with a new code, so one login walks 2 to 4 or 2 to 3 to 4, and
     * then 5. The activity is held only through a WeakReference, so this handler does not keep it
     * alive.
     */
    private static class MyHandler extends Handler {
        public final WeakReference<HomepageActivity> userInfoActivityWR;

        public MyHandler(HomepageActivity activity) {
            userInfoActivityWR = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reply body comes in the bundle under "result" for codes 2 to 4 and as bytes
            // under "imgdata" for code 5.
            int what = msg.what;
            Bundle data = msg.getData();
            // A missing key, bad JSON or an unknown charset name throws into the catch blocks
            // below, which ignore it, so that reply ends the chain and no further request is sent.
            try {
                JSONObject jsonObject;
                String errcode;
                switch (what) {
                    case 2:
                        // Code 2 is the reply of the token check that getToken sends; a valid
                        // token goes on to the user info request, anything else goes to the
                        // refresh request.
                        jsonObject = new JSONObject(data.getString("result"));
                        // The numeric errcode is turned into a string and compared with "0"; e.g.
                        // errcode 0 gives "0" and the user info request, while 40001 gives "40001"
                        // and the refresh request with code 3.
                        errcode = jsonObject.getInt("errcode") + "";

                        if (errcode.compareTo("0") == 0) {
                            HttpHelper.request(handler, String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId), 4);
                        } else {
                            HttpHelper.request(handler, String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s", "YOUR_WECHAT_OAUTH_APP_ID", refreshToken), 3);
                        }
                        break;
                    case 3:
                        // Code 3 is the refresh reply; it overwrites all four static token fields
                        // before the user info request, so that request uses the new access token.
                        jsonObject = new JSONObject(data.getString("result"));
                        openId = jsonObject.getString("openid");
                        accessToken = jsonObject.getString("access_token");
                        refreshToken = jsonObject.getString("refresh_token");
                        scope = jsonObject.getString("scope");
                        HttpHelper.request(handler, String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId), 4);
                        break;
                    case 4:
                        // Code 4 is the user info reply; the avatar download is started first with
                        // code 5, then the text fields are read.
                        jsonObject = new JSONObject(data.getString("result"));
                        String headimgurl = jsonObject.getString("headimgurl");
                        HttpHelper.loadImage(handler, headimgurl, 5);

                        // The nickname is encoded with the first charset that round-trips it and
                        // then decoded as UTF-8; e.g. the ASCII name "Tom" round-trips in GB2312,
                        // whose bytes for ASCII match UTF-8, so the name stays "Tom". An empty
                        // result from getcode makes getBytes throw, which ends this case in the
                        // catch.
                        String tempc = getcode(jsonObject.getString("nickname"));
                        String nickname = "nickname: " + new String(jsonObject.getString("nickname").getBytes(tempc), "utf-8");
                        String sex = "sex: " + jsonObject.getString("sex");
                        String province = "province: " + jsonObject.getString("province");
                        String city = "city: " + jsonObject.getString("city");
                        String country = "country: " + jsonObject.getString("country");

                        // The user fields are only printed to standard output; no view is updated
                        // with them.
                        System.out.println("expr =============== nickname=" + nickname +
                                " sex=" + sex +
                                " province=" + province +
                                " city=" + city +
                                " country=" + country
                        );

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case 5:
                        // Code 5 carries the raw avatar bytes; a null array skips decoding, so a
                        // failed download does not throw here.
                        byte[] imgdata = data.getByteArray("imgdata");
                        if (imgdata != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imgdata, 0, imgdata.length);
                            System.out.println("expr =============== " + "头像图片获取success");
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                }
            } catch (JSONException jsonException) {
                // ignored
            } catch (UnsupportedEncodingException e) {
                // ignored
            }
        }
    }

    /**
     * Returns the first charset in the list below for which encoding str and decoding it again
     * gives an equal string, so list order decides ties; e.g. pure ASCII matches "GB2312" at once.
     * Returns "" when no charset round-trips.
     */
    public static String getcode(String str) {
        String encode[] = new String[]{//可能的码表
                "GB2312", //汉字简体
                "ISO-8859-1", //西欧,包括英语
                "UTF-8", //全世界，包括中国
                "GBK", //汉字简体
                "Big5", //汉字繁体
                "UTF-16LE", //Unicode
                "Shift_JIS", //日文
                "EUC-JP" //日文
        };

        // A charset that throws is skipped with continue, so one failing name does not end the
        // search.
        for (int i = 0; i < encode.length; i++) {
            try {
                if (str.equals(new String(str.getBytes(encode[i]), encode[i]))) {
                    return encode[i];
                }
            } catch (Exception ex) {
                continue;
            }
        }
        return "";
    }

    /**
     * Static token state shared by getToken and MyHandler; getToken fills it from the activity
     * intent and the code 3 reply overwrites it.
     */
    public static String openId;
    public static String accessToken;
    public static String refreshToken;
    public static String scope;

    public static MyHandler handler;
    /**
     * Runs on the thread started in snapPicture, because opening a URL stream on the main thread
     * is not allowed on Android. It creates the snapshot folder, downloads the image at path,
     * decodes it and hands the bitmap to saveFile; any exception is only printed.
     */
    public Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                File file = new File(snapPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // With no screenshot URL yet, only the folder is created and nothing is
                // downloaded.
                if (!TextUtils.isEmpty(path)) {
                    URL url;
                    url = new URL(path);
                    InputStream in = url.openStream();
                    Bitmap mBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    saveFile(mBitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the tokens from the host activity's intent extras; when the access token or open id is
     * missing it shows a toast, otherwise it starts the chain with the token check as code 2.
     */
    private void getToken() {
        Intent intent = getActivity().getIntent();

        openId = intent.getStringExtra("openId");
        accessToken = intent.getStringExtra("accessToken");
        refreshToken = intent.getStringExtra("refreshToken");
        // Unlike the other fields, the stored scope gets a "scope: " prefix here, while the code 3
        // reply stores the raw value.
        scope = "scope: " + intent.getStringExtra("scope");

        if (accessToken == null || openId == null) {
            Toast.makeText(getActivity(), "请先获取code", Toast.LENGTH_LONG).show();
        } else {
            HttpHelper.request(handler, String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s", accessToken, openId), 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the settings layout, then wires each row: find the view by id, register this
        // fragment as listener, and hide rows that do not apply to this device.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        //隐私协议
        mLlPrivacyAgreement = rootView.findViewById(R.id.ll_privacy_agreement_settings_activity);
        mLlPersonAgreement = rootView.findViewById(R.id.ll_person_agreement_settings_activity);
        mLlAboutMe = rootView.findViewById(R.id.ll_about_me_settings_activity);
        mLlPrivacyAgreement.setOnClickListener(this);
        mLlAboutMe.setOnClickListener(this);
        mLlPersonAgreement.setOnClickListener(this);
        mLlAudioMode = rootView.findViewById(R.id.ll_audio_mode_settings_activity);
        mLlAudioMode.setOnClickListener(this);
        mLlPermission = rootView.findViewById(R.id.ll_permission_settings_activity);
        mLlPermission.setOnClickListener(this);
        mLlVersion = rootView.findViewById(R.id.ll_version_settings_activity);
        mLlVersion.setOnClickListener(this);
        mLlClearCache = rootView.findViewById(R.id.ll_clear_cache_settings_activity);
        mLlClearCache.setOnClickListener(this);
        mLlSnap = rootView.findViewById(R.id.ll_snap_settings_activity);
        mViewSnapLine = rootView.findViewById(R.id.view_line_snap_settings_activity);
        mViewPingLine = rootView.findViewById(R.id.view_line_ping_settings_activity);
        mLlSnap.setOnClickListener(this);
        mLlPING = rootView.findViewById(R.id.ll_ping_settings_activity);
        mLlPING.setOnClickListener(this);
        mLlNfcInstruction = rootView.findViewById(R.id.ll_nfc_instruction_activity);
        mLlNfcInstruction.setOnClickListener(this);
        //设备不支持NFC即隐藏
        PackageManager pm = getContext().getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            mLlNfcInstruction.setVisibility(View.GONE);
            rootView.findViewById(R.id.view_line_nfc_instruction_activity).setVisibility(View.GONE);
        } else {
            mLlNfcInstruction.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_line_nfc_instruction_activity).setVisibility(View.VISIBLE);
        }
        mLlURLPush = rootView.findViewById(R.id.ll_url_push_settings_activity);
        mLlURLPush.setOnClickListener(this);
        mTxtViewingMode = rootView.findViewById(R.id.txt_viewing_mode_settings_activity);
        mTxtViewingMode.setOnClickListener(this);
        mTxtGameMode = rootView.findViewById(R.id.txt_game_mode_settings_activity);
        mTxtGameMode.setOnClickListener(this);
        TextView mTxtVersion = rootView.findViewById(R.id.txt_version_fragment_setting);
        // The version label shows the installed versionName, or an empty string when the package
        // lookup fails.
        String version = getAppVersionName();
        mTxtVersion.setText(version);

        isNeedUpgradeLabel = rootView.findViewById(R.id.is_need_upgrade_label);
        // The upgrade label is set once here from HomepageActivity.isNeedUpgrade and is not
        // refreshed when the fragment resumes.
        if (HomepageActivity.isNeedUpgrade) {
            isNeedUpgradeLabel.setVisibility(View.VISIBLE);
        } else {
            isNeedUpgradeLabel.setVisibility(View.GONE);
        }

        mLlSeniorSettings = rootView.findViewById(R.id.ll_senior_settings_activity);
        mLlSeniorSettings.setOnClickListener(this);

        // The WeChat API is bound to the application context, so it does not hold a reference to
        // the activity.
        api = WXAPIFactory.createWXAPI(IcastApplication.sApp, "YOUR_WECHAT_APP_ID", true);
        View login = rootView.findViewById(R.id.wechat_login_settings_fragment);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SendAuth.Req req = new SendAuth.Req();
                // The login request asks for these scopes and tags itself with a fixed state
                // string; api.sendReq only hands the request to WeChat, and no reply is handled in
                // this method.
                req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
                req.state = "wechat_sdk_cast";

                api.sendReq(req);
            }
        });

        View logout = rootView.findViewById(R.id.wechat_logout_settings_fragment);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only unregisters the app from the WeChat API and does not clear the
                // static token fields.
                api.unregisterApp();
            }
        });

        //读取音频模式
        setAudioMode();

        // Uses the last known device flag so the snapshot row has a state at once; onResume checks
        // the device again and may change it.
        setIsVisiblePingAndSnap(RemoteHost.isObbetia);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device type is checked again on every resume, so the snapshot row follows the device
        // that is connected now.
        checkIsObbetiaTV();
    }

    public View mViewSnapLine;

    public View mViewPingLine;

    /**
     * The device flags are written to RemoteHost even when the fragment has no activity; only the
     * row update needs the activity, and it is posted with runOnUiThread because views may be
     * changed only on the main thread.
     */
    public void checkIsObbetiaTV() {
        CheckIsCommonCastHelper checkIsCommonCastHelper = new CheckIsCommonCastHelper();
        checkIsCommonCastHelper.checkCast(new CheckIsCommonCastHelper.CheckCastListener() {
            @Override
            public void onIsSupportCast(boolean isSkyCast, boolean isCommonCast) {
                System.out.println("============ isSkyCast:" + isSkyCast + " ==== isCommonCast:" + isCommonCast);
                RemoteHost.isObbetia = isSkyCast;
                RemoteHost.isCommon = isCommonCast;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setIsVisiblePingAndSnap(isSkyCast);
                        }
                    });
                }

            }
        });
    }

    /**
     * Shows or hides the snapshot row together with its divider line so the list keeps even
     * spacing.
     */
    public void setIsVisiblePingAndSnap(boolean isObbetia) {
        if (isObbetia) {
            mLlSnap.setVisibility(View.VISIBLE);
            mViewSnapLine.setVisibility(View.VISIBLE);
        } else {
            mLlSnap.setVisibility(View.GONE);
            mViewSnapLine.setVisibility(View.GONE);
        }

    }

    /**
     * Copies src to dest in 1024-byte chunks; the loop ends when read returns -1 at end of file.
     * Exceptions are printed, not thrown, so the caller cannot tell a partial copy from a full
     * one.
     */
    public void copy(File src, File dest) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The lint warning is suppressed because switching on R.id values needs them to be constants,
     * which library modules do not promise.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_snap_settings_activity:
                // Taking a snapshot needs a connection whose type string is "wifi" and a connected
                // device; without a device the device list dialog is shown instead, and the user
                // has to tap the row again after choosing one.
                if (!NetworkUtil.isNetworkConnected(getActivity())) {
                    ToastUtils.showGlobalShort("网络未连接");
                    return;
                }

                if (!NetworkUtil.getNetworkTypeStr(getActivity()).equals("wifi")) {
                    ToastUtils.showGlobalShort("网络未连接");
                    return;
                }
                if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                    DeviceListDialogHelper dialogHelper = new DeviceListDialogHelper();
                    dialogHelper.showDeviceListDialog(getActivity());
                } else {
                    snapPicture();
                }

                break;
            case R.id.ll_ping_settings_activity:
                intent = new Intent(getActivity(), PingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_about_me_settings_activity:
                //关于我们
                MobclickAgent.onEvent(IcastApplication.sApp, "setting_about_us");
                intent = new Intent(getActivity(), AboutMeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_nfc_instruction_activity:
                //NFC投屏使用说明
                MobclickAgent.onEvent(IcastApplication.sApp, "setting_nfc_instruction");
                intent = new Intent(getActivity(), NfcCastInstructionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_url_push_settings_activity:
                //网址推送
                intent = new Intent(getActivity(), URLPushActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_permission_settings_activity:
                //权限设置
                MobclickAgent.onEvent(IcastApplication.sApp, "setting_permission_settings");
                intent = new Intent(getActivity(), SetPermissionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_version_settings_activity:
                // Tapping the version row does nothing unless the upgrade label is visible.
                if (isNeedUpgradeLabel.getVisibility() == View.VISIBLE) {
                    //蓝点存在，显示弹窗
                    showUpgradeDialog();
                }
                break;
            case R.id.ll_clear_cache_settings_activity:
                //清空缓存
                MobclickAgent.onEvent(IcastApplication.sApp, "setting_clear_cache");
                // Clearing the cache forgets the default device, the NFC info and the stored
                // connect device ip, Wi-Fi and name, and sets NFC_CAST_FIRST back to true; commit
                // writes each preference file before the toast is shown.
                SharedPreferences defaultDevice = getActivity().getSharedPreferences("default_device", Context.MODE_PRIVATE);
                SharedPreferences.Editor device_editor = defaultDevice.edit();
                device_editor.putString("device_name", null);
                device_editor.putString("device_ip", null);
                device_editor.commit();
                SharedPreferences NFC_INFO = getActivity().getSharedPreferences("NFC_INFO", Context.MODE_PRIVATE);
                SharedPreferences.Editor nfc_info_editor = NFC_INFO.edit();
                nfc_info_editor.putString("NFC_INFO", null);
                nfc_info_editor.putBoolean("NFC_CAST_FIRST", true);
                nfc_info_editor.commit();
                SpUtil.putString(getContext(), "CONNECT_DEVICE_IP", "");
                SpUtil.putString(getContext(), "CONNECT_DEVICE_WIFI", "");
                SpUtil.putString(getContext(), "CONNECT_DEVICE_NAME", "");

                ToastUtils.showGlobalShort("已清空所有缓存");
                SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastSettingClearCacheClick", null);
                break;
            case R.id.ll_person_agreement_settings_activity:
                //用户协议
                MobclickAgent.onEvent(IcastApplication.sApp, "setting_user_privacy_agreement");
                intent = new Intent(getActivity(), PrivacyAgreementActivity.class);
                intent.putExtra("agreement", "person_agreement");
                startActivity(intent);
                break;
            case R.id.ll_privacy_agreement_settings_activity:
                //隐私协议
                MobclickAgent.onEvent(IcastApplication.sApp, "setting_privacy_agreement");
                intent = new Intent(getActivity(), PrivacyAgreementActivity.class);
                intent.putExtra("agreement", "privacy_agreement");
                startActivity(intent);
                break;
            case R.id.txt_viewing_mode_settings_activity:
                //切换到观影模式
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }

                if (!NetworkUtil.getNetworkTypeStr(getContext()).equals("wifi")) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }
                if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                    DeviceListDialogHelper dialogHelper = new DeviceListDialogHelper();
                    dialogHelper.showDeviceListDialog(getContext());
                } else {
                    //音频模式混用开关
                    MobclickAgent.onEvent(IcastApplication.sApp, "setting_audio_mode_settings");
                    isViewingMode = true;
                    mTxtViewingMode.setBackground(getActivity().getDrawable(R.drawable.bg_white_round_14));
                    mTxtViewingMode.setTextColor(Color.parseColor("#000000"));
                    mTxtGameMode.setBackground(getActivity().getDrawable(R.drawable.bg_trans_round_14));
                    mTxtGameMode.setTextColor(Color.parseColor("#666666"));
                    setGameMode(false);
                    ToastUtils.showGlobalShort("观影模式已开启，音画同步体验佳。\n重新开启投屏后生效。");
                }
                break;
            case R.id.txt_game_mode_settings_activity:
                //切换到游戏模式
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }
                if (!NetworkUtil.getNetworkTypeStr(getContext()).equals("wifi")) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }
                if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                    DeviceListDialogHelper dialogHelper = new DeviceListDialogHelper();
                    dialogHelper.showDeviceListDialog(getContext());
                } else {
                    //音频模式混用开关
                    MobclickAgent.onEvent(IcastApplication.sApp, "setting_audio_mode_settings");
                    // Game mode mirrors the viewing mode case: same checks, swapped label styles,
                    // and isGameMode true stored in "audio_mode".
                    isViewingMode = false;
                    mTxtViewingMode.setBackground(getActivity().getDrawable(R.drawable.bg_trans_round_14));
                    mTxtViewingMode.setTextColor(Color.parseColor("#666666"));
                    mTxtGameMode.setBackground(getActivity().getDrawable(R.drawable.bg_white_round_14));
                    mTxtGameMode.setTextColor(Color.parseColor("#000000"));
                    setGameMode(true);
                    ToastUtils.showGlobalShort("游戏模式已开启，音画异步更流畅。\n重新开启投屏后生效。");
                }
                break;
            case R.id.ll_senior_settings_activity:
                //高级设置
                intent = new Intent(mContext, SeniorSettingsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * On success the callback stores the image URL in path, shows it in the dialog and starts a
     * new thread that saves it; the failed and ready callbacks do nothing, so a failed snapshot
     * gives the user no message.
     */
    private void snapPicture() {
        DeviceControllerManager.getInstance().startScreenShot(new DeviceScreenShotListener() {
            @Override
            public void complete(String s) {
                System.out.println("s ================= " + s);
                path = s;
                showSnapDialog(path);
                new Thread(saveFileRunnable).start();
            }

            @Override
            public void failed(Exception e) {

            }

            @Override
            public void readey() {

            }
        });
    }

    /**
     * The dialog view is sized to 345 by 308 dp after setContentView, and the image is loaded
     * straight from the snapshot URL with the memory cache skipped, so a cached bitmap from memory
     * is not reused.
     */
    private void showSnapDialog(String snapShotUrl) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_snap_picture_settings, null); //layout布局
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = UtilClass.dip2px(getActivity(),345);
        layoutParams.height = UtilClass.dip2px(getActivity(),308);
        view.setLayoutParams(layoutParams);

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        //加载截屏图片
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_loading_gray)
                .centerCrop();
        ImageView imgSnap = view.findViewById(R.id.img_snap_picture_dialog);
        Glide.with(getActivity())
                .load(snapShotUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerInside()
                .into(imgSnap);

        //取消
        TextView mTxtCancel = view.findViewById(R.id.txt_cancel_snap_picture_dialog);
        mTxtCancel.setOnClickListener(view1 -> dialog.dismiss());

        //再次截屏
        TextView mTxtAginSnap = view.findViewById(R.id.txt_agin_snap_picture_dialog);
        // Snapping again closes this dialog first and repeats the same Wi-Fi and device checks as
        // the snapshot row, so a new dialog opens only after a new screenshot completes.
        mTxtAginSnap.setOnClickListener(view12 -> {
            dialog.dismiss();
            if (!NetworkUtil.isNetworkConnected(getActivity())) {
                ToastUtils.showGlobalShort("网络未连接");
                return;
            }

            if (!NetworkUtil.getNetworkTypeStr(getActivity()).equals("wifi")) {
                ToastUtils.showGlobalShort("网络未连接");
                return;
            }
            if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                DeviceListDialogHelper dialogHelper = new DeviceListDialogHelper();
                dialogHelper.showDeviceListDialog(getActivity());
            } else {
                snapPicture();
            }
        });
    }


    /**
     * Saves the bitmap as JPEG at quality 80 under a random UUID name, so saves never overwrite
     * each other, then sends a media scan broadcast so the gallery lists the file. The toast goes
     * through runOnUiThread because this runs on the worker thread.
     */
    public void saveFile(Bitmap bm) throws IOException {
        File dirFile = new File(snapPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String imagName = UUID.randomUUID().toString() + ".jpg";
        File myCaptureFile = new File(snapPath + imagName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        getActivity().sendBroadcast(intent);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showGlobalShort("已保存至相册");
            }
        });
    }


    /**
     * Returns the versionName of this package, or the empty string when the package manager throws
     * NameNotFoundException.
     */
    public String getAppVersionName() {
        String versionName = "";
        try {
            PackageManager pm = getContext().getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("", ex.getMessage());
        }
        return versionName;
    }

    //播放模式观影模式
    private void setAudioMode() {
        // Reads isGameMode from "audio_mode", defaulting to false, so a fresh install starts in
        // viewing mode; it returns early without a context, and the label styles match the ones
        // set by the mode clicks.
        Context context = getContext();
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("audio_mode", Context.MODE_PRIVATE);
        boolean isGameMode = pref.getBoolean("isGameMode", false);
        if (isGameMode) {
            isViewingMode = false;
            mTxtViewingMode.setBackground(getActivity().getDrawable(R.drawable.bg_trans_round_14));
            mTxtViewingMode.setTextColor(Color.parseColor("#666666"));
            mTxtGameMode.setBackground(getActivity().getDrawable(R.drawable.bg_white_round_14));
            mTxtGameMode.setTextColor(Color.parseColor("#000000"));
        } else {
            isViewingMode = true;
            mTxtViewingMode.setBackground(getActivity().getDrawable(R.drawable.bg_white_round_14));
            mTxtViewingMode.setTextColor(Color.parseColor("#000000"));
            mTxtGameMode.setBackground(getActivity().getDrawable(R.drawable.bg_trans_round_14));
            mTxtGameMode.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Stores the mode flag with commit, which writes it before returning; without a context the
     * method returns and nothing is saved.
     */
    private void setGameMode(boolean isGameMode) {
        Context context = getContext();
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("audio_mode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isGameMode", isGameMode);
        editor.commit();
    }

    /**
     * 升级提示弹窗
     */
    private void showUpgradeDialog() {
        Dialog dialog = new Dialog(mContext, R.style.Dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_upgrade_exist, null); //layout布局
        dialog.setContentView(view);

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        //取消
        TextView mTxtCancel = view.findViewById(R.id.txt_cancel_upgrade_dialog);
        mTxtCancel.setOnClickListener(view1 -> dialog.dismiss());

        //确定
        TextView mTxtAginSnap = view.findViewById(R.id.txt_ok_upgrade_dialog);
        mTxtAginSnap.setOnClickListener(view12 -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + IcastApplication.sApp.getPackageName()));
            if (intent.resolveActivity(IcastApplication.sApp.getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(IcastApplication.sApp, "您的系统中没有安装应用市场", Toast.LENGTH_SHORT).show();
            }
        });

        //返回
        ImageView mTxtReturn = view.findViewById(R.id.upgrade_return);
        // The return icon only dismisses the dialog, the same as the cancel button.
        mTxtReturn.setOnClickListener(view13 -> dialog.dismiss());
    }


}
