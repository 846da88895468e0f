/*
 * Lists local JPEG photos in a four-column grid and sends the checked ones to the connected
 * screen. The constructor builds the grid, wires the upload button, loads the photos and then
 * registers callbacks on the shared FileUpLoadClient. A single checked photo is pushed through
 * DeviceControllerManager. Two or more are zipped into the external cache and sent by
 * FileUpLoadClient to RemoteHost.host. The client's callbacks delete the zip, clear the checks and
 * update a progress dialog on the UI thread.
 */
package com.obbetia.icast.phone.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.ImageData;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.PictureListAdapter;
import com.obbetia.icast.phone.bean.PictureData;
import com.obbetia.icast.phone.socket.FileUpLoadClient;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.socket.ZipUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.view.LoadingDialog;
import com.obbetia.icast.phone.view.PictureItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureListTask {
    public Context mContext;
    public RecyclerView mRecyclerView;
    public TextView mTxtUpload;
    public PictureListAdapter mPictureListAdapter;
    public List<PictureData> datas = new ArrayList<PictureData>();
    /**
     * Paths of the photos checked for the latest multi-photo upload; the list is cleared and
     * refilled on each such click.
     */
    public List<String> selectedList = new ArrayList<>();
    /**
     * File handles for the same checked photos in the same order; this is the list that gets
     * zipped.
     */
    public List<File>   selectedFileList = new ArrayList<>();
    public String zipFilePath;
    public DeviceControllerManager instance;
    public static final String TAG = "PictureListTask";
    public FileUpLoadClient fileUpLoadClient;
    public LoadingDialog dialog;

    /**
     * initView must run before getPictrueResDatas, because loading calls
     * mPictureListAdapter.notifyDataSetChanged. The client and dialog are assigned afterwards and
     * are only used once a click or an upload callback fires.
     */
    public PictureListTask(Context context, View view) {
        this.mContext = context;
        initView(view);
        instance = DeviceControllerManager.getInstance();
        getPictrueResDatas();
        fileUpLoadClient = FileUpLoadClient.getInstance();
        dialog = new LoadingDialog(mContext);
        dialog.setCancelable(false);
        // Each handler casts mContext to Activity to post UI work with runOnUiThread, so this task
        // must be created with an Activity context or the cast throws ClassCastException.
        fileUpLoadClient.setSendImageFileCallback(new FileUpLoadClient.SendImageFileCallback() {
            @Override
            public void onSendImageFileCallback(String msg) {
                // msg is treated as the path of the zip that was sent, and that file is deleted
                // once the transfer finishes so cached zips do not pile up.
                File zipFile = new File(msg);
                if (zipFile.exists()){
                    boolean deleteResult = zipFile.delete();
                    Log.e(TAG, "client send file complete and delete this file："+ msg + "\n Is delete success:" + deleteResult);
                }
                // Every photo is unchecked, not only the uploaded ones, so the next selection
                // starts empty. The adapter is then refreshed on the UI thread.
                for (int i=0;i<datas.size();i++){
                    PictureData pictureData = datas.get(i);
                    pictureData.setChecked(false);
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPictureListAdapter.notifyDataSetChanged();
                        if (dialog!= null) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onSendImageFileErrorCallback(String errMsg) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog!= null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showGlobalShort(errMsg,true);
                    }
                });

            }

            @Override
            public void onProgress(final long progress) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog!= null) {
                            // The value is shown as-is with a percent sign; for example, progress
                            // 42 displays "42 %".
                            dialog.setText(progress + " %");
                        }
                    }
                });

            }
        });
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.local_picture_recyclerview);
        mTxtUpload = view.findViewById(R.id.upload_local_picture_list);
        // Runs after mTxtUpload is looked up, because it attaches the click listener to that view;
        // it also sets zipFilePath.
        uploadPicList();
        //通过layoutManager设置布局方式
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        PictureItemDecoration decoration = new PictureItemDecoration(4,
                UtilClass.dip2px(mContext,4), UtilClass.dip2px(mContext,4));
        mRecyclerView.addItemDecoration(decoration);
        //创建适配器
        mPictureListAdapter = new PictureListAdapter(mContext, datas);
        mRecyclerView.setAdapter(mPictureListAdapter);
    }

    public void getPictrueResDatas() {
        datas.clear();
        // Takes the album stored under the key 所有照片 from the picture map; a missing entry becomes
        // an empty list, so the grid simply shows nothing.
        ArrayList<ImageData> dataArrayList = (ArrayList<ImageData>) instance.getPictrueRes(mContext).get("所有照片");
        if(null==dataArrayList) {
            dataArrayList = new ArrayList<ImageData>();
        }
        for (int i = 0; i < dataArrayList.size(); i++) {
            ImageData imageData = dataArrayList.get(i);
            // Only names ending in .jpg, .jpeg, .JPG or .JPEG pass. The check is case-sensitive,
            // so a.jpg is kept while b.png and c.Jpeg are skipped.
            if (imageData.data.endsWith(".JPEG") || imageData.data.endsWith(".JPG") || imageData.data.endsWith(".jpg") || imageData.data.endsWith(".jpeg"))
                datas.add(new PictureData(imageData, false));
        }
        mPictureListAdapter.notifyDataSetChanged();
    }

    public void release() {
        fileUpLoadClient.close();
    }

    public void uploadPicList() {
        zipFilePath = mContext.getExternalCacheDir().getAbsolutePath()
                    + "/images";
        mTxtUpload.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The number of checked photos picks the path: none shows a hint, one is cast
                // directly, and two or more are zipped and uploaded.
                List<PictureData> pictureDatas = new ArrayList<>();
                for (int i=0;i<datas.size();i++){
                    if (datas.get(i).isChecked()){
                        pictureDatas.add(datas.get(i));
                    }
                }
                if (pictureDatas.size() == 0) {
                    ToastUtils.showGlobalShort("请先选择图片...",true);
                    return;
                }
                else if (pictureDatas.size() ==1) {
                    // The single-photo push needs an active connection whose type string is
                    // exactly "wifi"; any other network, or no network, stops with a toast.
                    if (!NetworkUtil.isNetworkConnected(mContext) ||
                            !NetworkUtil.getNetworkTypeStr(mContext).equals("wifi")) {
                        ToastUtils.showGlobalShort("未连接局域网");
                        return;
                    }
                    DeviceControllerManager.getInstance().pushLocalImg(pictureDatas.get(0).getImageData(), new IPushResourceCallBack.IPlayCallBack() {
                        @Override
                        public void onPlaySuccess() {
                            ToastUtils.showGlobalShort("投屏成功",true);
                        }

                        @Override
                        public void onPlayFailure(Exception e) {
                            ToastUtils.showGlobalShort("投屏失败");
                        }
                    });
                }
                else {
                    // Both selection lists are cleared before refilling so that photos checked in
                    // an earlier upload are not zipped again.
                    selectedList.clear();
                    selectedFileList.clear();
                    List<PictureData> datas_upload = new ArrayList<>();
                    if (null != datas && datas.size() > 0) {
                        for (int i = 0; i < datas.size(); i++) {
                            PictureData pictureData = datas.get(i);
                            if (pictureData.isChecked()) {
                                datas_upload.add(pictureData);
                                selectedList.add(pictureData.getImageData().data);
                                selectedFileList.add(new File(pictureData.getImageData().data));
                            }
                        }
                        Log.e(TAG, "Update file numblers is " + datas_upload.size());
                    }
                    // The dialog appears at 0 % before zipping starts. It is not cancelable, so it
                    // stays until a success or error callback dismisses it, or until the
                    // missing-host branch does.
                    dialog.show();
                    dialog.setText("0 %");
                    File zipFile = new File(zipFilePath);
                    if (!zipFile.exists()) {
                        zipFile.mkdirs();
                    }
                    // The zip is named after the current time in milliseconds. For example, a time
                    // of 12345 gives <cache>/images/12345.zip, which matches the directory and
                    // name passed to fileToZip.
                    long currentTimeMillis = System.currentTimeMillis();
                    String zipName = currentTimeMillis + "";
                    String zipFilePath_ = zipFile.getAbsolutePath() + "/" + zipName + ".zip";
                    Log.e(TAG, "zipFile path " + zipFilePath_);
                    ZipUtils.fileToZip(selectedFileList, zipFile.getAbsolutePath(), zipName);
                    String host = RemoteHost.host;
                    // A null or empty host means no device address is known, so nothing is sent
                    // and the dialog is dismissed here, since no upload was started.
                    if (host != null && host.length() > 0) {
                        fileUpLoadClient.sendImageFile(host, zipFilePath_);
                    } else {
                        ToastUtils.showGlobalShort("请保持设备连接的同一个wifi,并检查设备是否正常链接");
                        dialog.dismiss();
                    }
                }
            }
        });
    }

}
