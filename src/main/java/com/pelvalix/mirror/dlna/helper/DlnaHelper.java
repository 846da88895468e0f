/*
 * Abstract base that binds two Android services, uses the bound search service to discover DLNA
 * renderers, and pushes media to them through a jUPnP ControlPoint. The connection objects and the
 * RendererListener are built with a reference to this helper; found devices and search errors
 * reach subclasses through the three abstract methods. Playback and transport calls wrap each
 * request in a jUPnP ActionCallback and execute it on the control point. If the service or control
 * point is missing, the failure is reported through a Runnable posted to mHandler. Searching,
 * registering the callback and playing need the services to be connected first; otherwise they
 * report failure or do nothing.
 */
package com.pelvalix.mirror.dlna.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;

import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
import com.pelvalix.mirror.dlna.interfaces.IService;
import com.pelvalix.mirror.dlna.services.DLNAService;
import com.pelvalix.mirror.dlna.services.MainService;

import dlna.callback.TransportFailureTask;
import dlna.callback.PlayActionCallback;
import dlna.callback.PlayFailureNotifier;
import dlna.callback.SearchTimeoutTask;
import dlna.callback.RendererListener;
import dlna.callback.MainServiceConnection;
import dlna.callback.DlnaServiceConnection;
import dlna.callback.PlayFailureFromCallbackTask;
import dlna.callback.SetUriPlayAction;
import dlna.callback.PlayFailurePoster;
import dlna.callback.TransportFailureNotifier;
import dlna.callback.SetUriTransportAction;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;

//数据管理类
public abstract class DlnaHelper {

    /**
     * Channel ID used both to create the channel and to build the notification, so the two always
     * match.
     */
    public static final String ID = "channel_1";
    public static final String NAME = "前台服务";

    //主服务
    public MainService mainService;
    //Dlna 搜索服务
    public IService iService;
    public DLNAService dlnaService;

    /**
     * Stays null with the no-argument constructor; bindService then binds nothing and
     * getNotification cannot run.
     */
    public Context mContext;

    /**
     * findDevices resets both to true at the start of every search.
     */
    public boolean flag = true;
    public boolean searchErrorFlag = true;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that builds the
     * helper; every failure task and the search timeout run there.
     */
    public Handler mHandler = new Handler();


    /**
     * Registered with the search service only when getDLNADeviceList is called.
     */
    public IService.ICallback mIServiceCallback = new RendererListener(this);

    /**
     * Binding starts at once, so the services may connect before the subclass finishes its own
     * setup.
     */
    public DlnaHelper(Context mContext) {
        this.mContext = mContext;
        bindService();
    }

    /**
     * mContext is null here, so this bindService call returns without binding anything.
     */
    public DlnaHelper() {
        bindService();
    }

    /**
     * Hooks the subclass implements to receive added and removed renderers and search failures.
     */
    public abstract void addDeviceInfoResult(RemoteDevice remoteDevice);

    public abstract void removeDeviceInfoResult(RemoteDevice remoteDevice);

    public abstract void searchDeviceError();

    /**
     * 后台MainService连接
     */
    public ServiceConnection mMainServiceConnection = new MainServiceConnection(this);

    /**
     * 后台DLNAService连接
     */
    public ServiceConnection mDlnaServiceConnection = new DlnaServiceConnection(this);

    /**
     * 获取Notification
     * @return
     */
    public final Notification getNotification() {
        Notification notification = null;

        int version = Build.VERSION.SDK_INT;
        // Creates the channel on every call; NotificationChannel and Builder(Context, String) both
        // need API 26 or higher.
        NotificationManager manager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //如果我们想要在Android8.0以上版本正常的弹出通知栏的话，就必须多加一步操作，写法如下：
        NotificationChannel channel = new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(channel);

        notification = new Notification.Builder(mContext, ID)
                .setContentTitle("爱投屏")
                .setContentText("投屏服务进行中...")
                .build();
        return notification;
    }

    /**
     * 绑定服务
     */
    public void bindService() {
        // With no Context nothing can be bound.
        if (mContext == null) {
            return;
        }
        // Binds a service only while its reference is unset, so calls made after the connection is
        // up do not bind again; BIND_AUTO_CREATE starts the service if it is not running.
        if (iService == null) {
            mContext.bindService(new Intent(mContext,
                    MainService.class), mMainServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (dlnaService == null) {
            mContext.bindService(new Intent(mContext,
                    DLNAService.class), mDlnaServiceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * 开始查询设备
     */
    public void findDevices() {
        // Without a connected search service and UPnP stack, the failure is reported synchronously
        // through searchDeviceError and no search starts.
        if (iService == null || iService.getUpnpService() == null) {
            System.out.println("findDevices = searchDeviceError 1");
            searchDeviceError();
            return;
        }
        flag = true;
        searchErrorFlag = true;
        iService.searchDevices();
    }

    /**
     * 获取控制点
     *
     * @return
     */
    public ControlPoint getControlPoint() {
        // Null until the search service and its UPnP service exist; every push method treats null
        // as a failure.
        if (iService != null && iService.getUpnpService() != null) {
            return iService.getUpnpService().getControlPoint();
        }
        return null;
    }

    /**
     * 注册设备搜索回调
     */
    public void getDLNADeviceList() {
        // Does nothing if the service is not yet bound, so it must be called after the connection
        // completes.
        if (iService == null) {
            return;
        }
        // IService 回调
        iService.addCallback(mIServiceCallback);
    }

    /**
     * 开始播放视频
     * @param remoteService
     * @param avTransportURIString
     * @param avTransportURIMetaData
     * @param callBack
     */
    public void play(RemoteService remoteService, String avTransportURIString,
                    String avTransportURIMetaData, IPushResourceCallBack.IPlayCallBack callBack) {
        // Delegates to setAVPlayURL, which executes a SetUriPlayAction.
        setAVPlayURL(remoteService, avTransportURIString, avTransportURIMetaData, callBack);
    }


    /**
     * 查询超时
     */
    public void searchDeviceTimer() {
        // Fires SearchTimeoutTask after 20000 ms (20 s); it is never cancelled here, so each call
        // schedules another timeout.
        mHandler.postDelayed(new SearchTimeoutTask(this), 20000);
    }

    /**
     * 投屏地址处理
     * @param remoteService
     * @param avTransportURIString
     * @param avTransportURIMetaData
     * @param callBack
     */
    public void sendCmd(RemoteService remoteService, String avTransportURIString,
                        String avTransportURIMetaData, IPushResourceCallBack.ITransportCallBack callBack) {
        setAVTransportURI(remoteService, avTransportURIString, avTransportURIMetaData, callBack);
    }


    /**
     * 解绑MainService/DLNAService
     */
    public void unBindService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, and
        // the catch skips the remaining steps. For example, if MainService never bound, the DLNA
        // unbind and the callback removal do not run.
        try {
            if (mainService != null && mContext != null) {
                // Passing true also removes the foreground notification.
                mainService.stopForeground(true);
            }

            if (mMainServiceConnection != null && mContext != null) {
                mContext.unbindService(mMainServiceConnection);
            }

            if (mDlnaServiceConnection != null && mContext != null) {
                mContext.unbindService(mDlnaServiceConnection);
            }

            if (iService != null) {
                iService.removeAllCallback();
            }
        } catch (java.lang.IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null service is reported synchronously on the caller's thread, while a missing control
     * point is reported later through mHandler; callBack must be non-null.
     */
    public final void play(RemoteService remoteService, IPushResourceCallBack.IPlayCallBack callBack) {
        if (remoteService == null) {
            callBack.onPlayFailure(new Exception("播放失败"));
            return;
        }
        ActionCallback actionCallback = new PlayActionCallback(this, remoteService, callBack);
        if (getControlPoint() == null) {
            mHandler.post(new PlayFailureNotifier(this, callBack));
            return;
        }
        getControlPoint().execute(actionCallback);
    }


    /**
     * 视频进行投屏播放
     * @param remoteService
     * @param avTransportURIString
     * @param avTransportURIMetaData
     * @param callBack
     */
    private void setAVPlayURL(RemoteService remoteService, String avTransportURIString,
                              String avTransportURIMetaData, IPushResourceCallBack.IPlayCallBack callBack) {
        // Unlike play(RemoteService, callBack), a null service here is reported later through
        // mHandler, not synchronously.
        if (remoteService == null) {
            mHandler.post(new PlayFailureFromCallbackTask(this, callBack));
            return;
        }
        // remoteService is passed twice, once in each of two constructor positions.
        ActionCallback actionCallback = new SetUriPlayAction(this, remoteService, avTransportURIString,
                avTransportURIMetaData, remoteService, callBack);

        if (getControlPoint() == null) {
            mHandler.post(new PlayFailurePoster(this, callBack));
            return;
        }
        getControlPoint().execute(actionCallback);
    }

    /**
     * 视频投屏URI
     * @param remoteService
     * @param avTransportURIString
     * @param avTransportURIMetaData
     * @param callBack
     */
    private void setAVTransportURI(RemoteService remoteService, String avTransportURIString,
                                   String avTransportURIMetaData, IPushResourceCallBack.ITransportCallBack callBack) {
        // A null service is reported through mHandler with TransportFailureNotifier.
        if (remoteService == null) {
            mHandler.post(new TransportFailureNotifier(this, callBack));
            return;

        }

        ActionCallback actionCallback = new SetUriTransportAction(this, remoteService, avTransportURIString,
                avTransportURIMetaData, callBack);

        // A missing control point uses a separate task, TransportFailureTask, also posted to
        // mHandler.
        if (getControlPoint() == null) {
            mHandler.post(new TransportFailureTask(this, callBack));
            return;
        }
        getControlPoint().execute(actionCallback);
    }
}
