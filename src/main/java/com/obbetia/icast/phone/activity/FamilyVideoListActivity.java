/*
 * Shows the family videos stored on this phone in a three-column grid, and imports new ones from
 * the connected TV. A video counts as a family video when its library path contains "family_video"
 * and the file exists and is not empty. Tapping import checks for Wi‑Fi and a connected device,
 * then asks the TV for its app list. If the required app is there, it sends a remote command and
 * calls syncFamilyVideoData, which hashes the local videos, sends the hashes over the socket
 * manager and handles each received file. On completion, initVideoData rebuilds the shared
 * videoDatas list that the adapter also displays.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.bean.VideoData;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.FamilyVideoListAdapter;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.socket.FamilyPhotoSocketManager;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.socket.model.FamilyPhotoMd5;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.MD5Util;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.view.PictureItemDecoration;
import com.umeng.analytics.MobclickAgent;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The loading dialog and the cancel-confirm dialog are fields because several socket callbacks and
 * click handlers dismiss them. Each import replaces them with fresh instances.
 */
public class FamilyVideoListActivity extends BaseActivity {
    public static final String TAG = "FamilyVideoListActivity";
    public TextView mTxtTitle;
    public FamilyPhotoSocketManager mFamilyPhotoSocketManager;
    public Dialog cancelConfirmDialog;
    public Dialog dialog;
    /**
     * Holds the path of the most recently received video. It is written by the import callback and
     * is not read in this class.
     */
    public String currentFileName = "";
    public RecyclerView recyclerView;
    public TextView mTxtInput;
    public FamilyVideoListAdapter videoListAdapter;
    /**
     * This one list instance is shared with the adapter and with the import's hash comparison.
     * Methods clear and refill it in place rather than replacing it.
     */
    public ArrayList<VideoData> videoDatas = new ArrayList<>();
    /**
     * Set to true when the TV reports completion. A disconnect error that arrives after that point
     * does not delete files or show a failure.
     */
    public boolean isCompleteImport = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_video_list);
        mFamilyPhotoSocketManager = FamilyPhotoSocketManager.getInstance();
        mTxtTitle = findViewById(R.id.txt_title_family_video_list_activity);
        findViewById(R.id.img_return_family_video_list_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initRecyclerview();
        mTxtInput = findViewById(R.id.txt_input_family_video_list_activity);
        mTxtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled while the checks and the app-list request are in
                // flight, which blocks repeated imports. Every branch below re-enables it.
                mTxtInput.setEnabled(false);
                showImportLoadingDialog();
                // Importing needs a network whose type string is exactly "wifi". Any other type,
                // including mobile data, falls through to the not-on-local-network toast.
                if (NetworkUtil.isNetworkConnected(FamilyVideoListActivity.this) && NetworkUtil.getNetworkTypeStr(FamilyVideoListActivity.this).equals("wifi")) {
                    // With no connected device, the loading dialog just shown is closed and the
                    // device picker opens instead. No import starts.
                    if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        mTxtInput.setEnabled(true);
                        DeviceListDialogHelper helper = new DeviceListDialogHelper();
                        helper.showDeviceListDialog(FamilyVideoListActivity.this);
                    } else {
                        DeviceControllerManager.getInstance().getAppList(new IDeviceConnectListener.GetAppListListener() {
                            @Override
                            public void onAppListResult(String appList) {
                                mTxtInput.setEnabled(true);
                                System.out.println("onAppListResult================= " + appList);
                                // Support is decided by a plain substring match of one package
                                // name against the returned app-list string. In that case the
                                // loading dialog stays open, and the import callbacks dismiss it
                                // later.
                                if (appList.contains("com.tianci.family.photograph")) {
                                    // The command string is looked up by key and sent to the TV
                                    // before syncing starts.
                                    String path = KeyData.getKey("FamilyPhotoServer", "FamilyPhotoServer");
                                    DeviceControllerManager.getInstance().sendRemoteControl(path);
                                    MobclickAgent.onEvent(IcastApplication.sApp, "import_family_video");
                                    syncFamilyVideoData();
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    ToastUtils.showGlobalShort("此电视不支持该功能");
                                }

                            }

                            @Override
                            public void onAppListResultError(Exception e) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                mTxtInput.setEnabled(true);
                                ToastUtils.showGlobalShort("未能判断电视端是否安装全家福应用");
                            }
                        });

                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mTxtInput.setEnabled(true);
                    ToastUtils.showGlobalShort("未连接局域网");
                }
            }
        });
    }

    /**
     * Resets the completion flag so that error handling applies to this new import. It then
     * rebuilds videoDatas with the same path, existence and non-empty filter as initVideoData.
     */
    private void syncFamilyVideoData() {
        isCompleteImport = false;
        videoDatas.clear();
        DeviceControllerManager.getInstance().getVideoRes(this, new BrowseCallback.VideoBrowseCallback() {
            @Override
            public void onResult(List<VideoData> data) {
                if (data == null) {
                    return;
                }
                for (int i = 0; i < data.size(); i++) {
                    VideoData videoData = data.get(i);
                    String path = videoData.url;
                    if (path.contains("family_video")) {
                        File file = new File(path);
                        if (file.exists() && file.length() > 0) {
                            videoDatas.add(videoData);
                        }
                    }
                }
                // Hashing whole videos takes long, so it runs off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                // fileNames is sent empty. Only the MD5 list, in videoDatas order, carries
                // information about the local videos.
                ArrayList<String> fileNames = new ArrayList<>();
                List<String> familyAlbumMd5s = new ArrayList<>();
                if (videoDatas != null) {

                    for (VideoData videoData : videoDatas) {
                        String path = videoData.url;
                        System.out.println("familyAlbumMd5s VideoData url===================== " + path);
                        familyAlbumMd5s.add(MD5Util.getFileMD5(new File(path)));
                    }
                }
                FamilyPhotoMd5 familyPhotoMd5 = new FamilyPhotoMd5(fileNames, familyAlbumMd5s);
                String md5Json = new Gson().toJson(familyPhotoMd5);
                // The hashes go to the shared RemoteHost.host. The data callback is registered
                // after this send, on the same background thread.
                mFamilyPhotoSocketManager.sendImageFile(RemoteHost.host, md5Json, false);

                mFamilyPhotoSocketManager.setFamilyPhotoDataCallback(new FamilyPhotoSocketManager.FamilyPhotoDataCallback() {
                    @Override
                    public void onFamilyVideoPathCallback(String videoPath) {
                        setDialogText();
                        currentFileName = videoPath;
                        File f = new File(videoPath);
                        // Every local video is re-hashed for each received file. With 10 local
                        // videos and 3 received, that is 3 new hashes plus 30 old ones.
                        String newMd5 = MD5Util.getFileMD5(f);
                        for (int i = 0; i < videoDatas.size(); i++) {
                            VideoData videoData = videoDatas.get(i);
                            File oldFile = new File(videoData.url);
                            String oldMd5 = MD5Util.getFileMD5(oldFile);
                            /*删除文件*/
                            Log.d(TAG, "delete file oldMd5: " + oldMd5 + "  newMd5: " + newMd5);
                            // Any local file whose content hash equals the received file's hash is
                            // deleted, so the same recording is not kept twice. A file whose hash
                            // came back null is never deleted.
                            if (oldMd5 != null) {
                                if (oldMd5.equals(newMd5)) {
                                    Log.d(TAG, "delete vedio file:" + new File(videoDatas.get(i).url));
                                    new File(videoDatas.get(i).url).delete();
                                }

                            }
                        }
                        // The file is added to MediaStore and announced to the media scanner only
                        // if it exists and is non-empty. It is then found by later getVideoRes
                        // queries.
                        if (new File(videoPath).exists() && new File(videoPath).length() > 0) {
                            //将视频设置插入到媒体库中
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Video.Media.DATA, videoPath);
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                            //通知媒体更新
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
                        }
                    }

                    @Override
                    public void onFamilyPhotoPathCallback(String filePath) {

                    }

                    @Override
                    public void onSyncFamilyPhotoConnectSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setDialogText();
                            }
                        });
                    }

                    @Override
                    public void onFamilyPhotoDataComplete(int addCount) {
                        // The flag is set before switching to the UI thread. That way an error
                        // arriving in the meantime is already ignored.
                        isCompleteImport = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Handler handler = new Handler();
                                // The 300 ms delay runs before the dialogs close and the list
                                // reloads. The toast then reports addCount: 0 gives the
                                // nothing-to-import message, and 4 gives a message saying 4 videos
                                // were loaded.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        if (cancelConfirmDialog != null) {
                                            cancelConfirmDialog.dismiss();
                                        }
                                        initVideoData();
                                        if (addCount == 0) {
                                            ToastUtils.showGlobalShort("没有可导入的全家福录像");
                                        } else {
                                            ToastUtils.showGlobalShort("全家福录像已加载" + addCount + "个");
                                        }
                                    }
                                }, 300);

                            }
                        });

                    }

                    @Override
                    public void onFamilyPhotoDataError(String error, String filePath) {
                        Log.d(TAG, "onFamilyPhotoDataError  delete file name is " + filePath);
                        if (!isCompleteImport) {
                            if (filePath != null && filePath.length() > 0) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    boolean delete = file.delete();
                                    Log.d(TAG, "onFamilyPhotoDataError  delete file is " + delete);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This dialog is the one created by showImportLoadingDialog
                                    // for the current import.
                                    dialog.dismiss();
                                    if (cancelConfirmDialog != null) {
                                        cancelConfirmDialog.dismiss();
                                    }
                                    Log.d(TAG, "onFamilyPhotoDataError : " + error);
                                    ToastUtils.showGlobalShort("连接断开");
                                }
                            });
                        }


                    }

                    @Override
                    public void isInstallFamilyPhotoApp(boolean isInstallFamilyPhotoApp) {
                        Log.d("isInstallFamilyPhotoApp", "is install family photo : " + isInstallFamilyPhotoApp);
                    }
                });
                    }
                }).start();

            }

        });

    }

    public void setDialogText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void cancelDialog() {
        // Posts a one-shot task that closes both dialogs, if present, after 10 × 60 × 1000 =
        // 600000 ms, which is ten minutes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (cancelConfirmDialog != null) {
                    cancelConfirmDialog.dismiss();
                }

            }
        }, 10 * 60 * 1000);
    }

    public void initRecyclerview() {
        recyclerView = findViewById(R.id.recyclerview_family_video_list_activity);
        // The adapter receives the same videoDatas instance that the import and initVideoData
        // modify.
        videoListAdapter = new FamilyVideoListAdapter(this, videoDatas);
        videoListAdapter.setOnItemClick(new FamilyVideoListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check guards against a position left over from before the list was
                // cleared or shrunk.
                if (videoDatas.size() > 0 && position < videoDatas.size()) {
                    VideoData videoData = videoDatas.get(position);
                    MobclickAgent.onEvent(IcastApplication.sApp, "family_video_detail");
                    Intent intent = new Intent(FamilyVideoListActivity.this, FamilyVideoListDetailActivity.class);
                    // VideoData travels as an extra under the key "VideoData".
                    // FamilyVideoListDetailActivity reads it back with getParcelableExtra using
                    // that same key.
                    intent.putExtra("VideoData", videoData);
                    startActivity(intent);
                }
            }
        });
        // The column count 3 is passed to both the layout manager and the item decoration, so the
        // spacing calculation matches the grid. Spacing is 3 dp in both directions.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        PictureItemDecoration itemDecoration = new PictureItemDecoration(3, UtilClass.dip2px(this, 3), UtilClass.dip2px(this, 3));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoListAdapter);
    }

    private void initVideoData() {
        // The list is cleared right away, before getVideoRes returns, so it is briefly empty until
        // onResult refills it.
        videoDatas.clear();
        DeviceControllerManager.getInstance().getVideoRes(this, new BrowseCallback.VideoBrowseCallback() {
            @Override
            public void onResult(List<VideoData> data) {
                if (data == null) {
                    return;
                }
                for (int i = 0; i < data.size(); i++) {
                    VideoData videoData = data.get(i);
                    String path = videoData.url;
                    if (path.contains("family_video")) {
                        File file = new File(path);
                        if (file.exists() && file.length() > 0) {
                            videoDatas.add(videoData);
                        }
                    }
                }
                if (videoDatas != null) {
                    // The title shows the count in parentheses. With 5 matching videos, it ends in
                    // "（5)".
                    mTxtTitle.setText("全家福录像导入（" + videoDatas.size() + ")");
                }
                if (videoListAdapter != null) {
                    // setData receives the same list instance the adapter already holds.
                    videoListAdapter.setData(videoDatas);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialog != null) {
            if (!dialog.isShowing()) {
                initVideoData();
            }
        } else {
            initVideoData();
        }
    }

    private void showImportLoadingDialog() {
        dialog = new Dialog(this, R.style.Dialog);
        // The dialog cannot be closed with back or an outside tap. It closes only through the
        // cancel flow or the import callbacks.
        dialog.setCancelable(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_import_loading, null);
        dialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The width is the screen width in pixels minus the pixel value of 174 dp. The height is
        // the pixel value of 129 dp. showConfirmCancelDialog uses the same sizing.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 174);
        layoutParams.height = UtilClass.dip2px(this, 129);
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        ImageView imageView = contentView.findViewById(R.id.img_import_loading_dialog);
        TextView title = contentView.findViewById(R.id.title_import_loading_dialog);
        title.setText("全家福录像正在导入...");
        TextView txtCancel = contentView.findViewById(R.id.txt_cancel_import_loading_dialog);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmCancelDialog();
            }
        });
        // The spinner turns 0–360° about its own centre, once per 1000 ms. The linear interpolator
        // keeps the speed constant, and with infinite RESTART repeats it spins until the dialog is
        // gone.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);
    }

    private void showConfirmCancelDialog() {
        cancelConfirmDialog = new Dialog(this, R.style.Dialog);
        View cancelConfirmRoot = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_cancel, null);
        cancelConfirmDialog.setContentView(cancelConfirmRoot);
        ViewGroup.LayoutParams layoutParams = cancelConfirmRoot.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 174);
        layoutParams.height = UtilClass.dip2px(this, 129);
        cancelConfirmRoot.setLayoutParams(layoutParams);
        cancelConfirmDialog.getWindow().setGravity(Gravity.CENTER);
        cancelConfirmDialog.show();
        TextView txtOk = cancelConfirmRoot.findViewById(R.id.txt_ok_confirm_cancel_dialog);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming releases the socket manager and closes both dialogs. The import flag
                // is not changed here.
                mFamilyPhotoSocketManager.release();
                if (dialog != null) {
                    dialog.dismiss();
                }
                cancelConfirmDialog.dismiss();
            }
        });
    }


}
