/*
 * Runs the launch screen: it gates startup on a stored agreement flag, shows a timed image banner,
 * then opens HomepageActivity. When the flag is unset, onCreate shows the agreement dialog, and
 * accepting it runs the same steps as the already-agreed branch: initialise the device controller
 * and statistics, start the ad fetch, and start a six-second countdown. The banner shows images
 * cached under splashPath by an earlier run, or four bundled drawables when that directory is
 * absent. The ad fetch runs on a background thread, and its result is applied on the UI thread,
 * which clears splashPath and downloads each listed image through Glide into files named by index
 * for the next launch. The countdown timer is shared by both start paths, the close button and
 * onDestroy.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.BannerImageAdapter;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.bean.AdImageData;
import com.obbetia.icast.phone.bean.AdInfo;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends BaseActivity {

    public Banner mBanner;
    /**
     * Banner source list, filled in onCreate from cached files or drawables and passed to the
     * adapter in initBanner; showResponse later reassigns this field to the server list, which
     * doesn't change the list object the adapter already received.
     */
    public List<AdImageData> datas = new ArrayList<>();
    public BannerImageAdapter adapter;
    /**
     * Null until a start path creates it, that is, until the agreement is accepted or found
     * already stored; onDestroy checks for null before cancelling.
     */
    public CountDownTimer timer;
    public TextView mTxtClose;

    /**
     * Built in onCreate from the external cache directory and ending in a slash, so file names are
     * appended directly, giving for example splashPath followed by 0.png.
     */
    public String splashPath;

    /**
     * Reads the flag from the private Agreement preferences; a missing key reads as false, so a
     * first launch always shows the agreement dialog.
     */
    private boolean isAgree(){
        SharedPreferences sharedPreferences = this.getSharedPreferences("Agreement", Context.MODE_PRIVATE);
        boolean isAgree = sharedPreferences.getBoolean("isAgree_3.1.36",false);
        return isAgree;
    }

    private void setAgree(boolean isAgree){
        SharedPreferences sharedPreferences = this.getSharedPreferences("Agreement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAgree_3.1.36",isAgree);
        // commit writes synchronously, so the flag is stored before the dialog closes and the
        // activity may finish.
        editor.commit();
    }

    /**
     * execute blocks, so the request runs on its own thread; any exception, including a failed
     * connection or a missing body, ends in a toast posted back to the UI thread.
     */
    private void sendRequestWithOkHttpWithDownLoadPic(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .get()
                            .url("http://ads.example/atpsdk/phoneapi/adinfo")
                            .build();
                    final Response response = client.newCall(request).execute();
                    final String responseData = response.body().string();
                    // Passes the raw body on; showResponse switches to the UI thread itself.
                    showResponse(responseData);
                }catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showGlobalShort("网络不可用");
                        }
                    });
                }
            }
        }).start();
    }

    private void showResponse(final String response){
        // Posted from the worker thread, so it runs after onCreate has finished and the banner has
        // already been built from the earlier cache; the new list only changes the files on disk.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty body shows an error toast, while unparseable JSON leaves adInfo null
                // and, like any nonzero code, is ignored without a message.
                if (response==null||response.length()<=0){
                    ToastUtils.showGlobalShort("数据结构异常");
                }else {
                    Gson gson = new Gson();
                    AdInfo adInfo = null;
                    try {
                        adInfo = gson.fromJson(response, AdInfo.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (adInfo != null && adInfo.getCode() == 0) {
                        datas = adInfo.getData();
                        // Old cached images are deleted before any new download starts, so files
                        // from a longer earlier list don't linger; if the server list is empty,
                        // the directory is left empty and the next launch's banner gets no pages.
                        File[] oldFiles = new File(splashPath).listFiles();
                        if (oldFiles != null) {
                            for (File oldFile : oldFiles) {
                                oldFile.delete();
                            }
                        }
                        // Each download carries its list index, which becomes its file name; for
                        // example, the third entry is saved as 2.png.
                        for (int i = 0; i < datas.size(); i++) {
                            downloadImgFile(i, datas.get(i).getImgUrl());
                        }
                    }
                }
            }
        });
    }

    private void downloadImgFile(final int index, String imgUrl){
        // downloadOnly fetches the image into Glide's disk cache and hands back that cache file;
        // using the application context ties the request to the app rather than to this activity.
        RequestBuilder<File> request = Glide.with(getApplication()).downloadOnly().load(imgUrl).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                Log.e("Splash","down load failed");
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // The directory is created on the first successful download, since showResponse
                // only deletes its contents and it doesn't exist before the first ad fetch.
                File file = new File(splashPath);
                if (!file.exists()){
                    file.mkdirs();
                }
                String absolutePath = splashPath+index+".png";
                Log.e("Splash","down load success");
                copy(resource,new File(absolutePath));
                // Returning false from both callbacks lets Glide carry on with its normal handling
                // of the result.
                return false;
            }
        });
        // start the download into a target without a size limit
        request.preload();
    }

    /**
     * Copies in 1 KB chunks until read reports the end of the stream; errors are only printed, so
     * a failed copy can leave a partial or empty destination file, which onCreate will still list
     * as an image.
     */
    public void copy(File srcFle,File destFile){
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFle);
            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer))>0){
                fos.write(buffer, 0, length);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (fis!=null){
                    fis.close();;
                }
                if (fos!=null){
                    fos.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    public void initBanner(){
        adapter = new BannerImageAdapter(this,datas);
        CircleIndicator indicator = new CircleIndicator(this, null, 0);
        // Keeps up to four pages on each side of the current one alive in the underlying
        // ViewPager2.
        mBanner.getViewPager2().setOffscreenPageLimit(4);
        mBanner.addBannerLifecycleObserver(this)
                .setAdapter(adapter)
                .setIndicator(indicator);

        IndicatorConfig.Margins indicatorMargins = new IndicatorConfig.Margins(0,0,0, UtilClass.dip2px(this,20));
        mBanner.setIndicatorMargins(indicatorMargins);
        // Advances every 1500 ms, the same interval as the countdown ticks, so four pages fit
        // within the six-second countdown.
        mBanner.setLoopTime(1500);
        mBanner.start();
        mBanner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Stops auto-advance once the last page is reached so the banner doesn't loop back
                // to the start; with an empty list the target index is -1 and this never fires.
                if (position==datas.size()-1){
                    mBanner.stop();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void checkAgreement(){
        final Dialog dialog = new Dialog(this,R.style.Dialog);
        // Back presses can't dismiss it, so the user must pick one of the two buttons before
        // anything else starts.
        dialog.setCancelable(false);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_homepage_agreement, null);
        dialog.setContentView(inflate);
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog is the screen width less 94 dp wide, leaving a margin on each side; its
        // height comes from the layout.
        layoutParams.width = dm.widthPixels-UtilClass.dip2px(this,94);
        inflate.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        TextView txtName = inflate.findViewById(R.id.txt_name_agree_agreement_dialog);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("为了更好的保护您的权益，请您在使用前充分阅读及理解《用户协议》和《隐私协议》，以了解我们如何收集、存储、使用和共享您的个人信息，以及您所享有的相应权利。");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //用户协议
                MobclickAgent.onEvent(IcastApplication.sApp,"setting_user_privacy_agreement");
                Intent intent = new Intent(SplashActivity.this,PrivacyAgreementActivity.class);
                intent.putExtra("agreement","person_agreement");
                SplashActivity.this.startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //隐私协议
                MobclickAgent.onEvent(IcastApplication.sApp,"setting_privacy_agreement");
                Intent intent = new Intent(SplashActivity.this,PrivacyAgreementActivity.class);
                intent.putExtra("agreement","privacy_agreement");
                SplashActivity.this.startActivity(intent);
            }
        };
        // Offsets count characters in the sentence above: 25 to 31 covers the first bracketed
        // title including its 《 and 》 marks, and 32 to 38 covers the second, so any edit to that
        // sentence must move these numbers.
        spannableString.setSpan(clickableSpan1,25,31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2,32,38,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtName.setText(spannableString);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#588CF5")),25,31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#588CF5")),32,38,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtName.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again after the colour spans are added so the view shows the coloured
        // version; LinkMovementMethod is what makes the clickable spans respond to taps.
        txtName.setText(spannableString);

        TextView cancel = inflate.findViewById(R.id.txt_cancel_agree_agreement_dialog);
        TextView ok = inflate.findViewById(R.id.txt_agree_agree_agreement_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining stores false and closes the activity, so the dialog appears again on
                // the next launch.
                setAgree(false);
                dialog.dismiss();
                SplashActivity.this.finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAgree(true);
                dialog.dismiss();
                // Accepting runs the same initialisation and countdown as the stored-agreement
                // branch in onCreate; keep the two paths in step when changing either one.
                DeviceControllerManager.getInstance().init(IcastApplication.sApp);
                SkyDataStatisticsUtils.getInstance().init(IcastApplication.sApp);
                // Fetches the current splash images into the cache for the next launch.
                sendRequestWithOkHttpWithDownLoadPic();
                SplashActivity.this.timer = new CountDownTimer(6000,1500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division of the remaining time: 6000 shows 4 and 4500 shows 3,
                        // while a value just under a boundary, such as 4499, drops to 2.
                        long times = millisUntilFinished/1500;
                        mTxtClose.setText("关闭  "+times);
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the home page opens and this activity finishes,
                        // so the launch screen isn't left on the back stack.
                        Intent intent = new Intent(SplashActivity.this,HomepageActivity.class);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                    }
                };
                SplashActivity.this.timer.start();
            }
        });
    }

    @Override
    public void onDestroy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called on the main thread here, so the runnable runs at once; pausing Glide
                // halts in-flight ad downloads, and the next onCreate resumes requests.
                Glide.with(getApplication()).pauseRequests();
            }
        });
        // Cancelling keeps onFinish from opening the home page after this activity is gone; the
        // timer is still null if the agreement was never accepted.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
        mBanner.destroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBanner.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Glide.with(getApplication()).resumeRequests();
        splashPath = getExternalCacheDir()+"/splash/";
        mBanner = findViewById(R.id.activity_splash_banner);

        mTxtClose = findViewById(R.id.txt_close_ad_splash_activity);
        mTxtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                MobclickAgent.onEvent(IcastApplication.sApp,"close_adv");
                // Skipping the ad leads to the same destination as the countdown's onFinish.
                Intent intent = new Intent(SplashActivity.this,HomepageActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        });

        if (!isAgree()){
            checkAgreement();
        }else {
            DeviceControllerManager.getInstance().init(IcastApplication.sApp);
            SkyDataStatisticsUtils.getInstance().init(IcastApplication.sApp);
            sendRequestWithOkHttpWithDownLoadPic();
            this.timer = new CountDownTimer(6000,1500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long times = millisUntilFinished/1500;
                    mTxtClose.setText("关闭  "+times);
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(SplashActivity.this,HomepageActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            };
            this.timer.start();
        }
        // Cached files take priority whenever the directory exists; the bundled drawables are used
        // only when it is absent, so an existing but empty directory leaves the banner with no
        // pages.
        File filePath = new File(splashPath);
        if (filePath.exists()){
            // listFiles gives no ordering guarantee, so the pages may not follow the numeric file
            // names.
            File[] files = filePath.listFiles();
            if (files==null||files.length<=0){

            }else {
                // Paths are taken from the listed files, so only images that exist are shown.
                for (int i = 0; i < files.length; i++) {
                    AdImageData data = new AdImageData();
                    data.setImgUrl(files[i].getAbsolutePath());
                    datas.add(data);
                }
            }
        }else {
            // First-launch fallback: four drawables packaged with the app.
            AdImageData data1 = new AdImageData();
            data1.setDrawableId(R.drawable.icon_splash_1);
            datas.add(data1);
            AdImageData data2 = new AdImageData();
            data2.setDrawableId(R.drawable.icon_splash_2);
            datas.add(data2);
            AdImageData data3 = new AdImageData();
            data3.setDrawableId(R.drawable.icon_splash_3);
            datas.add(data3);
            AdImageData data4 = new AdImageData();
            data4.setDrawableId(R.drawable.icon_splash_4);
            datas.add(data4);
        }
        // Must run after datas is filled, because the adapter is built from the list as it stands
        // at this point.
        initBanner();
    }
}
