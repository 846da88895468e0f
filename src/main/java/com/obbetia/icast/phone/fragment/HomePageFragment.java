/*
 * Runs the home screen that finds DLNA/UPnP renderers on the local network, lists them, connects
 * one and opens the casting, media and scanning screens from its tiles. Discovery starts in
 * getDLNADeviceList on the shared DeviceControllerManager singleton. Its callbacks add and remove
 * rows on the UI thread, reconnect the device saved as default, and on a successful connection
 * hand over to setSelectDeviceByMainService. That method saves the device, then queries the TV's
 * app list and cast support to enable or dim the TV-only tiles. Each permission is asked for only
 * the first time; the stored result decides whether a later tap asks again, shows a toast or goes
 * on. A 10-second Handler message restarts UPnP discovery when a manual refresh finds nothing, and
 * a battery receiver feeds a low-battery toast.
 */
package com.obbetia.icast.phone.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.shz.multicast.manager.MultiCastManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvalix.mirror.dlna.bean.AudioData;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.bean.ImageData;
import com.pelvalix.mirror.dlna.bean.VideoData;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;
import com.pelvalix.mirror.dlna.interfaces.ConfirmConnectListener;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.interfaces.IDeviceInfoCallBack;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.activity.AlbumListActivity;
import com.obbetia.icast.phone.activity.HomepageActivity;
import com.obbetia.icast.phone.activity.MirrorCastActivity;
import com.obbetia.icast.phone.activity.MusicListActivity;
import com.obbetia.icast.phone.activity.SyncFamilyAlbumActivity;
import com.obbetia.icast.phone.activity.TVAiGamesActivity;
import com.obbetia.icast.phone.activity.TvToPhoneCastActivity;
import com.obbetia.icast.phone.activity.VideoListActivity;
import com.obbetia.icast.phone.activity.WiredCastActivity;
import com.obbetia.icast.phone.adapter.DeviceInfoListAdapter;
import com.obbetia.icast.phone.base.BaseFragment;
import com.obbetia.icast.phone.bean.AppListInfo;
import com.obbetia.icast.phone.bean.DeviceInfoBean;
import com.obbetia.icast.phone.helper.CheckIsCommonCastHelper;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.view.CommonVerticalItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;

import zxing.activity.CaptureActivity;

/**
 * The selected device is tracked in two places that must agree: the adapter's selected index,
 * which is -1 for none, and the controller's connected device. setRemoteService sets both, and the
 * connection callback only updates the labels when the index is valid.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "HomePageFragment";
    /**
     * Request codes sent with requestPermissions and matched again in onRequestPermissionsResult.
     * The storage, microphone and camera codes choose which stored state key,
     * WRITE_EXTERNAL_STORAGE_, RECORD_AUDIO_ or CAMERA_, receives 1 for granted or 2 for denied.
     */
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final int PERMISSION_REQUEST_RECORD_AUDIO = 2;
    public static final int PERMISSION_REQUEST_INTERNET = 3;
    public static final int PERMISSION_READ_PHONE_STATE = 4;
    public static final int PERMISSION_CAMERA_STATE = 5;

    /**
     * Location request codes, kept well apart from the small codes above.
     * onRequestPermissionsResult answers the background and fine codes by re-checking the location
     * grants and, on API 27 and later, going on to the GPS check.
     */
    public static int PERMISSION_REQUEST_ACCESS_BACKGROUND_LOCATION = 2221;
    public static int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 2222;
    public static int PERMISSION_REQUEST_ACCESS_COARSE_LOCATION = 2223;
    /**
     * What the watchdog message carries. It is posted 10000 ms after a manual refresh and removed
     * as soon as any device is reported.
     */
    public final int NO_DEVICE_IN_SECONDS = 1;
    /**
     * Latest raw battery level from the ACTION_BATTERY_CHANGED receiver, or 0 when the extra is
     * absent. It starts at 100, so no low-battery toast can appear before the first broadcast.
     * setNoDeviceListTip warns when it is 10 or less.
     */
    public int mElectricQuantity = 100;
    /**
     * Cached controller singleton. init, getResourceDatas and getDLNADeviceList each fill it when
     * it is null, and most later code uses it without a null check.
     */
    public DeviceControllerManager mDeviceControllerManager;
    public LinearLayout mLlPic, mLlRefreshDeviceList, mLlWiredCast, mLlVideo, mLlMusic, mLlBrowser, mLlSyncFamilyAlbum
            , mLlTVToPhone, mLlMirrorCast, mLlTVAiGame, mLiNfcCast; //mLlMirrorCast=投屏  LlWiredCast=有线投屏
    public ImageView mImgRefreshDeviceList, mImgAIGameIcon, mImgFamilyIcon, mImgAiGameLogo, mImgFamilyObbetiaLogo, mImgAndroid10MirrorTip,
            mImgNfcCastLogo, mImgNfcCastIcon;
    public TextView mTxtWifiName, mTxtDeviceName, mTxtPleaseSelect, mTxtVideoNum, mTxtMusicNum, mTxtPiccNum,
            mTxtAiGameTitle, mTxtFamilyTitle, mTxtNfcCastTitle;
    public LinearLayout mLlDeviceListContainer, mLlNoDeviceListContainer;
    public RelativeLayout mRlShouqi;
    public RecyclerView mRvDeviceList;
    public DeviceInfoListAdapter mDeviceInfoListAdapter;
    /**
     * Device from the last successful connection that matched a selected row. It is cleared
     * whenever the network status callback fires.
     */
    public DeviceInfo lastDeviceInfo;
    /**
     * IP of the device that was already connected when the fragment was created; it is read once
     * in init.
     */
    public String mCurrDeviceIp;
    public LinearLayout scanConnectLayout;
    public RelativeLayout authorityTipsLayout;
    public String wifiName;
    public RelativeLayout mRlAndroid10Tip;

    /**
     * Bound to the looper of the thread that constructs the fragment. It reacts only to the
     * watchdog message, which means no device appeared within 10 seconds of a refresh, and then
     * restarts discovery from scratch.
     */
    public Handler MessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NO_DEVICE_IN_SECONDS) {
                Log.i("ghyjn", "In 10s no device");
                resetUpnpService();
            }
        }
    };

    /**
     * Destroys the shared controller, re-initialises it with this fragment's context, and then
     * starts a new search. That search passes this fragment's discovery and connection listeners
     * to the controller again.
     */
    private void resetUpnpService() {
        Log.e("ghyjn", "----- reset upnp service");
        DeviceControllerManager.getInstance().destroy();
        DeviceControllerManager.getInstance().init(getContext());
        getDLNADeviceList();
    }

    /**
     * Apps installed on the connected TV, as parsed by getTVAppList. Each result replaces the
     * list, and the AI game tile passes it to TVAiGamesActivity, so it is empty until the first
     * list arrives.
     */
    public ArrayList<AppListInfo> mAppListInfos = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, container, false);
        mLlPic = view.findViewById(R.id.album_rl_homepage_fragment);
        Context context = getContext();
        // The battery receiver is registered here and unregistered in onDestroy. Both steps are
        // skipped when the fragment has no context.
        if (context != null) {
            context.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        // Caches the controller and the connected device's IP before any view logic or search
        // runs.
        init();
        mTxtWifiName = view.findViewById(R.id.wifi_name_homepage_fragment);
        mRlAndroid10Tip = view.findViewById(R.id.rl_android_10_tip_homepage_fragment);
        mImgAndroid10MirrorTip = view.findViewById(R.id.img_mirror_android_10_tip_homepage_fragment);
        mTxtDeviceName = view.findViewById(R.id.device_name_connected_homepage_fragment);
        mImgRefreshDeviceList = view.findViewById(R.id.img_refresh_device_list_homepage_fragment);

        mLlRefreshDeviceList = view.findViewById(R.id.ll_refresh_device_list_homepage_fragment);
        mLlRefreshDeviceList.setOnClickListener(this);

        mLlTVToPhone = view.findViewById(R.id.tv_to_phone_homepage_fragment);
        mLlVideo = view.findViewById(R.id.video_homepage_fragment);
        mLlMusic = view.findViewById(R.id.music_homepage_fragment);
        mLlWiredCast = view.findViewById(R.id.has_line_fragment);
        mLlSyncFamilyAlbum = view.findViewById(R.id.family_album_homepage_fragment);
        mLlMirrorCast = view.findViewById(R.id.android_cast_homepage_fragment);
        mLlTVAiGame = view.findViewById(R.id.ll_tv_ai_game_container);
        mLlBrowser = view.findViewById(R.id.ll_vbrowser);
        mLlBrowser.setOnClickListener(this);

        mImgAIGameIcon = view.findViewById(R.id.img_tv_ai_game_icon);
        mTxtAiGameTitle = view.findViewById(R.id.txt_tv_ai_game_title);

        mLiNfcCast = view.findViewById(R.id.nfc_cast);
        mImgNfcCastLogo = view.findViewById(R.id.img_nfc_cast_obbetia_logo);
        mImgNfcCastIcon = view.findViewById(R.id.img_nfc_cast_icon);
        mTxtNfcCastTitle = view.findViewById(R.id.txt_nfc_cast_title);

        mLiNfcCast.setOnClickListener(this);
        // The NFC tile is shown only on hardware that reports the NFC feature. Even then, onResume
        // dims and disables it until the cast check reports support.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            mLiNfcCast.setVisibility(View.VISIBLE);
            Log.i("totem", "支持NFC");
        } else {
            mLiNfcCast.setVisibility(View.GONE);
            Log.i("totem", "不支持NFC");
        }

        mImgFamilyIcon = view.findViewById(R.id.img_family_album_homepage_fragment_icon);
        mImgFamilyObbetiaLogo = view.findViewById(R.id.img_family_album_obbetia_logo);
        mImgAiGameLogo = view.findViewById(R.id.img_ai_game_obbetia_logo);
        mTxtFamilyTitle = view.findViewById(R.id.txt_family_album_homepage_fragment_title);
        mLlTVAiGame.setOnClickListener(this);

        mTxtPleaseSelect = view.findViewById(R.id.txt_please_select_device_homepage_fragment);
        mLlNoDeviceListContainer = view.findViewById(R.id.ll_no_device_list_homepage_fragment);
        mLlNoDeviceListContainer.setOnClickListener(this);
        mLlPic.setOnClickListener(this);
        mLlVideo.setOnClickListener(this);
        mLlMusic.setOnClickListener(this);
        mLlWiredCast.setOnClickListener(this);
        mLlSyncFamilyAlbum.setOnClickListener(this);
        mLlMirrorCast.setOnClickListener(this);
        mLlTVToPhone.setOnClickListener(this);
        mTxtDeviceName.setOnClickListener(this);
        mLlDeviceListContainer = view.findViewById(R.id.ll_device_list_homepage_fragment);
        mRlShouqi = view.findViewById(R.id.rl_shou_qi_homepage_fragment);
        mRlShouqi.setOnClickListener(this);


        mRvDeviceList = view.findViewById(R.id.rv_device_list_homepage_fragment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRvDeviceList.setLayoutManager(linearLayoutManager);
        mRvDeviceList.addItemDecoration(new CommonVerticalItemDecoration(0, UtilClass.dip2px(getContext(), 0)
                , UtilClass.dip2px(getContext(), 0)));
        mDeviceInfoListAdapter = new DeviceInfoListAdapter(getContext(), 0);
        mRvDeviceList.setAdapter(mDeviceInfoListAdapter);
        // Tapping a row connects that device, provided the phone is on Wi-Fi, and then collapses
        // the picker.
        mDeviceInfoListAdapter.setOnItemClickLis(new DeviceInfoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, DeviceInfoBean deviceInfoBean) {

                // Connecting needs an active network whose type string is exactly "wifi". A
                // mobile-data connection gets the same toast as having no network, and the list
                // stays open.
                if (!NetworkUtil.isNetworkConnected(getActivity()) || !NetworkUtil.getNetworkTypeStr(getActivity()).equals("wifi")) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }
                if (mDeviceInfoListAdapter.getData() != null && mDeviceInfoListAdapter.getData().size() > 0) {
                    // If the phone is mirroring, the capture is stopped and the flag cleared
                    // first. This ensures the running capture ends before another device becomes
                    // the connection target.
                    if (mDeviceControllerManager.isScreenCastMode()) {
                        closeMirror();
                        mDeviceControllerManager.setScreenCastMode(false);
                    }
                    setRemoteService(position, true);
                }

                // The picker collapses even when the data was empty. The private tiles stay dimmed
                // until the app-list check that follows a successful connection brightens them.
                mLlDeviceListContainer.setVisibility(View.GONE);
                mTxtPleaseSelect.setText("请选择设备连接");
                setObbetiaPrivateAlpha(0.3f);
                mLlRefreshDeviceList.setVisibility(View.GONE);
                mImgRefreshDeviceList.clearAnimation();
                mTxtDeviceName.setVisibility(View.VISIBLE);
            }
        });
        scanConnectLayout = view.findViewById(R.id.scan_connect_layout);
        scanConnectLayout.setOnClickListener(this);

        authorityTipsLayout = view.findViewById(R.id.authority_tips_layout);
        authorityTipsLayout.setVisibility(View.GONE);
        mTxtMusicNum = view.findViewById(R.id.txt_music_num_fragment_homepage);
        mTxtPiccNum = view.findViewById(R.id.txt_pic_num_fragment_homepage);
        mTxtVideoNum = view.findViewById(R.id.txt_video_num_fragment_homepage);

        // The first search starts as soon as the views exist, so the empty-state tip and the list
        // are settled before onResume.
        getDLNADeviceList();

        // Runs on every network status change and clears lastDeviceInfo first. With no network it
        // resets all labels and dims the private tiles. With a network it shows the Wi-Fi name and
        // then either the connected device's friendly name or, when no device is connected, the
        // default prompt plus a new search.
        mNetWorkStatusCallback = new NetWorkStatusCallback() {
            @Override
            public void isWifiConnected(boolean isConnected, String wifiName) {
                lastDeviceInfo = null;
                //没有网络
                if (!isConnected) {
                    mTxtWifiName.setText("当前网络：未连接局域网");
                    mTxtDeviceName.setText("设备未连接");
                    mTxtPleaseSelect.setText("请选择设备连接");
                    setObbetiaPrivateAlpha(0.3f);
                } else {
                    mTxtWifiName.setText("当前网络：" + wifiName);
                    if (mDeviceControllerManager.getConnectDevice() != null) {
                        mTxtPleaseSelect.setText(mDeviceControllerManager.getConnectDevice().getDevice().getDetails().getFriendlyName());
                        mTxtDeviceName.setText("设备已连接");
                    } else {
                        mTxtPleaseSelect.setText("请选择设备连接");
                        mTxtDeviceName.setText("设备未连接");
                        setObbetiaPrivateAlpha(0.3f);
                        getDLNADeviceList();
                    }
                }
            }
        };

        mTxtWifiName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the placeholder text onResume writes when the SSID can't be read. In
                // that case the tap asks for location permission instead of opening the Wi-Fi
                // settings.
                String wifiName = mTxtWifiName.getText().toString().trim();
                if (wifiName.contains("unknown") || wifiName.contains("未知wifi名称")) {
                    // On Q and later, background location is part of the set, and
                    // checkHasLocalPermission tolerates one missing grant there. For example, fine
                    // and coarse granted with background denied counts as granted, and nothing is
                    // requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                        boolean isGranted = checkHasLocalPermission(permission);
                        if (!isGranted) {
                            // checkLocalPermission checks the same set again and also reads the
                            // stored state, so after an earlier denial this tap only shows a
                            // toast.
                            checkLocalPermission();
                        }
                    } else {
                        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        boolean isGranted = checkHasLocalPermission(permission);
                        if (!isGranted) {
                            checkLocalPermission();
                        }
                    }
                } else {
                    // A readable network name opens the system Wi-Fi picker instead.
                    Intent wifiIntent = new Intent();
                    wifiIntent.setAction(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK);
                    startActivity(wifiIntent);
                }
            }
        });

        initAndroid10TipUI();

        // Runs on every view creation, but checkLocalPermission only sends a request while the
        // stored location state is still 0.
        checkLocalPermission();

        return view;
    }

    /**
     * Hides both mirror tip views on Q and later and shows them on older releases.
     */
    private void initAndroid10TipUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mRlAndroid10Tip.setVisibility(View.GONE);
            mImgAndroid10MirrorTip.setVisibility(View.INVISIBLE);
        } else {
            mRlAndroid10Tip.setVisibility(View.VISIBLE);
            mImgAndroid10MirrorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the stored location state: 0 means never asked, 2 means an earlier result was denied,
     * and any other value, such as 1, does nothing. Only state 0 with grants missing sends a
     * request, together with the explanation overlay shown over the system dialog.
     */
    public void checkLocalPermission() {
        int hasRenounceAuthority = UtilClass.getPermission(IcastApplication.sApp, "LOCATION_");
        //第一次申请
        if (hasRenounceAuthority == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                boolean isGranted = checkHasLocalPermission(permission);
                if (!isGranted) {
                    // Code 8081 is what onRequestPermissionsResult maps back to the LOCATION_
                    // state key.
                    requestPermissions(permission, 8081);
                    showAuthorityTipsLayout("网络定位权限使用说明", "允许App读取当前网络状态，用于显示当前wifi名称。");
                }

            } else {
                String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                boolean isGranted = checkHasLocalPermission(permission);
                if (!isGranted) {
                    requestPermissions(permission, 8081);
                    showAuthorityTipsLayout("网络定位权限使用说明", "允许App读取当前网络状态，用于显示当前wifi名称。");
                }
            }
        } else if (hasRenounceAuthority == 2)//永久拒绝权限了
        {
            Toast.makeText(IcastApplication.sApp, "网络定位权限未开启", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests write storage only when it is not yet granted. The result is stored under
     * WRITE_EXTERNAL_STORAGE_ by onRequestPermissionsResult.
     */
    public void checkReadWritePermission() {
        // 检查该权限是否已经获取
        if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予该权限，就去提示用户请求
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Shows the location settings dialog only when the GPS provider is switched off. It is reached
     * from the location request results on API 27 and later.
     */
    private void openGpsSettings() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGpsEnable) {
            showSetPermissionTipDialog();
        }
    }

    /**
     * Requests nothing. It returns whether READ_EXTERNAL_STORAGE is granted, or false when no
     * activity is attached. The media tiles use it to choose between opening a list and going
     * through showReadWriteDialog.
     */
    private boolean requestLocalResourcePermission() {
        if (getActivity() == null)
            return false;

        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Counts denials through live checkSelfPermission calls, not through any result array. When
     * the set includes background location, one denial of any member is tolerated: fine denied
     * with coarse and background granted gives deniedCount 1 and returns true, while two denials
     * return false. Without background location every entry must be granted, and an empty array
     * returns true.
     */
    private boolean checkHasLocalPermission(String[] permission) {
        boolean androidQPermission = false;
        int deniedCount = 0;

        for (String temp : permission) {
            if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(temp)) {
                androidQPermission = true;
            }
            int result = getContext().checkSelfPermission(temp);
            if (result != PackageManager.PERMISSION_GRANTED) {
                deniedCount++;
            }
        }

        //包含后台定位权限时，允许其中一项未授予
        if (androidQPermission) {
            return deniedCount <= 1;
        }
        return deniedCount == 0;
    }

    /**
     * Handles a media tile when read storage is missing, guided by the stored write-storage state.
     * At 0 it requests write storage and shows the overlay, but only if write is not already
     * granted. At 2, an earlier denial, it opens the target activity anyway. At any other state,
     * such as 1, nothing happens.
     */
    private void showReadWriteDialog(Class<?> activityClass) {
        int hasRenounceAuthority = UtilClass.getPermission(getContext(), "WRITE_EXTERNAL_STORAGE_");
        //第一次申请
        if (hasRenounceAuthority == 0) {
            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                showAuthorityTipsLayout("相册权限使用说明", "允许App读取相册中音频、图片、视频等内容，用于浏览与投屏功能。");
                return;
            }
        } else if (hasRenounceAuthority == 2) {
            startActivity(new Intent(getActivity(), activityClass));
        }
    }

    /**
     * Takes a device's IP from the host part of its UPnP descriptor URL, with no port or path. It
     * returns null if the device, its identity, the URL or the host is missing.
     */
    public String getDevIp(RemoteDevice dev) {
        String IP = null;
        if (dev != null) {
            RemoteDeviceIdentity ri = dev.getIdentity();

            if (ri != null) {
                URL descriptorURL = ri.getDescriptorURL();
                if (descriptorURL != null && descriptorURL.getHost() != null) {
                    IP = descriptorURL.getHost();
                    Log.d(TAG, "getDev IP" + IP);
                }
            }
        }
        return IP;
    }

    /**
     * Copies the connected device's IP only when a device is connected at creation time; otherwise
     * mCurrDeviceIp stays null.
     */
    private void init() {
        mDeviceControllerManager = DeviceControllerManager.getInstance();
        if (mDeviceControllerManager != null) {
            if (mDeviceControllerManager.getConnectDevice() != null)
                mCurrDeviceIp = mDeviceControllerManager.getConnectDevice().getDeviceIP();
        }
    }

    @SuppressLint("SetTextI18n")
    public void getResourceDatas() {
        if (getContext() == null)
            return;
        if (mDeviceControllerManager == null) {
            mDeviceControllerManager = DeviceControllerManager.getInstance();
        }
        mDeviceControllerManager.getVideoRes(getContext(), new BrowseCallback.VideoBrowseCallback() {
            @Override
            public void onResult(List<VideoData> list) {
                if (list != null) {
                    List<VideoData> videoDatas = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        VideoData temp = list.get(i);
                        // .rmvb files are left out of the video count. The suffix test is
                        // case-sensitive.
                        if (!temp.url.endsWith(".rmvb")) {
                            videoDatas.add(temp);
                        }
                    }
                    mTxtVideoNum.setText("" + videoDatas.size());
                } else {
                    mTxtVideoNum.setText("0");
                }

            }
        });
        mDeviceControllerManager.getMusicRes(getContext(), new BrowseCallback.MusicBrowseCallback() {
            @Override
            public void onResult(List<AudioData> list) {
                if (list != null) {
                    List<AudioData> audioDatas = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        String temp = list.get(i).url;
                        // Entries without a URL are skipped. Only the .mp3 and .MP3 suffixes
                        // count, so a .Mp3 or .flac file is not included.
                        if (temp == null)
                            continue;
                        if (temp.endsWith(".mp3") || temp.endsWith(".MP3")) {
                            audioDatas.add(list.get(i));
                        }
                    }
                    mTxtMusicNum.setText("" + audioDatas.size());
                } else {
                    mTxtMusicNum.setText("0");
                }

            }
        });

        // Only the all-photos album is counted. If the map itself is null, the picture badge keeps
        // its previous text.
        HashMap<String, ArrayList<ImageData>> hashMap = mDeviceControllerManager.getPictrueRes(getContext());
        if (hashMap != null) {
            ArrayList<ImageData> listImage = hashMap.get("所有照片");
            if (listImage != null) {
                mTxtPiccNum.setText(listImage.size() + "");
            } else {
                mTxtPiccNum.setText("0");
            }
        }
    }

    /**
     * Asks the connected TV for its installed apps as a JSON array of AppListInfo. The parsed list
     * replaces mAppListInfos, which stays empty when parsing gives null. The private tiles are
     * brightened only when the raw string contains one fixed package name, and an error dims them.
     */
    public void getTVAppList() {
        DeviceControllerManager.getInstance().getAppList(new IDeviceConnectListener.GetAppListListener() {
            @Override
            public void onAppListResult(String result) {
                System.out.println("onAppListResult================= " + result);
                Gson gson = new Gson();
                List<AppListInfo> appListInfos = gson.fromJson(result, (new TypeToken<List<AppListInfo>>() {
                }).getType());
                mAppListInfos.clear();
                if (appListInfos != null) {
                    mAppListInfos.addAll(appListInfos);
                }
                // The package test runs on the raw JSON text, so the name matches anywhere in the
                // string, not just in a package field.
                if (result != null && result.contains("com.tianci.family.photograph")) {
                    setObbetiaPrivateAlpha(1.0f);
                } else {
                    setObbetiaPrivateAlpha(0.3f);
                }
            }

            @Override
            public void onAppListResultError(Exception e) {
                setObbetiaPrivateAlpha(0.3f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_rl_homepage_fragment:
                // A media tile opens its list only when read storage is granted. Otherwise
                // showReadWriteDialog decides whether to ask, open anyway or do nothing.
                if (requestLocalResourcePermission()) {
                    MobclickAgent.onEvent(IcastApplication.sApp, "album_list");
                    startActivity(new Intent(getActivity(), AlbumListActivity.class));
                } else {
                    showReadWriteDialog(AlbumListActivity.class);
                }
                break;
            case R.id.video_homepage_fragment:
                if (requestLocalResourcePermission()) {
                    MobclickAgent.onEvent(IcastApplication.sApp, "video_list");
                    startActivity(new Intent(getActivity(), VideoListActivity.class));
                } else {
                    showReadWriteDialog(VideoListActivity.class);
                }
                break;
            case R.id.music_homepage_fragment:
                if (requestLocalResourcePermission()) {
                    MobclickAgent.onEvent(IcastApplication.sApp, "music_list");
                    startActivity(new Intent(getActivity(), MusicListActivity.class));
                } else {
                    showReadWriteDialog(MusicListActivity.class);
                }
                break;
            case R.id.has_line_fragment:
                // The tile is disabled during the asynchronous checks so repeated taps can't start
                // a second check. The paths below set it enabled again.
                mLlWiredCast.setEnabled(false);
                if (!NetworkUtil.isNetworkConnected(getActivity()) || !NetworkUtil.getNetworkTypeStr(getActivity()).equals("wifi")) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    mLlWiredCast.setEnabled(true);
                    return;
                }
                // With a device connected, the helper reports two cast flags, which are stored in
                // RemoteHost's static fields. On the UI thread, either flag being true opens
                // WiredCastActivity; both false shows a toast.
                if (DeviceControllerManager.getInstance().getConnectDevice() != null) {
                    CheckIsCommonCastHelper checkIsCommonCastHelper = new CheckIsCommonCastHelper();
                    checkIsCommonCastHelper.checkCast(new CheckIsCommonCastHelper.CheckCastListener() {
                        @Override
                        public void onIsSupportCast(boolean isSkyCast, boolean isCommonCast) {
                            System.out.println("============ isSkyCast:" + isSkyCast + " ==== isCommonCast:" + isCommonCast);
                            Activity activity = getActivity();
                            RemoteHost.isObbetia = isSkyCast;
                            RemoteHost.isCommon = isCommonCast;
                            if (activity != null) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (isSkyCast) {
                                            mLlWiredCast.setEnabled(true);
                                            MobclickAgent.onEvent(IcastApplication.sApp, "wired_projection");
                                            Intent hasLineIntent = new Intent(getActivity(), WiredCastActivity.class);
                                            startActivity(hasLineIntent);
                                        } else {
                                            mLlWiredCast.setEnabled(true);
                                            if (isCommonCast) {
                                                MobclickAgent.onEvent(IcastApplication.sApp, "wired_projection");
                                                Intent hasLineIntent = new Intent(getActivity(), WiredCastActivity.class);
                                                startActivity(hasLineIntent);
                                            } else {
                                                ToastUtils.showGlobalShort("该功能仅支持示例电视");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });

                } else {
                    // Without a connected device, the tap opens the device picker instead: the
                    // list is cleared, the selection reset to -1 and a new search started. The
                    // user has to pick a TV and tap again.
                    mLlRefreshDeviceList.setVisibility(View.VISIBLE);
                    mRvDeviceList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mTxtDeviceName.setVisibility(View.GONE);
                    mLlDeviceListContainer.setVisibility(View.VISIBLE);
                    mTxtPleaseSelect.setText("可连接设备列表");
                    if (mDeviceInfoListAdapter != null) {
                        mDeviceInfoListAdapter.removeAllDevice();
                    }
                    mDeviceInfoListAdapter.setSelectItem(-1);

                    getDLNADeviceList();
                    mLlWiredCast.setEnabled(true);
                }
                break;
            case R.id.tv_to_phone_homepage_fragment:
                MobclickAgent.onEvent(IcastApplication.sApp, "tv_to_phone_cast");
                startActivity(new Intent(getActivity(), TvToPhoneCastActivity.class));
                break;
            case R.id.family_album_homepage_fragment:
                // Uses the same tap guard as the wired tile. Both analytics events are sent before
                // the network check, so taps that fail that check are still counted.
                mLlSyncFamilyAlbum.setEnabled(false);
                MobclickAgent.onEvent(IcastApplication.sApp, "sync_family_album");
                MobclickAgent.onEvent(IcastApplication.sApp, "family_album_import");

                if (!NetworkUtil.isNetworkConnected(getActivity()) || !NetworkUtil.getNetworkTypeStr(getActivity()).equals("wifi")) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    mLlSyncFamilyAlbum.setEnabled(true);
                    return;
                }

                // Write storage is required before the cast check. The request does not resume
                // this flow, so the user must tap again after granting.
                if (DeviceControllerManager.getInstance().getConnectDevice() != null) {
                    // 检查该权限是否已经获取
                    int i = getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        // 如果没有授予该权限，就去提示用户请求
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                        mLlSyncFamilyAlbum.setEnabled(true);
                        return;
                    }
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
                                        // Only the first flag leads on to the TV function query. A
                                        // TV that reports only the second flag just gets the tile
                                        // enabled again.
                                        if (isSkyCast) {
                                            isAsyncFamilyAlbumEnable();
                                        } else {
                                            mLlSyncFamilyAlbum.setEnabled(true);
                                        }
                                    }
                                });
                            }
                        }
                    });

                } else {
                    mLlRefreshDeviceList.setVisibility(View.VISIBLE);
                    mRvDeviceList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mTxtDeviceName.setVisibility(View.GONE);
                    mLlDeviceListContainer.setVisibility(View.VISIBLE);
                    mTxtPleaseSelect.setText("可连接设备列表");
                    if (mDeviceInfoListAdapter != null) {
                        mDeviceInfoListAdapter.removeAllDevice();
                    }
                    mDeviceInfoListAdapter.setSelectItem(-1);

                    getDLNADeviceList();
                    mLlSyncFamilyAlbum.setEnabled(true);

                }
                break;
            case R.id.android_cast_homepage_fragment:
                // The confirmation result is only logged; the checks below run without waiting for
                // it.
                DeviceControllerManager.getInstance().confirmConnect(new ConfirmConnectListener() {
                    @Override
                    public void onConnectStatus(String ConnectStatus, String info) {
                        Log.i("totem", "ConnectStatus--->" + ConnectStatus + "&info--->" + info);
                        if (ConnectStatus.equals("onConnectSuccess")) {
                            Log.i("totem", "ConnectStatus---> OK");
                        } else if (ConnectStatus.equals("onError")
                                && info.contains("Connection refused")) {

                            Log.i("totem", "ConnectStatus---> Connection refused");
                        }
                    }
                });
                // A TV that reports this exact chip string is refused before any permission
                // prompt.
                if (mDeviceControllerManager != null &&
                        mDeviceControllerManager.getConnectDevice() != null
                        && mDeviceControllerManager.getConnectDevice().getDeviceChip() != null
                        && mDeviceControllerManager.getConnectDevice().getDeviceChip().equals("Hi3751V560")) {
                    ToastUtils.showGlobalShort("此电视不支持该功能");
                    return;
                }

                // Microphone gate with the same stored states as location: 0 asks and shows the
                // overlay, 2 shows a toast, and other states do nothing. Every branch returns, so
                // mirroring starts only on a later tap once the permission is granted.
                if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    int hasRenounceAuthority = UtilClass.getPermission(getContext(), "RECORD_AUDIO_");
                    //第一次申请
                    if (hasRenounceAuthority == 0) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_RECORD_AUDIO);
                        showAuthorityTipsLayout("麦克风权限使用说明", "允许程序录制音频，用于声音录取与投送功能。");
                    } else if (hasRenounceAuthority == 2)//永久拒绝权限了
                    {
                        Toast.makeText(getContext(), "录音权限未开启", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                if (DeviceControllerManager.getInstance().getConnectDevice() != null) {
                    MobclickAgent.onEvent(IcastApplication.sApp, "into_android_cast");
                    Intent androidMirrorIntent = new Intent(getActivity(), MirrorCastActivity.class);
                    // The selected row, if its index is in range, supplies the device IP and name
                    // extras. With a selection of -1 the activity gets only the "from" extra.
                    if (mDeviceInfoListAdapter != null) {
                        int pos = mDeviceInfoListAdapter.getSelectItem();
                        if (pos != -1 && pos < mDeviceInfoListAdapter.getData().size()) {
                            String strDeviceIp = getDevIp(mDeviceInfoListAdapter.getData().get(pos).getDeviceInfo().getDevice());
                            String deviceName = mDeviceInfoListAdapter.getData().get(pos).getDeviceInfo().getName();

                            androidMirrorIntent.putExtra("device_ip", strDeviceIp);
                            androidMirrorIntent.putExtra("device_name", deviceName);
                        }
                    }
                    androidMirrorIntent.putExtra("from", "android_cast");
                    startActivity(androidMirrorIntent);
                } else {
                    // Without a connected device this opens the picker and starts a search, the
                    // same as the wired tile.
                    mLlRefreshDeviceList.setVisibility(View.VISIBLE);
                    mRvDeviceList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mTxtDeviceName.setVisibility(View.GONE);
                    mLlDeviceListContainer.setVisibility(View.VISIBLE);
                    mTxtPleaseSelect.setText("可连接设备列表");
                    if (mDeviceInfoListAdapter != null) {
                        mDeviceInfoListAdapter.removeAllDevice();
                    }
                    mDeviceInfoListAdapter.setSelectItem(-1);
                    getDLNADeviceList();
                    mLlWiredCast.setEnabled(true);
                }
                break;
            case R.id.ll_tv_ai_game_container:
                // Passes the cached app list, which is empty until getTVAppList has succeeded.
                Intent intent = new Intent(getActivity(), TVAiGamesActivity.class);
                intent.putExtra("app_list", mAppListInfos);
                startActivity(intent);

                break;
            case R.id.ll_refresh_device_list_homepage_fragment:
                // The refresh image is disabled here and enabled again only by
                // onSearchDeviceError.
                mImgRefreshDeviceList.setEnabled(false);
                MobclickAgent.onEvent(IcastApplication.sApp, "refresh_device_list");

                if (mDeviceInfoListAdapter != null) {
                    mDeviceInfoListAdapter.removeAllDevice();
                    mDeviceInfoListAdapter.setSelectItem(-1);
                }
                // The watchdog is scheduled only if none is pending, so tapping again within 10
                // seconds does not push the deadline back. Any discovered device cancels it.
                if (!MessageHandler.hasMessages(NO_DEVICE_IN_SECONDS)) {
                    MessageHandler.sendEmptyMessageDelayed(NO_DEVICE_IN_SECONDS, 10000);
                }
                // Spins once per 1000 ms around the view's centre, repeating without end at
                // constant speed. It stops only when clearAnimation runs, which happens on
                // collapsing the list, picking a device or opening the scanner.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360
                        , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(-1);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                mImgRefreshDeviceList.startAnimation(rotateAnimation);
                // Shrinks the list back to wrap content. Discovery switches it to a fixed height
                // once four devices are listed.
                mRvDeviceList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                getDLNADeviceList();

                break;

            case R.id.rl_shou_qi_homepage_fragment:
                mLlDeviceListContainer.setVisibility(View.GONE);
                mLlRefreshDeviceList.setVisibility(View.GONE);
                mImgRefreshDeviceList.clearAnimation();
                mTxtDeviceName.setVisibility(View.VISIBLE);
                // Collapsing with nothing selected resets the prompt and dims the private tiles.
                // With a selection, the device name stays on the label.
                if (mDeviceInfoListAdapter != null && (mDeviceInfoListAdapter.getSelectItem() == -1)) {
                    mTxtPleaseSelect.setText("请选择设备连接");
                    setObbetiaPrivateAlpha(0.3f);
                }
                break;

            case R.id.scan_connect_layout:
                // Camera gate with the same stored states: 0 asks, 2 shows a toast, and every
                // branch returns without opening the scanner.
                if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    int hasRenounceAuthority = UtilClass.getPermission(getContext(), "CAMERA_");
                    //第一次申请
                    if (hasRenounceAuthority == 0) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_STATE);
                        showAuthorityTipsLayout("相机权限使用说明", "允许使用相机权限，用于扫描连接，拍照投屏功能。");
                    } else if (hasRenounceAuthority == 2)//永久拒绝权限了
                    {
                        Toast.makeText(getContext(), "相机权限未开启", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // The picker is collapsed and the refresh animation stopped before the scanner
                // opens.
                mLlDeviceListContainer.setVisibility(View.GONE);
                mLlRefreshDeviceList.setVisibility(View.GONE);
                mImgRefreshDeviceList.clearAnimation();
                mTxtDeviceName.setVisibility(View.VISIBLE);

                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;
            case R.id.nfc_cast:
                // Uses the same chip and microphone gates as mirroring, but has no
                // connected-device check: the activity opens even with no device, marked as
                // "nfc_cast".
                if (mDeviceControllerManager != null &&
                        mDeviceControllerManager.getConnectDevice() != null
                        && mDeviceControllerManager.getConnectDevice().getDeviceChip() != null
                        && mDeviceControllerManager.getConnectDevice().getDeviceChip().equals("Hi3751V560")) {
                    ToastUtils.showGlobalShort("此电视不支持该功能");
                    return;
                }

                if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    int hasRenounceAuthority = UtilClass.getPermission(getContext(), "RECORD_AUDIO_");
                    //第一次申请
                    if (hasRenounceAuthority == 0) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_RECORD_AUDIO);
                        showAuthorityTipsLayout("麦克风权限使用说明", "允许程序录制音频，用于声音录取与投送功能。");
                    } else if (hasRenounceAuthority == 2)//永久拒绝权限了
                    {
                        Toast.makeText(getContext(), "录音权限未开启", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }

                MobclickAgent.onEvent(IcastApplication.sApp, "into_nfc_cast");
                Intent nfcMirrorIntent = new Intent(getActivity(), MirrorCastActivity.class);
                if (mDeviceInfoListAdapter != null) {
                    int pos = mDeviceInfoListAdapter.getSelectItem();
                    if (pos != -1 && pos < mDeviceInfoListAdapter.getData().size()) {
                        String strDeviceIp = getDevIp(mDeviceInfoListAdapter.getData().get(pos).getDeviceInfo().getDevice());
                        String deviceName = mDeviceInfoListAdapter.getData().get(pos).getDeviceInfo().getName();

                        nfcMirrorIntent.putExtra("device_ip", strDeviceIp);
                        nfcMirrorIntent.putExtra("device_name", deviceName);
                    }
                }
                nfcMirrorIntent.putExtra("from", "nfc_cast");
                startActivity(nfcMirrorIntent);
                break;
            default:

                break;
        }

    }

    /**
     * Keeps only the raw "level" extra, with 0 when it is absent; no scale is applied to it.
     */
    public BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取当前电量
            int level = intent.getIntExtra("level", 0);
            mElectricQuantity = level;
        }
    };

    /**
     * Starts a device search on the controller and passes it four anonymous listeners: device
     * found, device lost, connection success or error, and a connection listener that only logs.
     * Each listener that changes the UI switches to the UI thread through the activity and returns
     * early once the fragment is detached.
     */
    private void getDLNADeviceList() {
        MobclickAgent.onEvent(IcastApplication.sApp, "DLNA");
        MobclickAgent.onEvent(IcastApplication.sApp, "find_device_list");
        // Updates the empty-state tip from the rows already in the list before the search begins.
        setNoDeviceListTip();
        if (mDeviceControllerManager == null) {
            mDeviceControllerManager = DeviceControllerManager.getInstance();
        }
        mDeviceControllerManager.findDevice();

        System.out.println("name=eviceControllerManager.getInstance().destroy =======================================3");
        mDeviceControllerManager.addDeviceInfoCallBack(new IDeviceInfoCallBack() {
            @Override
            public void onDeviceConnectResult(DeviceInfo deviceInfo) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "----------SkypaiActivity----onRemoteRendererAdded  name: " + deviceInfo.getDevice().getDetails().getFriendlyName());
                        // Any found device cancels the pending watchdog, so the UPnP reset happens
                        // only after 10 seconds with no device.
                        if (MessageHandler.hasMessages(NO_DEVICE_IN_SECONDS)) {
                            MessageHandler.removeMessages(NO_DEVICE_IN_SECONDS);
                        }
                        // Every listed device gets its mirror-support flag set to false before it
                        // is added.
                        deviceInfo.setbSupportMir(false);

                        mDeviceInfoListAdapter.addDevice(new DeviceInfoBean(deviceInfo));

                        // From the fourth device on, the list gets a fixed height of 209 dp, so
                        // further rows scroll inside it instead of growing the page.
                        if (mDeviceInfoListAdapter.getData().size() >= 4) {
                            mRvDeviceList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilClass.dip2px(getContext(), 209)));
                        }
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("default_device", Context.MODE_PRIVATE);
                        String defaultDeviceName = sharedPreferences.getString("device_name", null);
                        String defaultDeviceIp = sharedPreferences.getString("device_ip", null);
                        // Reconnects automatically when the new device's friendly name and
                        // descriptor host both equal the pair saved by
                        // setSelectDeviceByMainService. Its row is then found again by the same
                        // pair and connected through setRemoteService. A device with the saved
                        // name but a different host is ignored.
                        if (defaultDeviceName != null && defaultDeviceName.equals(deviceInfo.getDevice().getDetails().getFriendlyName()) && defaultDeviceIp != null && defaultDeviceIp.equals(deviceInfo.getDevice().getIdentity().getDescriptorURL().getHost())) {
                            List<DeviceInfoBean> deviceInfoList = mDeviceInfoListAdapter.getData();
                            for (int i = 0; i < deviceInfoList.size(); i++) {
                                if (defaultDeviceName.equals(deviceInfoList.get(i).getDeviceInfo().getDevice().getDetails().getFriendlyName())
                                        && defaultDeviceIp.equals(deviceInfoList.get(i).getDeviceInfo().getDevice().getIdentity().getDescriptorURL().getHost())) {
                                    Log.d(TAG, "setRemoteService");
                                    setRemoteService(i, true);
                                    break;
                                }
                            }
                        }
                        setNoDeviceListTip();

                    }

                });
            }

            @Override
            public void onSearchDeviceError() {
                // A failed search enables the refresh image again and shows the empty tip if no
                // rows remain.
                mImgRefreshDeviceList.setEnabled(true);
                Log.i(TAG, "----------SkypaiActivity----onSearchDeviceError");
                setNoDeviceListTip();
            }
        });
        // The listener given to removeDeviceInfoCallBack treats each report as a lost device. It
        // removes the rows whose friendly name equals the reported one and then updates the empty
        // tip.
        mDeviceControllerManager.removeDeviceInfoCallBack(new IDeviceInfoCallBack() {
            @Override
            public void onDeviceConnectResult(DeviceInfo deviceInfo) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "-----SkypaiActivity---- removeDeviceInfoCallBack onRemoteRendererRemoved");

                        List<DeviceInfoBean> deviceInfoList = mDeviceInfoListAdapter.getData();
                        if (deviceInfoList != null) {
                            for (int i = 0; i < deviceInfoList.size(); i++) {
                                if (deviceInfo.getDevice().getDetails().getFriendlyName().equals(deviceInfoList.get(i).getDeviceInfo().getDevice().getDetails().getFriendlyName())) {
                                    if (i < deviceInfoList.size()) {
                                        mDeviceInfoListAdapter.removeDevice(deviceInfoList.get(i));
                                    }
                                }
                            }
                        }
                        setNoDeviceListTip();
                    }
                });

            }

            @Override
            public void onSearchDeviceError() {
                Log.i(TAG, "----------SkypaiActivity----onSearchDeviceError");
                setNoDeviceListTip();
            }
        });
        // After a successful connection, the UI is updated only when a row is selected and its
        // index is in range. With a selection of -1, nothing here changes.
        mDeviceControllerManager.addDeviceConnectCallBack(new IDeviceConnectListener.ConnectResultListener() {
            @Override
            public void onConnectSuccess(DeviceInfo deviceInfo) {
                Log.i(TAG, "--------SkypaiActivity--onSelectedDeviceChanged");
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDeviceInfoListAdapter != null && mDeviceInfoListAdapter.getData().size() > 0) {

                            List<DeviceInfoBean> deviceInfoList = mDeviceInfoListAdapter.getData();
                            if (deviceInfoList.size() > 0 && mDeviceInfoListAdapter.getSelectItem() != -1 && mDeviceInfoListAdapter.getSelectItem() < deviceInfoList.size()) {
                                setSelectDeviceByMainService(deviceInfo);
                            } else {
                                return;
                            }

                            // Recorded only after setSelectDeviceByMainService has updated the
                            // label, the saved device and the app list.
                            lastDeviceInfo = deviceInfo;
                            setNoDeviceListTip();
                        }
                    }
                });

            }

            @Override
            public void onConnectError(Exception e) {
                setNoDeviceListTip();
            }
        });
        // This listener only logs; it changes neither the list nor the labels.
        mDeviceControllerManager.removeDeviceConnectCallBack(new IDeviceConnectListener.ConnectResultListener() {
            @Override
            public void onConnectSuccess(DeviceInfo deviceInfo) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "--------SkypaiActivity--removeDeviceConnectCallBack" + deviceInfo.getName());
                    }
                });
            }

            @Override
            public void onConnectError(Exception e) {
                Log.i(TAG, "-----SkypaiActivity----onRemoteRendererRemoved " + e.getMessage());
            }
        });
    }

    /**
     * Asks the user to turn on location services; "设置" opens the system location settings and
     * closes the dialog.
     */
    private void showSetPermissionTipDialog() {
        final Dialog mDialog = new Dialog(getActivity(), R.style.Dialog);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_homepage_exist, null);
        mDialog.setContentView(v);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Width is the screen width minus dip2px(100). For example, a 1080 px screen where that
        // call returns 300 gives 780 px.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(getActivity(), 100);
        layoutParams.height = UtilClass.dip2px(getActivity(), 150);
        v.setLayoutParams(layoutParams);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        TextView txtTitle = v.findViewById(R.id.txt_title_homepage_exist_dialog);
        txtTitle.setText("请开启手机网络定位，以便获取自动获取附近Wi-Fi设备");
        TextView txtCancel = v.findViewById(R.id.txt_cancel_homepage_exist_dialog);

        txtCancel.setText("取消");

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

            }
        });
        TextView txtOK = v.findViewById(R.id.txt_ok_homepage_exist_dialog);
        txtOK.setText("设置");
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                mDialog.dismiss();
            }
        });
    }

    /**
     * Shows the family-photo dialog, sized to the screen width minus dip2px(80) and a height of
     * dip2px(453); its single button only closes it.
     */
    private void showIsFamilyPhotoEnableDialog() {
        final Dialog mDialog = new Dialog(getActivity(), R.style.Dialog);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_is_family_photo_enable, null);
        mDialog.setContentView(v);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(getActivity(), 80);
        layoutParams.height = UtilClass.dip2px(getActivity(), 453);
        v.setLayoutParams(layoutParams);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();

        TextView txtOK = v.findViewById(R.id.dialog_is_family_photo_enable_ok);

        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Saves the connected device and updates the UI for it, but only when its friendly name is
     * non-empty. It sets RemoteHost.host, saves the name and host as the default device, updates
     * the labels and the notification, selects the matching row and refreshes the TV-dependent
     * tiles.
     */
    public void setSelectDeviceByMainService(DeviceInfo deviceInfo) {
        String strDevName = deviceInfo.getDevice().getDetails().getFriendlyName();
        if (strDevName != null && !"".equals(strDevName)) {

            // RemoteHost.host comes from the controller's current connected device, while the
            // saved host comes from the device passed in. Both are hosts of descriptor URLs.
            RemoteHost.host = mDeviceControllerManager.getConnectDevice().getDevice().getIdentity().getDescriptorURL().getHost();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("default_device", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("device_name", strDevName);
            edit.putString("device_ip", deviceInfo.getDevice().getIdentity().getDescriptorURL().getHost());
            // commit writes synchronously, so the pair is saved before any later discovery
            // callback reads it for reconnecting.
            edit.commit();
            mTxtPleaseSelect.setText(strDevName);
            mTxtDeviceName.setText("设备已连接");
            HomepageActivity.showNotification(strDevName, false);

            List<DeviceInfoBean> deviceInfoList = mDeviceInfoListAdapter.getData();
            // The first row whose friendly name matches becomes the selection; rows with the same
            // name on other hosts are not told apart.
            for (int i = 0; i < deviceInfoList.size(); i++) {
                if (strDevName.equals(deviceInfoList.get(i).getDeviceInfo().getDevice().getDetails().getFriendlyName())) {
                    mDeviceInfoListAdapter.setSelectItem(i);
                    break;
                }
            }
            // Both follow-ups are asynchronous: the NFC tile is checked again, and the app list
            // brightens or dims the private tiles.
            updatePrivateBtn();
            getTVAppList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request delivers empty arrays and is ignored here, which leaves the
        // explanation overlay visible.
        if (grantResults == null) {
            return;
        }
        if (grantResults.length <= 0) {
            return;
        }
        // Any real result hides the overlay shown by showAuthorityTipsLayout.
        authorityTipsLayout.setVisibility(View.GONE);
        // The location codes read the current grants through checkHasLocalPermission instead of
        // grantResults. When granted on API 27 and later, they go on to the GPS check.
        if (requestCode == PERMISSION_REQUEST_ACCESS_BACKGROUND_LOCATION) {
            boolean isGranted = checkHasLocalPermission(permissions);
            if (isGranted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    openGpsSettings();
                }
            } else {
                Toast.makeText(getContext(), "定位权限未开启", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_REQUEST_ACCESS_FINE_LOCATION) {
            boolean isGranted = checkHasLocalPermission(permissions);
            if (isGranted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    openGpsSettings();
                }
            } else {
                Toast.makeText(getContext(), "定位权限未开启", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Storage, microphone and camera each store 1 on grant and 2 on denial under their
            // state key. Only grantResults[0] is read, since each of these requests carries a
            // single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UtilClass.setPermission(getContext(), "WRITE_EXTERNAL_STORAGE_", 1);
            } else {
                Toast.makeText(getContext(), "读写权限被拒绝", Toast.LENGTH_SHORT).show();
                UtilClass.setPermission(getContext(), "WRITE_EXTERNAL_STORAGE_", 2);
            }
        } else if (requestCode == PERMISSION_REQUEST_RECORD_AUDIO) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UtilClass.setPermission(getContext(), "RECORD_AUDIO_", 1);
            } else {
                Toast.makeText(getContext(), "录音权限被拒绝", Toast.LENGTH_SHORT).show();
                UtilClass.setPermission(getContext(), "RECORD_AUDIO_", 2);
            }
        } else if (requestCode == PERMISSION_CAMERA_STATE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UtilClass.setPermission(getContext(), "CAMERA_", 1);
            } else {
                Toast.makeText(getContext(), "相机权限被拒绝", Toast.LENGTH_SHORT).show();
                UtilClass.setPermission(getContext(), "CAMERA_", 2);
            }
        } else if (requestCode == 8081) {

            // For 8081 the whole location set is checked again, so a denial of background location
            // alone still stores 1.
            boolean isGranted = checkHasLocalPermission(permissions);

            if (isGranted) {
                UtilClass.setPermission(getContext(), "LOCATION_", 1);
            } else {
                ToastUtils.showGlobalShort("网络定位权限未开启");

                UtilClass.setPermission(getContext(), "LOCATION_", 2);
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Quotes around the SSID are stripped. A name that contains "unknown" is replaced by the
        // placeholder text that the Wi-Fi label's click handler looks for.
        String wifiName = NetworkUtil.getWifiName(getContext()).replace("\"", "");
        if (wifiName.contains("unknown")) {
            mTxtWifiName.setText("当前网络：未知wifi名称，请打开网络定位权限");
        } else {
            mTxtWifiName.setText("当前网络：" + wifiName);
        }
        int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // The count badges are shown and refreshed only when read storage is granted, because the
        // counts come from local media.
        if (readPermission == PackageManager.PERMISSION_GRANTED) {
            mTxtVideoNum.setVisibility(View.VISIBLE);
            mTxtMusicNum.setVisibility(View.VISIBLE);
            mTxtPiccNum.setVisibility(View.VISIBLE);
            getResourceDatas();
        } else {
            mTxtVideoNum.setVisibility(View.GONE);
            mTxtMusicNum.setVisibility(View.GONE);
            mTxtPiccNum.setVisibility(View.GONE);
        }

        updatePrivateBtn();
    }

    /**
     * Dims and disables the NFC tile first, then enables it again only when the cast check reports
     * the first flag and an activity is still attached. Without that flag the tile stays dim.
     */
    private void updatePrivateBtn() {
        mImgNfcCastIcon.setAlpha(0.3f);
        mTxtNfcCastTitle.setAlpha(0.3f);
        mImgNfcCastLogo.setAlpha(0.3f);
        mLiNfcCast.setEnabled(false);
        CheckIsCommonCastHelper checkIsCommonCastHelper = new CheckIsCommonCastHelper();
        checkIsCommonCastHelper.checkCast(new CheckIsCommonCastHelper.CheckCastListener() {
            @Override
            public void onIsSupportCast(boolean isSkyCast, boolean isCommonCast) {
                System.out.println("============ isSkyCast:" + isSkyCast + " ==== isCommonCast:" + isCommonCast);
                Activity activity = getActivity();
                if (isSkyCast && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mImgNfcCastIcon.setAlpha(1.0f);
                            mTxtNfcCastTitle.setAlpha(1.0f);
                            mImgNfcCastLogo.setAlpha(1.0f);
                            mLiNfcCast.setEnabled(true);
                        }
                    });

                }
            }
        });
    }

    /**
     * Fills the explanation overlay's title and text immediately but shows it through a posted
     * task.
     */
    public void showAuthorityTipsLayout(String title, String info) {
        ((TextView) authorityTipsLayout.findViewById(R.id.title)).setText(title);
        ((TextView) authorityTipsLayout.findViewById(R.id.info)).setText(info);
        // Posting with zero delay queues the reveal on the current thread's looper. It therefore
        // happens after the current callback has returned, including the requestPermissions call
        // made just before.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                authorityTipsLayout.setVisibility(View.VISIBLE);
            }
        }, 0);
    }

    /**
     * Decides how to open wired casting from the TV's app list. A null result only enables the
     * tile again, and an error also shows a toast.
     */
    public void toHasLineCastPage() {
        DeviceControllerManager.getInstance().getAppList(new IDeviceConnectListener.GetAppListListener() {
            @Override
            public void onAppListResult(String result) {
                if (result == null) {
                    mLlWiredCast.setEnabled(true);
                    return;
                }
                System.out.println("onAppListResult================= " + result);
                Gson gson = new Gson();
                List<AppListInfo> appListInfos = gson.fromJson(result, (new TypeToken<List<AppListInfo>>() {
                }).getType());
                if (appListInfos != null && appListInfos.size() > 0) {
                    // Builds a package/activity string for the wired-cast app from the matching
                    // entry. It stays empty when that package is absent, and the last match wins
                    // if the package appears twice.
                    String hasLineCastStr = "";
                    for (int i = 0; i < appListInfos.size(); i++) {
                        AppListInfo appListInfo = appListInfos.get(i);
                        if (appListInfo.getPkgName().equals("com.usbscreen")) {
                            hasLineCastStr = appListInfo.getPkgName() + "/" + appListInfo.getMainActivity();
                            System.out.println("hasLineCastStr ================= " + hasLineCastStr);
                        }
                    }
                    for (int i = 0; i < appListInfos.size(); i++) {
                        AppListInfo appListInfo = appListInfos.get(i);
                        // Only the entry for a second fixed package decides what happens. With no
                        // such entry, or an empty versionCode, nothing opens and the tile is
                        // simply enabled again.
                        if (appListInfo.getPkgName().equals("com.tianci.de")) {
                            System.out.println("appListInfo ================= " + appListInfo.getVersionCode());
                            if (!TextUtils.isEmpty(appListInfo.getVersionCode())) {
                                // Versions from 802000033 to 802000041 inclusive first ask whether
                                // the wired-cast app is installed on the TV. For example,
                                // 802000040 takes that path, while 802000042 opens
                                // WiredCastActivity directly. versionCode must parse as an int.
                                if (Integer.parseInt(appListInfo.getVersionCode()) >= 802000033 && Integer.parseInt(appListInfo.getVersionCode()) <= 802000041) {
                                    String finalHasLineCastStr = hasLineCastStr;
                                    mDeviceControllerManager.isInstallAppWithPackageName(new IDeviceConnectListener.GetTVFunctionListener() {
                                        @Override
                                        public void onFunction(String result) {
                                            System.out.println("s ================isInstallAppWithPackageName " + result);
                                            // If the app is not installed, the TV is asked to show
                                            // its store page for it; otherwise the app is started
                                            // with the component string built above.
                                            // WiredCastActivity opens in both cases.
                                            if (result.equals("NotInstalled")) {

                                                DeviceControllerManager.getInstance().isStartAppShowStoreDetail(new IDeviceConnectListener.GetTVFunctionListener() {
                                                    @Override
                                                    public void onFunction(String reslut) {
                                                        System.out.println("s ================isStartAppShowStoreDetail   " + reslut);
                                                    }

                                                    @Override
                                                    public void onFunctionError(Exception e) {
                                                        System.out.println("s ================isStartAppShowStoreDetail   Exception" + e.getMessage());
                                                    }
                                                }, "com.usbscreen");
                                            } else {
                                                mDeviceControllerManager.startActivityWithPackageName(null, finalHasLineCastStr);
                                            }
                                            MobclickAgent.onEvent(IcastApplication.sApp, "wired_projection");
                                            Intent hasLineIntent = new Intent(getActivity(), WiredCastActivity.class);
                                            startActivity(hasLineIntent);
                                        }

                                        @Override
                                        public void onFunctionError(Exception e) {

                                        }
                                    }, "com.usbscreen");

                                } else {
                                    MobclickAgent.onEvent(IcastApplication.sApp, "wired_projection");
                                    Intent hasLineIntent = new Intent(getActivity(), WiredCastActivity.class);
                                    startActivity(hasLineIntent);
                                }
                            }
                        }
                    }
                }
                // The tile is enabled again as soon as the list is handled, before the nested
                // install check answers.
                mLlWiredCast.setEnabled(true);

            }

            @Override
            public void onAppListResultError(Exception e) {
                mLlWiredCast.setEnabled(true);
                ToastUtils.showGlobalShort("连接失败");
            }
        });
    }

    /**
     * Asks the TV for its function string. If it contains AsyncFamilyAlbum,
     * SyncFamilyAlbumActivity opens; otherwise the family-photo dialog is shown. The tile is
     * enabled again in every case, with a toast on error.
     */
    private void isAsyncFamilyAlbumEnable() {

        mDeviceControllerManager.getTVFunction(new IDeviceConnectListener.GetTVFunctionListener() {
            @Override
            public void onFunction(String result) {
                System.out.println("s ================getTVFunction   " + result);
                if (!result.contains("AsyncFamilyAlbum")) {
                    showIsFamilyPhotoEnableDialog();
                } else {
                    //直接进入家庭相册
                    Intent familyAlbumIntent = new Intent(getActivity(), SyncFamilyAlbumActivity.class);
                    startActivity(familyAlbumIntent);
                }
                mLlSyncFamilyAlbum.setEnabled(true);
            }

            @Override
            public void onFunctionError(Exception e) {
                mLlSyncFamilyAlbum.setEnabled(true);
                ToastUtils.showGlobalShort("连接失败");

            }
        });

    }


    //设置私有功能按钮的透明度，透明度为0.3时同时禁用这些按钮
    private void setObbetiaPrivateAlpha(float f) {
        mImgAIGameIcon.setAlpha(f);
        mTxtAiGameTitle.setAlpha(f);

        mImgFamilyIcon.setAlpha(f);
        mTxtFamilyTitle.setAlpha(f);
        mImgFamilyObbetiaLogo.setAlpha(f);
        mImgAiGameLogo.setAlpha(f);

        mImgNfcCastIcon.setAlpha(f);
        mTxtNfcCastTitle.setAlpha(f);
        mImgNfcCastLogo.setAlpha(f);

        // The disable test is an exact float comparison with 0.3f, so any other value, such as
        // 0.5f, enables all three tiles.
        if (f == 0.3f) {
            mLlSyncFamilyAlbum.setEnabled(false);
            mLlTVAiGame.setEnabled(false);
            mLiNfcCast.setEnabled(false);
        } else {
            mLlSyncFamilyAlbum.setEnabled(true);
            mLlTVAiGame.setEnabled(true);
            mLiNfcCast.setEnabled(true);
        }
    }

    /**
     * Switches between the device list and the empty-state container according to the number of
     * rows; it does nothing before the adapter exists.
     */
    private void setNoDeviceListTip() {

        if (mDeviceInfoListAdapter != null) {
            if (mDeviceInfoListAdapter.getData().size() <= 0) {
                //显示无设备提示
                mRvDeviceList.setVisibility(View.GONE);
                mLlNoDeviceListContainer.setVisibility(View.VISIBLE);
                // The low-battery toast is tied to the empty-list state, so it can repeat on each
                // search callback while no device is found and the level is 10 or below.
                if (mElectricQuantity <= 10) {
                    ToastUtils.showGlobalShort("电量过低，请尽快充电哦！");
                }
            } else {
                mRvDeviceList.setVisibility(View.VISIBLE);
                mLlNoDeviceListContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes any remote control session and moves the selection first. When b is true and the
     * position is inside the list, the device at that index becomes the controller's connected
     * device, and the connection callback then updates the labels. A position outside the list
     * still moves the selection but connects nothing.
     */
    private void setRemoteService(int position, boolean b) {
        Log.i(TAG, "****************setRemoteService ---position = " + position);
        mDeviceControllerManager.closeRemoteControl();
        mDeviceInfoListAdapter.setSelectItem(position);
        if (b) {
            List<DeviceInfoBean> deviceInfoList = mDeviceInfoListAdapter.getData();
            if (deviceInfoList.size() > 0 && position < deviceInfoList.size()) {
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    if (i == position) {
                        DeviceInfo deviceInfo = deviceInfoList.get(i).getDeviceInfo();
                        mDeviceControllerManager.setConnectDevice(deviceInfo);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Stops whichever mirroring path is active: the multicast session when the multicast manager
     * reports one, otherwise the DLNA socket screen capture.
     */
    private void closeMirror() {
        if (MultiCastManager.getInstance().getIsMultiCast()) {
            MultiCastManager.getInstance().stopConnectDevice();
        } else {
            DLNASocketManager.getInstance().stopScreenCapture(getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the battery receiver added in onCreateView, so it does not stay registered
        // after the fragment is destroyed.
        super.onDestroy();

        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(mBatInfoReceiver);
        }

    }

    @SuppressLint("WrongConstant")
    private void checkPermission() {
    }
}
