/*
 * Shows and imports "family album" media for a phone paired with a TV. On resume it lists the
 * local family photos or videos that exist and are non-empty, and shows up to three square
 * thumbnails, or an import button when there are none. Tapping import runs these checks in order:
 * Wi-Fi, a connected device, and whether the device's app list contains the family-photo package.
 * It then sends MD5 hashes of the local files through the shared FamilyPhotoSocketManager and
 * handles its callbacks. Each received file replaces any local file with the same hash, is
 * registered with MediaStore and ends with a refresh and a count toast. isPictureInput picks the
 * mode for every step, and isCompleteImport stops late errors from undoing a finished import.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelvalix.mirror.dlna.bean.ImageData;
import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.bean.VideoData;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.socket.FamilyPhotoSocketManager;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.socket.model.FamilyPhotoMd5;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.MD5Util;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the import button, the "more" texts, both containers and
 * the two mode buttons, so one onClick switch handles all of them.
 */
public class SyncFamilyAlbumActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "SyncFamilyAlbumActivity";
    public LinearLayout mllPictureContainer, mllVideoContainer;
    public TextView mTxtVideoMore, mTxtPictureMore, mBtnImportPic, mBtnImportVideo;
    public RoundedImageView mImgPicture1, mImgPicture2, mImgPicture3, mImgVideo1, mImgVideo2, mImgVideo3;
    /**
     * Set by initFamilyAlbumPath to DCIM/Camera/family_photos, which is created if missing;
     * familyVideoFile is the same for family_video.
     */
    public File familyPhotoFile;
    public File familyVideoFile;
    public ImageView mImgInput; // 导入按钮
    /**
     * Singleton taken in onCreate. Both sync flows send through it and replace its data callback,
     * and the cancel-confirm button releases it.
     */
    public FamilyPhotoSocketManager mFamilyPhotoSocketManager;
    /**
     * Overwritten with the path of each file received from the device during an import.
     */
    public String currentFileName = ""; // 当前的文件名
    /**
     * Both stay null until their show method first runs. Each show call builds a new Dialog and
     * replaces the field, so only the latest one can be dismissed through it.
     */
    public Dialog dialog, cancelConfirmDialog;// 用作加载进度条的dialog
    /**
     * Besides picking which sync runs, this decides which thumbnail row initFamilyData fills and
     * which title the loading dialog shows.
     */
    public boolean isPictureInput = true; // true为导入图片，false为导入视频
    /**
     * Reset to false when a sync starts and set true by the completion callback. The error
     * callbacks check it, so a disconnect after completion neither deletes a file nor shows the
     * disconnect toast.
     */
    public boolean isCompleteImport = false; // 是否已完成导入

    /**
     * Builds both album directories under the public DCIM folder and creates them when absent;
     * called once from onCreate after the views are set up.
     */
    private void initFamilyAlbumPath() {

        // For example, if DCIM resolves to /storage/emulated/0/DCIM, the photo path becomes
        // /storage/emulated/0/DCIM/Camera/family_photos.
        String familyPhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/Camera/family_photos";
        String familyVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/Camera/family_video";


        // 创建家庭相册的照片文件夹
        familyPhotoFile = new File(familyPhotoPath);
        if (!familyPhotoFile.exists()) {
            // mkdirs also creates the Camera parent if it does not exist yet.
            familyPhotoFile.mkdirs();
        }
        familyVideoFile = new File(familyVideoPath);
        if (!familyVideoFile.exists())
            familyVideoFile.mkdirs();
    }

    /**
     * Refreshes the thumbnail area for the current mode. Picture mode works synchronously from the
     * picture resource map, while video mode fills the row later inside the browse callback.
     * Called from onResume, from the mode buttons and after each import ends.
     */
    private void initFamilyData() {

        if (isPictureInput) {

            mllVideoContainer.setVisibility(View.GONE);
            ArrayList<ImageData> imageDatas = new ArrayList<>();
            // Takes the "family_photos" entry of the picture resource map; a missing entry is
            // treated as an empty list, so the loop below simply adds nothing.
            ArrayList<ImageData> imageLists = (ArrayList<ImageData>) DeviceControllerManager.getInstance().getPictrueRes(this).get("family_photos");
            if (imageLists == null)
                imageLists = new ArrayList<>();
            for (int i = 0; i < imageLists.size(); i++) {
                // 判断图片的文件是否已损坏
                File file = new File(imageLists.get(i).data);
                // Files that are gone or zero bytes are left out, so a broken entry never gets a
                // thumbnail or counts toward the layout choice below.
                if (file.exists() && file.length() > 0)
                    imageDatas.add(imageLists.get(i));
            }

            // The branch depends on how many valid files remain. With 5 valid photos the last
            // branch runs and shows the first three, while the "more" text links to the full list.
            if (imageDatas.size() == 0) {
                // 隐藏图片布局，显示导入按钮布局
                mllPictureContainer.setVisibility(View.GONE);
                mImgInput.setVisibility(View.VISIBLE);
            } else if (imageDatas.size() == 1) {
                // 显示图片布局，隐藏导入按钮布局
                mllPictureContainer.setVisibility(View.VISIBLE);
                mImgInput.setVisibility(View.GONE);
                mImgPicture1.setVisibility(View.VISIBLE);
                mImgPicture2.setVisibility(View.GONE);
                mImgPicture3.setVisibility(View.GONE);
                // The "more" tile is shown whenever at least one thumbnail is shown, whatever the
                // count.
                mTxtPictureMore.setVisibility(View.VISIBLE);
                // 设置图片
                RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray).centerCrop(); // 设置加载中的默认图片
                Glide.with(this).load(imageDatas.get(0).data).apply(options).into(mImgPicture1);
            } else if (imageDatas.size() == 2) {
                // 显示图片布局，隐藏导入按钮布局
                mllPictureContainer.setVisibility(View.VISIBLE);
                mImgInput.setVisibility(View.GONE);
                mImgPicture1.setVisibility(View.VISIBLE);
                mImgPicture2.setVisibility(View.VISIBLE);
                mImgPicture3.setVisibility(View.GONE);
                mTxtPictureMore.setVisibility(View.VISIBLE);
                // 设置图片
                RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray).centerCrop(); // 设置加载中的默认图片
                Glide.with(this).load(imageDatas.get(0).data).apply(options).into(mImgPicture1);
                Glide.with(this).load(imageDatas.get(1).data).apply(options).into(mImgPicture2);
            } else if (imageDatas.size() >= 3) {
                // 显示图片布局，隐藏导入按钮布局
                mllPictureContainer.setVisibility(View.VISIBLE);
                mImgInput.setVisibility(View.GONE);
                mImgPicture1.setVisibility(View.VISIBLE);
                mImgPicture2.setVisibility(View.VISIBLE);
                mImgPicture3.setVisibility(View.VISIBLE);
                mTxtPictureMore.setVisibility(View.VISIBLE);
                // 设置图片
                RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray).centerCrop(); // 设置加载中的默认图片
                Glide.with(this).load(imageDatas.get(0).data).apply(options).into(mImgPicture1);
                Glide.with(this).load(imageDatas.get(1).data).apply(options).into(mImgPicture2);
                Glide.with(this).load(imageDatas.get(2).data).apply(options).into(mImgPicture3);
            }
        } else {
            // The picture row is hidden at once, but the video row and import button are only
            // updated once the browse callback delivers its list.
            mllPictureContainer.setVisibility(View.GONE);
            ArrayList<VideoData> videoDatas = new ArrayList<>();
            // Only files whose url contains "family_video" count as family videos. Each must also
            // exist with a non-zero length, the same check used for photos.
            DeviceControllerManager.getInstance().getVideoRes(this, new BrowseCallback.VideoBrowseCallback() {
                @Override
                public void onResult(List<VideoData> videoDataList) {
                    if (videoDataList == null)
                        return;
                    for (int i = 0; i < videoDataList.size(); i++) {
                        VideoData videoData = videoDataList.get(i);
                        if (videoData.url.contains("family_video")) {
                            // 判断视频的文件是否已损坏
                            File file = new File(videoData.url);
                            if (file.exists() && file.length() > 0)
                                videoDatas.add(videoData);
                        }
                    }

                    if (videoDatas != null) {
                        if (videoDatas.size() == 0) {
                            // 隐藏视频布局，显示导入按钮布局
                            mllVideoContainer.setVisibility(View.GONE);
                            mImgInput.setVisibility(View.VISIBLE);
                        } else if (videoDatas.size() == 1) {
                            // 显示视频布局，隐藏导入按钮布局
                            mllVideoContainer.setVisibility(View.VISIBLE);
                            mImgInput.setVisibility(View.GONE);
                            mImgVideo1.setVisibility(View.VISIBLE);
                            mImgVideo2.setVisibility(View.GONE);
                            mImgVideo3.setVisibility(View.GONE);
                            mTxtVideoMore.setVisibility(View.VISIBLE);
                            // 设置图片
                            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray).centerCrop(); // 设置加载中的默认图片
                            Glide.with(SyncFamilyAlbumActivity.this).load(videoDatas.get(0).url).apply(options).into(mImgVideo1);
                        } else if (videoDatas.size() == 2) {
                            // 显示视频布局，隐藏导入按钮布局
                            mllVideoContainer.setVisibility(View.VISIBLE);
                            mImgInput.setVisibility(View.GONE);
                            mImgVideo1.setVisibility(View.VISIBLE);
                            mImgVideo2.setVisibility(View.VISIBLE);
                            mImgVideo3.setVisibility(View.GONE);
                            mTxtVideoMore.setVisibility(View.VISIBLE);
                            // 设置图片
                            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray).centerCrop(); // 设置加载中的默认图片
                            Glide.with(SyncFamilyAlbumActivity.this).load(videoDatas.get(0).url).apply(options).into(mImgVideo1);
                            Glide.with(SyncFamilyAlbumActivity.this).load(videoDatas.get(1).url).apply(options).into(mImgVideo2);
                        } else if (videoDatas.size() >= 3) {
                            // 显示视频布局，隐藏导入按钮布局
                            mllVideoContainer.setVisibility(View.VISIBLE);
                            mImgInput.setVisibility(View.GONE);
                            mImgVideo1.setVisibility(View.VISIBLE);
                            mImgVideo2.setVisibility(View.VISIBLE);
                            mImgVideo3.setVisibility(View.VISIBLE);
                            mTxtVideoMore.setVisibility(View.VISIBLE);
                            // 设置图片
                            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray).centerCrop(); // 设置加载中的默认图片
                            Glide.with(SyncFamilyAlbumActivity.this).load(videoDatas.get(0).url).apply(options).into(mImgVideo1);
                            Glide.with(SyncFamilyAlbumActivity.this).load(videoDatas.get(1).url).apply(options).into(mImgVideo2);
                            Glide.with(SyncFamilyAlbumActivity.this).load(videoDatas.get(2).url).apply(options).into(mImgVideo3);
                        }
                    } else {
                        // 隐藏视频布局，显示导入按钮布局
                        mllVideoContainer.setVisibility(View.GONE);
                        mImgInput.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


    }

    /**
     * Finds the thumbnail widgets and sizes them into squares from the screen width; it must run
     * before initFamilyData, which sets their visibility.
     */
    private void initView() {


        mImgInput = findViewById(R.id.img_input_sync_family_album_activity);
        mImgInput.setOnClickListener(this);
        // 初始化显示图片布局
        mllPictureContainer = findViewById(R.id.ll_picture_container_family_album_activity);
        mllPictureContainer.setOnClickListener(this);
        // 计算每个控件的宽度和高度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        // 方形控件的宽度转换
        int pictureImagWidth = (screenWidth - UtilClass.dip2px(this, 96)) / 4;
        mTxtPictureMore = findViewById(R.id.txt_picture_more_family_album_activity);
        mTxtPictureMore.setOnClickListener(this);
        mTxtPictureMore.setLayoutParams(new LinearLayout.LayoutParams(pictureImagWidth, pictureImagWidth));
        mImgPicture1 = findViewById(R.id.img_picture_1_family_album_activity);
        mImgPicture2 = findViewById(R.id.img_picture_2_family_album_activity);
        mImgPicture3 = findViewById(R.id.img_picture_3_family_album_activity);

        // One LayoutParams instance with a 12dp right margin is shared by all six thumbnails. The
        // "more" tiles get their own params with no margin.
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(pictureImagWidth, pictureImagWidth);
        imgLayoutParams.rightMargin = UtilClass.dip2px(this, 12);
        mImgPicture3.setLayoutParams(imgLayoutParams);
        mImgPicture2.setLayoutParams(imgLayoutParams);
        mImgPicture1.setLayoutParams(imgLayoutParams);

        // 初始化显示视频布局
        mllVideoContainer = findViewById(R.id.ll_video_container_family_album_activity);
        mllVideoContainer.setOnClickListener(this);
        mTxtVideoMore = findViewById(R.id.txt_video_more_family_album_activity);
        mTxtVideoMore.setOnClickListener(this);
        mTxtVideoMore.setLayoutParams(new LinearLayout.LayoutParams(pictureImagWidth, pictureImagWidth));
        mImgVideo1 = findViewById(R.id.img_video_1_family_album_activity);
        mImgVideo2 = findViewById(R.id.img_video_2_family_album_activity);
        mImgVideo3 = findViewById(R.id.img_video_3_family_album_activity);

        mImgVideo1.setLayoutParams(imgLayoutParams);
        mImgVideo2.setLayoutParams(imgLayoutParams);
        mImgVideo3.setLayoutParams(imgLayoutParams);

    }


    /**
     * 初始化家庭相册
     */
    private void sendInitFamilyPhoto() {
        // 初始化家庭相册的key值
        String familyPhotoKey = KeyData.getKey("FamilyPhotoServer", "FamilyPhotoServer");
        // Builds the FamilyPhotoServer key with KeyData and sends it to the connected device as a
        // remote-control command; onCreate calls this once, and the import flow sends the same key
        // again before syncing.
        DeviceControllerManager.getInstance().sendRemoteControl(familyPhotoKey);
    }

    /**
     * 弹出确认取消放弃导入的弹窗
     */
    private void showConfirmCancelDialog() {
        // Shows the "give up import?" dialog on top of the loading dialog. Its OK button ends the
        // transfer by releasing the socket manager and closes both dialogs.
        cancelConfirmDialog = new Dialog(this, R.style.Dialog);
        View loadConfirmView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_cancel, null);
        cancelConfirmDialog.setContentView(loadConfirmView);
        // 设置dialog属性
        ViewGroup.LayoutParams layoutParams = loadConfirmView.getLayoutParams();
        // Width is the screen width minus 87dp on each side (87 * 2 = 174dp), and height is a
        // fixed 129dp; the loading dialog uses the same size.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 87 * 2);
        layoutParams.height = UtilClass.dip2px(this, 129);
        loadConfirmView.setLayoutParams(layoutParams);
        Window window = cancelConfirmDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        cancelConfirmDialog.show();

        // 处理确定按钮的点击事件
        TextView txtOk = loadConfirmView.findViewById(R.id.txt_ok_confirm_cancel_dialog);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Releasing the socket manager is what stops the import. Closing the dialogs alone
                // would leave the transfer running.
                mFamilyPhotoSocketManager.release(); // 断开和Scoket的连接
                if (dialog != null)
                    dialog.dismiss(); // 取消进度条的显示
                cancelConfirmDialog.dismiss(); // 取消确认取消按钮的显示界面

            }
        });
    }

    /**
     * 展示导入时的loadingDialog
     */
    private void showImportLoadingDialog() {
        // Builds the progress dialog that covers an import, with a mode-specific title, a spinning
        // image and a cancel link that opens the confirm dialog.
        dialog = new Dialog(this, R.style.Dialog);
        // Not cancelable, so Back cannot close it; the user leaves only through the cancel link,
        // or it closes when the sync callbacks or checks end.
        dialog.setCancelable(false);
        View loadView = LayoutInflater.from(this).inflate(R.layout.dialog_import_loading, null);
        dialog.setContentView(loadView);
        // 设置dialog属性
        ViewGroup.LayoutParams layoutParams = loadView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(this, 87 * 2);
        layoutParams.height = UtilClass.dip2px(this, 129);
        loadView.setLayoutParams(layoutParams);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();

        // 设置旋转动画
        ImageView imgImportLoading = loadView.findViewById(R.id.img_import_loading_dialog);

        // 设置标题的文字
        TextView txtTitle = loadView.findViewById(R.id.title_import_loading_dialog);
        // The title is chosen from isPictureInput when the dialog opens, so it matches the sync
        // that onClick starts next.
        if (isPictureInput) {
            txtTitle.setText("全家福照片正在导入...");
        } else {
            txtTitle.setText("全家福录像正在导入...");
        }

        // 处理取消按钮点击事件
        TextView txtCancel = loadView.findViewById(R.id.txt_cancel_import_loading_dialog);
        // The cancel link only asks for confirmation; nothing is stopped until OK is pressed in
        // showConfirmCancelDialog.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 弹出确认取消导入的弹窗
                showConfirmCancelDialog();

            }
        });

        // 处理等待弹窗的旋转动画
        // 创建旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The image turns a full 360 degrees around its own centre (pivot 0.5, 0.5) once every
        // 1000ms and restarts endlessly until the dialog is dismissed.
        rotateAnimation.setDuration(1000); // 设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE); // 设置动画为无限次重复
        rotateAnimation.setFillAfter(true); // 设置动画结束后保持状态
        rotateAnimation.setRepeatMode(Animation.RESTART); // 设置动画重复模式为循环
        // A linear interpolator keeps the speed constant, so the restarts at 360 degrees show no
        // pause.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imgImportLoading.startAnimation(rotateAnimation);


    }

    /**
     * 同步全家福照片数据
     */
    private void syncFamilyPictureData() {

        // Cleared first so the error callback of this run is handled again, even if an earlier
        // import finished.
        isCompleteImport = false;

        // 获取全家福照片列表数据
        ArrayList<ImageData> imageDatas = new ArrayList<>();
        // This filtered snapshot of local photos is built once per import. The path callback below
        // reuses it to find local copies of each received file.
        ArrayList<ImageData> imageLists = (ArrayList<ImageData>) DeviceControllerManager.getInstance().getPictrueRes(this).get("family_photos");
        if (imageLists == null)
            imageLists = new ArrayList<>();
        for (int i = 0; i < imageLists.size(); i++) {
            // 判断图片的文件是否已损坏
            File file = new File(imageLists.get(i).data);
            if (file.exists() && file.length() > 0)
                imageDatas.add(imageLists.get(i));
        }


        // 循环遍历数据，拼接MD5值
        List<String> md5List = new ArrayList<>(); // 本地md5值
        List<String> receivedMd5List = new ArrayList<>(); //接收端发送过来的md5值
        for (
                ImageData imageData : imageDatas) {
            String filePath = imageData.data;
            // Each valid local photo is hashed, so md5List keeps the same order as imageDatas.
            String md5 = MD5Util.getFileMD5(new File(filePath));
            md5List.add(md5);
        }

        // The local hashes go in the first argument and an empty list in the second, which is the
        // field the receiving side fills.
        FamilyPhotoMd5 familyPhotoMd5 = new FamilyPhotoMd5(md5List, receivedMd5List);
        // Gson turns the hash lists into the JSON that is sent to RemoteHost.host; the true flag
        // is the value this class passes for pictures, the video flow passes false.
        Gson parser = new Gson();

        // json字符串的编码
        String json = parser.toJson(familyPhotoMd5);

        // 先同步
        mFamilyPhotoSocketManager.sendImageFile(RemoteHost.host, json, true);

        // Replaces the socket manager's single data callback with the picture handlers; the video
        // flow installs its own set the same way.
        mFamilyPhotoSocketManager.setFamilyPhotoDataCallback(new FamilyPhotoSocketManager.FamilyPhotoDataCallback() {

            @Override
            public void isInstallFamilyPhotoApp(boolean isInstall) {
                Log.d("isInstallFamilyPhotoApp", "is install family photo : " + isInstall);

            }


            // Marks the import complete at once, so any error reported afterwards is ignored by
            // onFamilyPhotoDataError.
            @Override
            public void onFamilyPhotoDataComplete(final int size) {
                isCompleteImport = true;

                // The Handler is created inside runOnUiThread so it binds to the main looper.
                // After 500ms the thumbnails are reloaded, both dialogs close and a toast shows
                // the count.
                SyncFamilyAlbumActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initFamilyData();
                                dialog.dismiss();
                                if (cancelConfirmDialog != null)
                                    cancelConfirmDialog.dismiss();

                                // size comes from the socket manager. A size of 0 gives the
                                // "nothing to import" toast; a size of 4 reports 4 photos
                                // imported.
                                if (size == 0) {
                                    ToastUtils.showGlobalShort("没有可导入的全家福照片");
                                } else {
                                    ToastUtils.showGlobalShort("全家福照片已导入" + size + "张");
                                }
                            }
                        }, 500);
                    }
                });
            }

            @Override
            public void onFamilyPhotoDataError(final String error, String filePath) {


                // Only errors before completion count. The partly written file at filePath is
                // deleted, then the UI is reset and the disconnect toast shows.
                if (!isCompleteImport) {

                    // 取消保存失败的图片
                    if (filePath != null && filePath.length() > 0) {
                        // An empty or null filePath means there is no file to remove, so only the
                        // UI reset happens.
                        File file = new File(filePath);
                        if (file.exists())
                            file.delete();
                    }

                    // UI work is posted with runOnUiThread so it runs on the main thread whatever
                    // thread the socket manager calls from.
                    SyncFamilyAlbumActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dialog.dismiss();
                            if (cancelConfirmDialog != null)
                                cancelConfirmDialog.dismiss();
                            initFamilyData();
                            Log.d(TAG, "onFamilyPhotoDataError : " + error);
                            ToastUtils.showGlobalShort("连接已断开");
                        }
                    });
                }

            }

            // Called once per file the device sends. It records the path, removes local photos
            // with the same content and registers the new file with the media store.
            @Override
            public void onFamilyPhotoPathCallback(String path) {

                setDialogText();

                currentFileName = path;

                // 在同步之前先判断本地是否已经存在更新过的文件，如果存在，就删除
                String newFileMD5 = MD5Util.getFileMD5(new File(path));
                // Every photo in the pre-import snapshot is hashed again for each received file.
                // If one matches the new file's hash, that old file is deleted, so the album keeps
                // only the newly received copy.
                for (int i = 0; i < (imageDatas != null ? imageDatas.size() : 0); i++) {
                    String oldFileMd5 = MD5Util.getFileMD5(new File(imageDatas.get(i).data));
                    // A null hash for the new file never matches, so no local photo is deleted
                    // when the received file cannot be hashed.
                    if (newFileMD5 != null && newFileMD5.equals(oldFileMd5)) {
                        // 图片已经存在，删除旧图片
                        Log.d(TAG, "delete photo file:" + imageDatas.get(i).data);
                        new File(imageDatas.get(i).data).delete();
                    }
                }

                // 每同步一张图片，就更新一下图库
                if (new File(path).exists() && new File(path).length() > 0) {
                    // Only a received file that exists and has bytes is inserted into MediaStore,
                    // and a scan broadcast is sent so gallery apps see it.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    //发送广播扫描
                    SyncFamilyAlbumActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                }
            }

            @Override
            public void onFamilyVideoPathCallback(String s) {

            }


            // Connection success only calls setDialogText on the UI thread; the loading dialog
            // stays open until completion or error.
            @Override
            public void onSyncFamilyPhotoConnectSuccess() {


                SyncFamilyAlbumActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        setDialogText();
                    }
                });

            }
        });

    }

    // 同步全家福录像数据
    private void syncFamilyVideoData() {

        // The video flow mirrors the picture flow, but the local listing is asynchronous, so
        // hashing, sending and registering the callbacks all happen inside the browse result.
        isCompleteImport = false;

        // 获取全家福录像列表数据
        ArrayList<VideoData> videoDatas = new ArrayList<>();

        // A null list from the browse callback ends the import here, with the loading dialog still
        // showing.
        DeviceControllerManager.getInstance().getVideoRes(this, new BrowseCallback.VideoBrowseCallback() {
            @Override
            public void onResult(List<VideoData> videoDataList) {

                if (videoDataList == null)
                    return;

                for (int i = 0; i < videoDataList.size(); i++) {
                    VideoData videoData = videoDataList.get(i);
                    // The filter is the same as in initFamilyData: a url containing "family_video"
                    // and a file that exists with non-zero length.
                    if (videoData.url.contains("family_video")) {
                        // 判断视频的文件是否已损坏
                        File file = new File(videoData.url);
                        if (file.exists() && file.length() > 0)
                            videoDatas.add(videoData);
                    }
                }


                // Hashing whole videos takes long, so it runs off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                // 循环遍历数据，拼接MD5值
                List<String> md5List = new ArrayList<>(); // 本地md5值
                // Stays empty; like the picture flow, it is the list the receiving side fills.
                List<String> receivedMd5List = new ArrayList<>(); //接收端发送过来的md5值
                if (videoDatas != null) {
                    for (
                            VideoData videoData : videoDatas) {
                        String filePath = videoData.url;
                        String md5 = MD5Util.getFileMD5(new File(filePath));
                        md5List.add(md5);
                    }
                }


                // Here the local video hashes are the second constructor argument and the empty
                // list is the first, the reverse of the order used for pictures.
                FamilyPhotoMd5 familyPhotoMd5 = new FamilyPhotoMd5(receivedMd5List, md5List);
                Gson parser = new Gson();

                // json字符串的编码
                String json = parser.toJson(familyPhotoMd5);


                // Sent with the false flag, the value used for videos, from the background thread
                // after hashing ends.
                mFamilyPhotoSocketManager.sendImageFile(RemoteHost.host, json, false);
                // The video callbacks are registered from the worker thread, and any UI work
                // inside them is posted back with runOnUiThread.
                mFamilyPhotoSocketManager.setFamilyPhotoDataCallback(new FamilyPhotoSocketManager.FamilyPhotoDataCallback() {

                    @Override
                    public void isInstallFamilyPhotoApp(boolean isInstall) {
                        Log.d("isInstallFamilyPhotoApp", "is install family photo : " + isInstall);
                    }

                    @Override
                    public void onFamilyPhotoDataComplete(final int size) {

                        // Same role as in the picture flow: from here on, later error reports are
                        // ignored.
                        isCompleteImport = true;

                        SyncFamilyAlbumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The Handler is built on the main thread. After 500ms the dialogs
                                // close, the thumbnails reload and the toast reports the video
                                // count, or says there is nothing to import when size is 0.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        if (cancelConfirmDialog != null)
                                            cancelConfirmDialog.dismiss();

                                        initFamilyData();

                                        if (size == 0) {
                                            ToastUtils.showGlobalShort("没有可导入的全家福录像");
                                        } else {
                                            ToastUtils.showGlobalShort("全家福录像已加载" + size + "个");
                                        }

                                    }
                                }, 500);

                            }
                        });


                    }

                    @Override
                    public void onFamilyPhotoDataError(final String error, String filePath) {


                        // Before completion, an error deletes the partial video at filePath and
                        // closes the dialogs with the disconnect toast.
                        if (!isCompleteImport) {

                            Log.e("SyncFamilyAlbumActivity", "onFamilyPhotoDataError: " + error + " path" + filePath);

                            // 取消保存失败的录像
                            if (filePath != null && filePath.length() > 0) {
                                File file = new File(filePath);
                                if (file.exists())
                                    file.delete();
                            }

                            SyncFamilyAlbumActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (cancelConfirmDialog != null)
                                        cancelConfirmDialog.dismiss();

                                    ToastUtils.showGlobalShort("连接已断开");
                                }
                            });
                        }


                    }

                    @Override
                    public void onFamilyPhotoPathCallback(String s) {

                    }

                    @Override
                    public void onFamilyVideoPathCallback(String path) {

                        // Called per received video. It records the path, deletes any video in the
                        // pre-import snapshot with the same MD5, and registers the new file under
                        // MediaStore.Video.
                        setDialogText();

                        currentFileName = path;

                        // 在同步之前先判断本地是否已经存在更新过的文件，如果存在，就删除
                        String newFileMD5 = MD5Util.getFileMD5(new File(path));
                        // Each snapshot video is hashed again for every received file, and both
                        // hashes are logged before a match deletes the old copy.
                        for (int i = 0; i < videoDatas.size(); i++) {
                            String oldFileMd5 = MD5Util.getFileMD5(new File(videoDatas.get(i).url));
                            Log.d(TAG, "delete file oldMd5: " + oldFileMd5 + "  newMd5: " + newFileMD5);
                            if (newFileMD5 != null && newFileMD5.equals(oldFileMd5)) {
                                Log.d(TAG, "delete vedio file:" + videoDatas.get(i).url);
                                new File(videoDatas.get(i).url).delete();
                            }
                        }

                        // 每同步一个录像，就更新一下媒体库
                        if (new File(path).exists() && new File(path).length() > 0) {
                            // Only a non-empty received file is inserted into MediaStore.Video,
                            // followed by the media-scanner broadcast for that path.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Video.Media.DATA, path);
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            //发送广播扫描
                            SyncFamilyAlbumActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        }

                    }


                    @Override
                    public void onSyncFamilyPhotoConnectSuccess() {

                        // As in the picture flow, connection success only calls setDialogText on
                        // the UI thread.
                        SyncFamilyAlbumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                setDialogText();
                            }
                        });

                    }
                });
                    }
                }).start();
            }
        });



    }


    /**
     * 取消显示dialog
     */
    public void cancelDialog() {
        // 10分钟后关闭弹窗
        new Handler().postDelayed(new Runnable() {
            // The delay is 10 * 60 * 1000 = 600000ms. Each dialog is dismissed only if it has been
            // created.
            @Override
            public void run() {
                if (dialog != null)
                    dialog.dismiss();
                if (cancelConfirmDialog != null)
                    cancelConfirmDialog.dismiss();

            }
        }, 10 * 60 * 1000);
    }


    /**
     * Handles every view registered with this listener, told apart by view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The import button stays disabled until a check fails or the app-list result arrives,
            // so repeated taps cannot stack loading dialogs.
            case R.id.img_input_sync_family_album_activity:
                // 防止重复点击产生多个加载弹窗
                mImgInput.setEnabled(false);
                // 弹出导入进度条显示的弹窗
                showImportLoadingDialog();
                // 判断当前网络是否可用
                if (!NetworkUtil.isNetworkConnected(this) || !NetworkUtil.getNetworkTypeStr(this).equals("wifi")) {
                    // The check needs both a connection and a network type string equal to "wifi",
                    // so mobile data fails too. On failure the dialog closes, the button is
                    // re-enabled and the no-LAN toast shows.
                    if (dialog != null)
                        dialog.dismiss();
                    mImgInput.setEnabled(true);
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }

                // With no connected device, the loading dialog closes and the device picker opens;
                // the user must tap import again after connecting.
                if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                    if (dialog != null)
                        dialog.dismiss();
                    mImgInput.setEnabled(true);
                    new DeviceListDialogHelper().showDeviceListDialog(this);
                    return;
                }



                // Asks the device for its installed apps; the import only goes ahead if the
                // family-photo package name appears in the returned string.
                DeviceControllerManager.getInstance().getAppList(new IDeviceConnectListener.GetAppListListener() {

                    @Override
                    public void onAppListResult(String appList) {
                        // The button is re-enabled as soon as any app-list result arrives, even
                        // though the sync may still be running.
                        mImgInput.setEnabled(true);
                        System.out.println("onAppListResult================= " + appList);
                        if (appList.contains("com.tianci.family.photograph")) {
                            // 先发送家庭相册的key
                            String familyPhotoKey = KeyData.getKey("FamilyPhotoServer", "FamilyPhotoServer");
                            // The FamilyPhotoServer key is sent again right before the sync, then
                            // isPictureInput picks the picture or video flow and logs a matching
                            // analytics event.
                            DeviceControllerManager.getInstance().sendRemoteControl(familyPhotoKey);
                            if (isPictureInput) {
                                MobclickAgent.onEvent(IcastApplication.sApp, "import_family_picture");
                                syncFamilyPictureData();
                            } else {
                                MobclickAgent.onEvent(IcastApplication.sApp, "import_family_video");
                                syncFamilyVideoData();
                            }

                        } else {
                            // Without the package, only the loading dialog closes, and the toast
                            // says this TV does not support the feature.
                            if (dialog != null)
                                dialog.dismiss();
                            ToastUtils.showGlobalShort("此电视不支持该功能");
                        }

                    }

                    @Override
                    public void onAppListResultError(Exception e) {
                        // If the app list cannot be fetched, the dialog closes, the button comes
                        // back and the toast says the app check failed.
                        if (dialog != null)
                            dialog.dismiss();
                        mImgInput.setEnabled(true);
                        ToastUtils.showGlobalShort("未能判断电视端是否安装全家福应用");
                    }
                });
                break;
            // 处理更多按钮的点击事件
            case R.id.txt_picture_more_family_album_activity:
                // 跳转到全部的照片显示界面
                MobclickAgent.onEvent(IcastApplication.sApp, "family_picture_list");
                // The "more" texts open the full picture or video list screens, each after logging
                // its analytics event.
                Intent familyPhotoIntent = new Intent(SyncFamilyAlbumActivity.this, FamilyPictureListActivity.class);
                startActivity(familyPhotoIntent);
                break;
            case R.id.txt_video_more_family_album_activity:
                // 跳转到全部的视频显示界面
                MobclickAgent.onEvent(IcastApplication.sApp, "family_video_list");
                Intent familyVideoIntent = new Intent(SyncFamilyAlbumActivity.this, FamilyVideoListActivity.class);
                startActivity(familyVideoIntent);
                break;
            case R.id.btn_picture_import_sync_family_album_activity:

                // Switching mode swaps the white and transparent round backgrounds between the two
                // buttons, then reloads the thumbnails for the new mode.
                isPictureInput = true;

                mBtnImportPic.setBackground(getDrawable(R.drawable.bg_white_round_14));
                mBtnImportVideo.setBackground(getDrawable(R.drawable.bg_trans_round_14));

                initFamilyData();
                break;
            case R.id.btn_video_import_sync_family_album_activity:

                // Video mode. The same refresh runs, but its thumbnails appear only after the
                // asynchronous video browse returns.
                isPictureInput = false;

                mBtnImportPic.setBackground(getDrawable(R.drawable.bg_trans_round_14));
                mBtnImportVideo.setBackground(getDrawable(R.drawable.bg_white_round_14));

                initFamilyData();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_family_album);
        // The socket manager must be set before any click, since the sync and cancel paths use it
        // without a null check.
        mFamilyPhotoSocketManager = FamilyPhotoSocketManager.getInstance();
        // Views are found before the album folders are created and before onResume calls
        // initFamilyData, which needs the thumbnail widgets.
        initView();
        initFamilyAlbumPath();
        findViewById(R.id.img_return_sync_family_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The mode buttons are looked up here rather than in initView; onClick's mode cases change
        // their backgrounds.
        mBtnImportPic = findViewById(R.id.btn_picture_import_sync_family_album_activity);
        mBtnImportPic.setOnClickListener(this);
        mBtnImportVideo = findViewById(R.id.btn_video_import_sync_family_album_activity);
        mBtnImportVideo.setOnClickListener(this);

        // Sends the FamilyPhotoServer key once when the screen is created.
        sendInitFamilyPhoto();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thumbnails are not reloaded while an import dialog is showing. The sync callbacks
        // refresh them when the import ends.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                initFamilyData();
            }
        } else {
            initFamilyData();
        }
    }

    /**
     * Called from the path and connect-success callbacks; it posts through runOnUiThread, so
     * callers on any thread can use it.
     */
    public void setDialogText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
