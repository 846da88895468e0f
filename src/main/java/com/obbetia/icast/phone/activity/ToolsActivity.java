/*
 * Shows a tools menu whose rows open the local media and reverse-screen pages, show a hint toast
 * for wired casting, start mirror audio modes, and sync a family photo and video collection with a
 * remote host. The sync works on two folders under the public DCIM Camera directory, which are
 * created at launch if absent. On a tap, the files in them are hashed with MD5 on a background
 * thread and the hash lists are sent as JSON to RemoteHost.host through the shared
 * FamilyPhotoSocketManager. The manager's callbacks then drive the loading dialog and delete local
 * files whose content matches each file it reports.
 */
package com.obbetia.icast.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.socket.FamilyPhotoSocketManager;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.socket.model.FamilyPhotoMd5;
import com.obbetia.icast.phone.utils.MD5Util;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.view.LoadingDialog;

import shared.text.builder.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolsActivity extends Activity {
    public static final String TAG = "ToolsActivity";
    public LinearLayout mlLLocalMediaRes,mlLReverseControlScreen,mlLLineScreen,mlLSyncPhoto;
    /**
     * Shared singleton taken in onCreate; the same instance sends the request, receives the
     * callbacks and is released in onDestroy.
     */
    public FamilyPhotoSocketManager mFamilyPhotoSocketManager;
    /**
     * Progress dialog shown when the socket manager reports a connection, and dismissed on
     * completion, on error, or by the timer that cancelDialog sets.
     */
    public LoadingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        dialog = new LoadingDialog(this);
        // Non-cancelable, so the back button cannot close it; only a callback or the cancelDialog
        // timer does.
        dialog.setCancelable(false);
        mFamilyPhotoSocketManager = FamilyPhotoSocketManager.getInstance();
        mlLLocalMediaRes = findViewById(R.id.activity_tools_local_media_res);
        mlLLocalMediaRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToolsActivity.this,LocalMediaActivity.class);
                startActivity(intent);
            }
        });

        mlLReverseControlScreen = findViewById(R.id.activity_tools_reverse_control_screen);
        mlLReverseControlScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToolsActivity.this,ReverseScreenActivity.class);
                startActivity(intent);
            }
        });
        mlLLineScreen = findViewById(R.id.activity_tools_has_line_cast);
        mlLLineScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showGlobalShort("打开应用,连接USB线即可投屏了");
            }
        });
        mlLSyncPhoto = findViewById(R.id.activity_tools_sync_photo);
        // Both target folders sit under DCIM/Camera on external storage; the File objects built
        // from these paths are reused when listing at sync time.
        String photoPath = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM).getAbsolutePath()+"/Camera/family_photos";
        String videoPath = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM).getAbsolutePath()+"/Camera/family_video";

        File familyPhotoFile = new File(photoPath);
        // mkdirs also creates missing parents; a folder that still does not exist makes listFiles
        // return null at sync time, which the sync treats as an empty list.
        if(!familyPhotoFile.exists()){
            familyPhotoFile.mkdirs();
        }
        File familyVideoFile = new File(videoPath);
        if(!familyVideoFile.exists()){
            familyVideoFile.mkdirs();
        }
        mlLSyncPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder contents are captured on the UI thread at tap time; the path
                // callbacks below search these same arrays for local files to delete, so files
                // added after the tap are not considered there.
                File[] photoFiles = familyPhotoFile.listFiles();//图片文件
                File[] videoFiles = familyVideoFile.listFiles();//视频文件
                // Without a known remote host address the sync stops before any hashing or network
                // work, and the user is asked to reconnect.
                if(RemoteHost.host == null || RemoteHost.host.length() == 0){
                    ToastUtils.showGlobalShort("请重新建立连接...");
                    return;
                }

                // Hashing every file, videos included, runs on a new thread instead of the UI
                // thread; each tap starts another thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                List<String> photoNames = new ArrayList<String>();
                List<String> videoNames = new ArrayList<String>();
                // A null array leaves the list empty, so the JSON still carries an empty photo
                // list.
                if(photoFiles != null){
                    for (int i = 0; i < photoFiles.length; i++) {
                        String path = photoFiles[i].getAbsolutePath();
                        File file = new File(path);
                        // Only the MD5 of each file's content is collected, not its name, so two
                        // identical files give the same entry twice; entries keep listFiles order.
                        String md5 = MD5Util.getFileMD5(file);
                        photoNames.add(md5);
                    }
                }
                if(videoFiles != null){

                    for (int i = 0; i < videoFiles.length; i++) {
                        String path = videoFiles[i].getAbsolutePath();
                        File file = new File(path);
                        String md5 = MD5Util.getFileMD5(file);
                        videoNames.add(md5);
                    }
                }

               // The two hash lists become one JSON payload, with field names taken from
               // FamilyPhotoMd5.
               FamilyPhotoMd5 familyPhotoMd5 = new FamilyPhotoMd5(photoNames,videoNames);
                Gson gson = new Gson();
                String familyPhotoMd5Json = gson.toJson(familyPhotoMd5);

                //同步全家福图片
                mFamilyPhotoSocketManager.sendImageFile(RemoteHost.host,familyPhotoMd5Json,true);

                // The callback is installed on the shared manager after the request is sent, and
                // replaces any callback an earlier tap installed; each method reacts to one stage
                // the manager reports.
                mFamilyPhotoSocketManager.setFamilyPhotoDataCallback(new FamilyPhotoSocketManager.FamilyPhotoDataCallback() {
                    @Override
                    public void onFamilyPhotoDataComplete(final int photoCount) {
                        // Dialog and toast calls are posted to the UI thread, as Android view work
                        // requires; photoCount is final so the posted Runnable can read it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastUtils.showGlobalShort("全家福照片已导入" +photoCount+"张");
                            }
                        });
                    }

                    @Override
                    public void onFamilyPhotoDataError(String msg, String path) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        // A non-empty path names the file being received when the error happened;
                        // it is deleted so no partial file stays behind. This delete runs on the
                        // calling thread, not the UI thread.
                        if(path != null && path.length() > 0){
                            File file = new File(path);
                            if(file.exists()){
                                file.delete();
                            }
                        }
                    }

                    // Reports whether the family photo app exists; this screen takes no action on
                    // it.
                    @Override
                    public void isInstallFamilyPhotoApp(boolean exist) {

                    }

                    @Override
                    public void onFamilyPhotoPathCallback(String path) {
                        // The received photo's path is recorded and its MD5 compared with every
                        // file from the tap-time snapshot; each local file with equal content is
                        // deleted, so the received copy is the one kept. A null hash for the
                        // received file deletes nothing.
                        setDialogText();
                        currentFileName = path;
                        File file = new File(path);
                        String pathOldMd5 = MD5Util.getFileMD5(file);
                        // A null snapshot gives a bound of zero, so the loop is skipped.
                        for (int i = 0; i < (photoFiles != null?photoFiles.length:0); i++) {

                            String fileMd5 = MD5Util.getFileMD5(photoFiles[i]);

                            if(pathOldMd5 != null && pathOldMd5.equals(fileMd5)){
                                Log.d(TAG, DebugLog.createBuilder("delete photo file:").append(photoFiles[i].getName()).toString());
                                photoFiles[i].delete();
                            }
                        }
                    }

                    @Override
                    public void onFamilyVideoPathCallback(String path) {
                        // Same as the photo case but checked against the video snapshot; the log
                        // line pairs each local hash with the received file's hash.
                        setDialogText();
                        currentFileName = path;
                        File file = new File(path);
                        String pathOldMd5 = MD5Util.getFileMD5(file);
                        for (int i = 0; i < (videoFiles != null?videoFiles.length:0); i++) {

                            String fileMd5 = MD5Util.getFileMD5(videoFiles[i]);
                            Log.d(TAG, "delete file oldMd5: "+fileMd5+"  newMd5: "+pathOldMd5);
                            if(pathOldMd5 != null && pathOldMd5.equals(fileMd5)){
                                Log.d(TAG, DebugLog.createBuilder("delete vedio file:").append(videoFiles[i].getName()).toString());
                                videoFiles[i].delete();
                            }
                        }
                    }

                    @Override
                    public void onSyncFamilyPhotoConnectSuccess() {
                        // The dialog is shown only here, once the manager reports a connection; a
                        // timeout is scheduled and the text set at the same time.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                                cancelDialog();
                                setDialogText();
                            }
                        });
                    }
                });
                    }
                }).start();
            }
        });         //手机同步视频和图片资源

        //对接安卓镜像
        findViewById(R.id.audio_async).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both audio rows pass this activity to DeviceControllerManager; the mirror audio
                // mode used depends only on which row was tapped.
                DeviceControllerManager.getInstance().asyncMirrorAudio(ToolsActivity.this);
            }
        });

        findViewById(R.id.audio_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceControllerManager.getInstance().syncMirrorAudio(ToolsActivity.this);
            }
        });

    }
    /**
     * Path of the last received photo or video, written by the path callbacks; nothing in this
     * class reads it.
     */
    public String currentFileName = "";
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the socket manager taken in onCreate when the screen goes away, even if a sync
        // thread started here is still running.
        mFamilyPhotoSocketManager.release();
    }
    /**
     * Schedules a dismiss 600000 ms (10 minutes) later on the calling thread's looper; it is
     * called from the UI thread, so the dismiss runs there. The isShowing check makes it harmless
     * if a callback closed the dialog first, and each connection success adds one more timer.
     */
    public void cancelDialog(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        },600000);
    }
    /**
     * Sets the dialog text through runOnUiThread, so the socket callbacks can call it whatever
     * thread they run on.
     */
    public void setDialogText(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setText("同步中...");
            }
        });
    }
}
