/*
 * Shows the phone's "family_photos" images in a three-column grid and imports family photos from
 * the connected TV over a socket. Tapping the import button checks for Wi-Fi and a connected
 * device. It then queries the device's app list, sends a key to the device and calls
 * syncFamilyPictureData, which sends the MD5 of every local photo as JSON. For each received file,
 * socket callbacks delete local copies with the same hash and register the new file with the media
 * store. On completion they reload the list and report the count. The adapter, the loading dialog
 * and the isCompleteImport flag are shared by these callbacks, onResume and the dialog buttons.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.ImageData;
import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.FamilyPictureListAdapter;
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
import java.util.Map;

public class FamilyPictureListActivity extends BaseActivity {
    public static final String TAG = "FamilyPictureList";
    public RecyclerView recyclerView;
    public FamilyPictureListAdapter pictureListAdapter;
    public TextView mTxtInput;
    public TextView mTxtTitle;
    public Dialog dialog;
    public FamilyPhotoSocketManager mFamilyPhotoSocketManager;
    /**
     * Set to the path of the most recent file received during an import.
     */
    public String currentFileName = "";
    /**
     * The same list object is handed to the adapter at construction and on each setData. Every
     * reload clears and refills it in place rather than replacing it.
     */
    public ArrayList<ImageData> imageDatas = new ArrayList<>();
    /**
     * Created anew each time the user asks to cancel; the completion and error callbacks close it
     * if it exists.
     */
    public Dialog cancelConfirmDialog;
    /**
     * Reset at the start of each sync and set on completion; once true, later error callbacks are
     * ignored.
     */
    public boolean isCompleteImport = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_family_picture_list);
        mFamilyPhotoSocketManager = FamilyPhotoSocketManager.getInstance();
        findViewById(R.id.img_return_family_picture_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTxtTitle = findViewById(R.id.txt_title_family_picture_list_activity);
        initRecyclerview();
        mTxtInput = findViewById(R.id.txt_input_family_picture_list_activity);
        mTxtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the device's app list is queried so repeated taps start no second
                // query; every branch below re-enables it.
                mTxtInput.setEnabled(false);
                showImportLoadingDialog();
                // Both a connection and a network type string of exactly "wifi" are required; any
                // other network closes the loading dialog and shows a toast.
                if (NetworkUtil.isNetworkConnected(FamilyPictureListActivity.this) && NetworkUtil.getNetworkTypeStr(FamilyPictureListActivity.this).equals("wifi")) {
                    // With no connected device, the loading dialog is closed and the device picker
                    // is shown instead of importing.
                    if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                        if (dialog != null) dialog.dismiss();
                        mTxtInput.setEnabled(true);
                        new DeviceListDialogHelper().showDeviceListDialog(FamilyPictureListActivity.this);
                    } else {
                        DeviceControllerManager.getInstance().getAppList(new IDeviceConnectListener.GetAppListListener() {
                            @Override
                            public void onAppListResult(String s) {
                                mTxtInput.setEnabled(true);
                                System.out.println("onAppListResult================= " + s);
                                // The app list arrives as one string and is checked only by
                                // substring match against the package name.
                                if (s.contains("com.tianci.family.photograph")) {
                                    // A key looked up through KeyData is sent as a remote-control
                                    // command before the sync request goes out.
                                    String familyPhotoServer = KeyData.getKey("FamilyPhotoServer", "FamilyPhotoServer");
                                    DeviceControllerManager.getInstance().sendRemoteControl(familyPhotoServer);
                                    MobclickAgent.onEvent(IcastApplication.sApp, "import_family_picture");
                                    syncFamilyPictureData();
                                } else {
                                    if (dialog != null) dialog.dismiss();
                                    ToastUtils.showGlobalShort("此电视不支持该功能");
                                }

                            }

                            @Override
                            public void onAppListResultError(Exception e) {
                                mTxtInput.setEnabled(true);
                                if (dialog != null) dialog.dismiss();
                                ToastUtils.showGlobalShort("未能判断电视端是否安装全家福应用");
                            }
                        });
                    }
                } else {
                    if (dialog != null) dialog.dismiss();
                    mTxtInput.setEnabled(true);
                    ToastUtils.showGlobalShort("未连接局域网");
                }
            }
        });
    }

    //同步全家福照片数据
    private void syncFamilyPictureData() {
        isCompleteImport = false;
        imageDatas.clear();
        // The "family_photos" entry is cast to a list of ImageData; a missing entry is treated as
        // an empty list, so the sync then sends no hashes.
        Map<String, ?> dataMap = DeviceControllerManager.getInstance().getPictrueRes(this);
        ArrayList<ImageData> data = (ArrayList<ImageData>) dataMap.get("family_photos");
        if (data == null) {
            data = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            File file = new File(data.get(i).data);
            // Only files that exist and are non-empty are kept, so stale or zero-length index
            // entries are neither hashed nor shown.
            if (file.exists() && file.length() > 0) {
                imageDatas.add(data.get(i));
            }
        }
        // One MD5 is computed per kept photo, in list order, and the video list is sent empty.
        List<String> postPhotoList = new ArrayList<>();
        ArrayList<String> postVideoList = new ArrayList<>();
        if (imageDatas != null) {
            for (ImageData photoSrc : imageDatas) {
                String photoPath = photoSrc.data;
                String md5 = MD5Util.getFileMD5(new File(photoPath));
                postPhotoList.add(md5);
            }
        }
        FamilyPhotoMd5 familyPhotoMd5 = new FamilyPhotoMd5(postPhotoList, postVideoList);
        String input = new Gson().toJson(familyPhotoMd5);

        mFamilyPhotoSocketManager.sendImageFile(RemoteHost.host, input, true);
        // UI updates inside these callbacks are posted with runOnUiThread rather than done
        // directly.
        mFamilyPhotoSocketManager.setFamilyPhotoDataCallback(new FamilyPhotoSocketManager.FamilyPhotoDataCallback() {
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
            public void onFamilyPhotoPathCallback(String filePath) {
                setDialogText();
                currentFileName = filePath;
                // The received file is hashed once, and every listed photo is re-hashed from disk
                // on each call. With 10 listed photos and 5 received files, that is 5 + 50 hash
                // computations. A listed photo whose hash matches is deleted, so only the received
                // copy remains.
                String localPhoto = MD5Util.getFileMD5(new File(filePath));
                for (int i = 0; i < (imageDatas != null ? imageDatas.size() : 0); i++) {
                    String remotePhoto = MD5Util.getFileMD5(new File(imageDatas.get(i).data));
                    if (null != localPhoto && localPhoto.equals(remotePhoto)) {
                        Log.d(TAG, "delete photo file:" + imageDatas.get(i).data);
                        new File(imageDatas.get(i).data).delete();
                    }
                }
                if (new File(filePath).exists()) {
                    long fileSize = new File(filePath).length();
                }
                // Inserting the path into MediaStore and broadcasting a scan request makes the new
                // file visible to media queries. The next reload can then list it.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setData(uri);
                sendBroadcast(intent);
            }

            @Override
            public void onFamilyVideoPathCallback(String filePath) {

            }

            @Override
            public void onFamilyPhotoDataComplete(int number) {
                // Set before anything is posted, so an error reported after completion no longer
                // deletes a file or shows the disconnect toast.
                isCompleteImport = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a 300 ms delay, the dialogs are closed and the list is rebuilt
                        // with the same exists-and-non-empty filter used elsewhere.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (cancelConfirmDialog != null) {
                                    cancelConfirmDialog.dismiss();
                                }
                                Map<String, ?> dataMap = DeviceControllerManager.getInstance().getPictrueRes(FamilyPictureListActivity.this);
                                ArrayList<ImageData> data = (ArrayList<ImageData>) dataMap.get("family_photos");
                                if (data == null) {
                                    data = new ArrayList<>();
                                }
                                imageDatas.clear();
                                for (int i = 0; i < data.size(); i++) {
                                    File file = new File(data.get(i).data);
                                    if (file.exists() && file.length() > 0) {
                                        imageDatas.add(data.get(i));
                                    }
                                }
                                if (pictureListAdapter != null) {
                                    pictureListAdapter.setData(imageDatas);
                                }
                                if (pictureListAdapter != null) {
                                    // The title shows the adapter's item count after the reload.
                                    mTxtTitle.setText("全家福照片导入（" + pictureListAdapter.getData().size() + ")");
                                }
                                System.out.println("onFamilyPhotoDataComplete number = " + number);
                                // The count comes from the callback, not the reloaded list. Zero
                                // shows a "nothing to import" toast, and any other value is shown
                                // as the number imported.
                                if (number == 0) {
                                    ToastUtils.showGlobalShort("没有可导入的全家福照片");
                                } else {
                                    ToastUtils.showGlobalShort("全家福照片已导入" + number + "张");
                                }

                            }
                        }, 300);
                    }
                });
            }

            @Override
            public void onFamilyPhotoDataError(String error, String filePath) {
                // Before completion, the file named in the error (if any) is deleted. Both dialogs
                // are then closed and a disconnect toast is shown.
                if (!isCompleteImport) {
                    if (filePath != null && filePath.length() > 0) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            Log.d(TAG, "onFamilyPhotoDataError file.delete(): " + file.delete());
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
            public void isInstallFamilyPhotoApp(boolean isInstallApp) {
                Log.d("isInstallFamilyPhotoApp", "is install family photo : " + isInstallApp);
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

    public void initRecyclerview() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_family_picture_list_activity);
        pictureListAdapter = new FamilyPictureListAdapter(this, imageDatas);
        pictureListAdapter.setOnItemClick(new FamilyPictureListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View v, int pos) {
                // The position is checked against the current list, because the list can be
                // rebuilt between layout and click.
                if (imageDatas.size() > 0 && pos < imageDatas.size()) {
                    String path = imageDatas.get(pos).data;
                    MobclickAgent.onEvent(IcastApplication.sApp, "family_picture_detail");
                    Intent intent = new Intent(FamilyPictureListActivity.this, FamilyPictureListDetailActivity.class);
                    // ImageData is passed as a Parcelable under the key "ImageData", which the
                    // detail screen reads back.
                    intent.putExtra("ImageData", (Parcelable) imageDatas.get(pos));
                    startActivity(intent);
                }
            }
        });
        // Three columns, with a decoration told the same column count and 3 dp for both spacing
        // values.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        PictureItemDecoration decoration = new PictureItemDecoration(3, UtilClass.dip2px(this, 3), UtilClass.dip2px(this, 3));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(pictureListAdapter);
    }

    /**
     * Rebuilds the list from the media index, keeping only existing, non-empty files. The result
     * is pushed to the adapter and the count is shown in the title.
     */
    private void initPictureData() {
        Map<String, ?> dataMap = DeviceControllerManager.getInstance().getPictrueRes(this);
        ArrayList<ImageData> data = (ArrayList<ImageData>) dataMap.get("family_photos");
        if (data == null) {
            data = new ArrayList<>();
        }
        imageDatas.clear();
        for (int i = 0; i < data.size(); i++) {
            File file = new File(data.get(i).data);
            if (file.exists() && file.length() > 0) {
                imageDatas.add(data.get(i));
            }
        }
        if (pictureListAdapter != null) {
            pictureListAdapter.setData(imageDatas);
        }
        if (imageDatas != null) {
            mTxtTitle.setText("全家福照片导入（" + imageDatas.size() + ")");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, except while the import dialog is showing.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                initPictureData();
            }
        } else {
            initPictureData();
        }
    }


    private void showImportLoadingDialog() {
        // A new dialog replaces the field on each call. It cannot be cancelled by back or outside
        // taps, so only the Cancel flow or the import callbacks close it.
        dialog = new Dialog(this, R.style.Dialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_import_loading, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Width is the screen width minus 174 dp and height is 129 dp. On a 1080 px screen at
        // density 3, that is about 558 px by 387 px.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 174);
        layoutParams.height = UtilClass.dip2px(this, 129);
        view.setLayoutParams(layoutParams);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
        ImageView imgLoading = (ImageView) view.findViewById(R.id.img_import_loading_dialog);
        TextView txtTitle = (TextView) view.findViewById(R.id.title_import_loading_dialog);
        TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel_import_loading_dialog);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmCancelDialog();
            }
        });
        // Spins the loading icon about its centre once per second, repeating indefinitely at
        // constant speed.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);//设置动画持续周期
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setInterpolator(new LinearInterpolator());

        imgLoading.startAnimation(rotate);
    }

    private void showConfirmCancelDialog() {
        cancelConfirmDialog = new Dialog(this, R.style.Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_cancel, null);
        cancelConfirmDialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 174);
        layoutParams.height = UtilClass.dip2px(this, 129);
        view.setLayoutParams(layoutParams);
        Window window = cancelConfirmDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        cancelConfirmDialog.show();
        TextView btnOk = (TextView) view.findViewById(R.id.txt_ok_confirm_cancel_dialog);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming releases the socket manager first, then closes the loading dialog and
                // this confirmation dialog.
                mFamilyPhotoSocketManager.release();
                if (dialog != null) {
                    dialog.dismiss();
                }
                cancelConfirmDialog.dismiss();
            }
        });
    }

    public void cancelDialog() {
        // Dismisses the loading dialog, if any, after 10 × 60 × 1000 = 600000 ms, i.e. ten
        // minutes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, 10 * 60 * 1000);
    }
}
