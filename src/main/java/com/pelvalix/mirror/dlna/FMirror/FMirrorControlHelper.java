/*
 * Coordinates a reverse-screen session. It hosts three WebSocket servers (control, data and audio)
 * on fixed ports, dials a touch WebSocket on the connected device, turns view touches into JSON
 * sent over that touch socket, and sends plain-text commands over the control socket. start is the
 * entry point: it records the surface and view size, checks for a device, opens the servers,
 * connects the touch socket and enables orientation tracking. onSocketDestroy closes the sockets,
 * stops the servers and notifies the listener. The three server sockets are static, and the helper
 * callback objects receive this instance and act on its public fields. onSendBdMsg builds the
 * decoder from whichever sockets are stored when it runs, and setStartAudio needs that decoder to
 * exist.
 */
package com.pelvalix.mirror.dlna.FMirror;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.pelvalix.mirror.dlna.interfaces.IReverseScreenListener;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;

import app.outline.text.log.DebugLog;
import app.mirror.dlna.socket.WatchDogTask;
import app.mirror.dlna.socket.ControlServerListenCallback;
import app.mirror.dlna.socket.DataServerRetryCallback;
import app.mirror.dlna.socket.AudioServerRetryCallback;
import app.mirror.dlna.socket.DeviceOrientationListener;
import app.mirror.dlna.socket.RotationDecoderListener;
import app.mirror.dlna.socket.ControlWebSocketCallback;
import app.mirror.dlna.socket.DataWebSocketCallback;
import app.mirror.dlna.socket.AudioWebSocketCallback;
import app.mirror.dlna.socket.TouchConnectCallback;

import java.util.Timer;

public class FMirrorControlHelper implements TextureView.SurfaceTextureListener,
        View.OnTouchListener {
	public String TAG = "FMirrorManager";
	/**
	 * Created lazily by getInstance; the public constructor still lets other instances be made.
	 */
	public static FMirrorControlHelper instance;
	/**
	 * These sockets are static, so every instance and every callback that holds one sees the same
	 * three sockets.
	 */
	public static WebSocket mControlSocket=null;
	public static WebSocket mDataSocket = null;
	public static WebSocket mAudioSocket= null;
	public TextureView mTextureView;

	public PlayerDecoder priPlayer=null;

	/**
	 * Set by start and onSurfaceTextureAvailable and cleared when the texture is destroyed;
	 * onSendBdMsg passes the current value to the decoder.
	 */
	public  Surface mSurface = null;

	public int mViewWidth;
	public int mViewHeight;
	public int phoneOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	public OrientationEventListener orientationEventListener;

	public int deviceWidth = 0;
	public int deviceHeight = 0;

	public AsyncHttpServer mControlServer = null;
	/**
	 * Fixed listening ports that onStartSocket binds the control, data and audio servers to.
	 */
	public int mControlPort = 21100;
	public AsyncHttpServer mDataServer = null;
	public int mDataPort = 21099;
	public AsyncHttpServer mAudioServer = null;
	public int mAudioPort = 21096;
	public IReverseScreenListener listener;
	public boolean isFriendReady=false;
	/**
	 * Static codec type passed to each new PlayerDecoder through getEncodeCodecType.
	 */
	public static int mEcoderCodecType;

	/**
	 * With singleCastSupport on, a stored control socket is closed before the new one replaces it;
	 * with it off, the old socket is dropped without being closed.
	 */
	public final void SetControlSocket(
			WebSocket PrimaryControlSocket) {
		if( ( mControlSocket != null  )  && (singleCastSupport) )
		{
			DebugLog.log(DebugLog.newBuilder("close opened control socket:"), mControlSocket, TAG );
			mControlSocket.close();
		}
		mControlSocket = PrimaryControlSocket;
	}
	
	public final void SetDataSocket(
			WebSocket PrimaryDataSocket) {
		if( ( mDataSocket != null  )  && (singleCastSupport) )
		{
			DebugLog.log(DebugLog.newBuilder("close opened data socket:"), mDataSocket, TAG );
			mDataSocket.close();
		}
		mDataSocket = PrimaryDataSocket;
	}
	
	public final void SetAudioSocket(
			WebSocket PrimaryAudioSocket) {
		if( ( mAudioSocket != null  )  && (singleCastSupport) )
		{
			DebugLog.log(DebugLog.newBuilder("close opened audio socket:"), mAudioSocket, TAG );
			mAudioSocket.close();
		}
		mAudioSocket = PrimaryAudioSocket;

	}
	
	/* When true, an already opened socket is closed once a new
	 * connection replaces it. */
	public Boolean singleCastSupport = true;

	public Context mContext;
	public FMirrorControlHelper(Context context) {
		mContext = context;
	}

	/**
	 * Later calls ignore their context argument and return the first instance, which keeps the
	 * first context.
	 */
	public static FMirrorControlHelper getInstance(Context context){
		if(instance == null){
			instance = new FMirrorControlHelper(context);
		}
		return instance;
	}

	public PlayerDecoder.DecoderListener mDecListener = null;

	/**
	 * Runs on every onStartSocket, so each start gets a new decoder listener bound to this helper.
	 */
	private void initDecoderListener(){
		mDecListener = new RotationDecoderListener(this);
	}

	/**
	 * These callbacks are built during construction and hold this instance; onStartSocket
	 * registers the three server ones as error callbacks.
	 */
	public CompletedCallback mControlCallback = new ControlServerListenCallback(this);

	public CompletedCallback mDataCallback = new DataServerRetryCallback(this);

	public CompletedCallback mAudioCallback = new AudioServerRetryCallback(this);

	public String mRemoteIp;
	public String localIp;
	public AsyncHttpServer.WebSocketRequestCallback ControlsocketCallback = new ControlWebSocketCallback(this);
	public AsyncHttpServer.WebSocketRequestCallback DatasocketCallback = new DataWebSocketCallback(this);
	public AsyncHttpServer.WebSocketRequestCallback AudiosocketCallback = new AudioWebSocketCallback(this);
	public AsyncHttpClient.WebSocketConnectCallback websocketTouchCallback = new TouchConnectCallback(this);

	public WebSocket webSocketTouch;

	public WebSocket getControlWebSocket(){
		return mControlSocket;
	}
	
	public WebSocket getDataWebSocket(){
		return mDataSocket;
	}
	public WebSocket getAudioWebSocket(){
		return mAudioSocket;
	}

	/**
	 * Sockets are closed before the servers stop. Each field is set to null so that onStartSocket
	 * and start can create fresh ones later. The orientation listener is only disabled, so
	 * initOrientationEventListener reuses it.
	 */
	public void onSocketDestroy(){
		if (webSocketTouch != null) {
			webSocketTouch.close();
			webSocketTouch =null;
		}
		if(mControlSocket != null){
			mControlSocket.close();
			mControlSocket = null;
		}
		if(mAudioSocket != null){
			mAudioSocket.close();
			mAudioSocket  = null;
		}
		if(mDataSocket!= null){
			mDataSocket.close();
			mDataSocket  = null;
		}
		Log.d(TAG, "onDestroy");

		if (mControlServer != null) {
			mControlServer.stop();
			mControlServer=null;
		}

		if (mDataServer != null) {
			mDataServer.stop();
			mDataServer=null;
		}

		if (mAudioServer != null) {
			mAudioServer.stop();
			mAudioServer=null;
		}

		if(listener != null){
			listener.onExit();
		}
		if(orientationEventListener != null){
			orientationEventListener.disable();
		}
	}

	/**
	 * Each server is created only while its field is null, so repeated calls leave running servers
	 * alone. Every server accepts WebSockets at the root path, and the method always returns true.
	 */
	public  boolean onStartSocket() {
		initDecoderListener();

		if (mControlServer == null) {
			mControlServer = new AsyncHttpServer();
			mControlServer.websocket("/", null, ControlsocketCallback );
			mControlServer.setErrorCallback(mControlCallback);
			mControlServer.listen(mControlPort);
			Log.d(TAG, "Control Server Listen");
		}


		if (mDataServer == null) {
			mDataServer = new AsyncHttpServer();
			mDataServer.websocket("/", null, DatasocketCallback);
			mDataServer.setErrorCallback(mDataCallback);
			mDataServer.listen(mDataPort);
			Log.d(TAG, "Data Server Listen");
		}

		if (mAudioServer == null) {
			mAudioServer = new AsyncHttpServer();
			mAudioServer.websocket("/", null, AudiosocketCallback);
			mAudioServer.setErrorCallback(mAudioCallback);
			mAudioServer.listen(mAudioPort);
			Log.d(TAG, "Audio Server Listen");
		}
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.e(TAG, "onSurfaceTextureAvailable: ");
		// A new Surface wraps the texture on each availability event.
		mSurface  = new Surface(surface);
		mViewWidth = width;
		mViewHeight = height;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false leaves releasing the SurfaceTexture to the app instead of the
		// TextureView.
		mSurface= null;
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "onTouchEvent");

		float x =event.getX();
		float y = event.getY();


		// The parcel and the rebuilt event below feed only the log output; the socket receives
		// just the JSON text.
		Parcel dst = Parcel.obtain();

		String eventText = "{";

            eventText += "\"action\":" + event.getAction();
            eventText += ",";

            eventText +="\"touch\":[";

			 int pointerNum = event.getPointerCount();
                Log.d(TAG, "original "+event.toString());


			int deviceWidth = this.deviceWidth;
			int deviceHeight = this.deviceHeight;
			int deviceOriginWidth = this.mViewWidth;
			int deviceOriginHeight = this.mViewHeight;

			MotionEvent.PointerProperties[] pProps = new MotionEvent.PointerProperties[pointerNum];
            MotionEvent.PointerCoords[] pCoords = new MotionEvent.PointerCoords[pointerNum];
                for(int i = 0; i<pointerNum;i++){
                    MotionEvent.PointerCoords pCoord = new MotionEvent.PointerCoords();
                    pCoord.pressure = 1.0f;
				Log.e(TAG, "TXT --- onTouch: x --- " + event.getX(i) + " --- y ---" + event.getY(i));
					double x1;
					double y1;
					// Map view coordinates onto the remote 1920x1080 screen
					if(mRotate){
						// In the rotated layout the view width spans 1080 and the height spans
						// 1920, so a 1080-wide view maps x one to one.
						x1 = event.getX(i) / (this.mViewWidth/1080.0f);
						y1 = event.getY(i) / (this.mViewHeight/1920.0f);
					}else{
						x1 = event.getX(i) / (this.mViewWidth/1920.0f);
						y1 = event.getY(i) / (this.mViewHeight/1080.0f);
					}
                    eventText += "{";
                    eventText += "\"x\":"+(int)x1 + ",";
                    eventText +="\"y\":"+(int)y1 + ",";
                    eventText +="\"id\":"+event.getPointerId(i) + "";
                    pCoord.x = (float) x1;
                    pCoord.y = (float) y1;
                    pCoords[i] = pCoord;
                    eventText += "}";

                    // The comma goes between entries and is left out after the last pointer, which
                    // keeps the array valid JSON.
                    if(i<pointerNum-1){
                        eventText += ",";
                    }
                    MotionEvent.PointerProperties pProp = new MotionEvent.PointerProperties();
                    pProp.id = event.getPointerId(i);
                    pProp.toolType = event.getToolType(i);
                    pProps[i] = pProp;
                }
		
		eventText += "]";
		
		eventText += "}";
		 Log.d(TAG, "JSON TXT:"+eventText);
			
        long eventTime = SystemClock.uptimeMillis();
        int actionPoint = event.getAction();

        // The rebuilt event carries the scaled coordinates and a fresh timestamp; it is serialized
        // into the parcel for logging, and the parcel is recycled afterward.
        MotionEvent resultEv = MotionEvent.obtain(eventTime,eventTime, actionPoint,
                pointerNum, pProps, pCoords,
                0, 0, 1, 1, 0, 0, 0, 0);

        dst.setDataPosition(0);
        resultEv.writeToParcel(dst, 0);
        dst.setDataPosition(0);
		DebugLog.log("actionPoint :",actionPoint, TAG);
        Log.d(TAG, resultEv.toString());
        Log.d(TAG, "Parcel:"+dst.toString());
		// Touches are dropped until the touch socket is connected, yet the method still returns
		// true and so consumes the event.
		if(webSocketTouch!= null)
        webSocketTouch.send(eventText);
        dst.recycle();
		return true;
	}

	public boolean mRotate;

	/**
	 * Each command is a bare text frame on the control socket and is skipped while no control
	 * socket is stored.
	 */
	public void sendStopVideoData(){
		Log.e(TAG, "sendStopVideoData: STOPTDATA" );
		if(mControlSocket != null){
			mControlSocket.send("STOPTDATA");
		}
	}
	public void sendVideoData(){
		Log.e(TAG, "sendVideoData: SENDTDATA" );
		if(mControlSocket != null){
			mControlSocket.send("SENDTDATA");
		}
	}
	public void sendStopAudioData(){
		Log.e(TAG, "sendStopAudioData: STOPAUDIODATA" );
		if(mControlSocket != null){
			mControlSocket.send("STOPAUDIODATA");
		}
	}
	public void sendAudioData(){
		Log.e(TAG, "sendAudioData: SENDAUDIODATA" );
		if(mControlSocket != null){
			mControlSocket.send("SENDAUDIODATA");
		}
	}

	public void sendDisableAACData(){
		if(mControlSocket != null){
			mControlSocket.send("DISABLE_AAC");
		}
	}

	public void sendEnableAACData(){
		if(mControlSocket != null){
			mControlSocket.send("ENABLE_AAC");
		}
	}
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}
	public String address;
	public void setTextureView(TextureView mTextureView) {
		this.mTextureView = mTextureView;
		// Reapplying the view's own layout params and invalidating asks it to lay out and redraw.
		this.mTextureView.setLayoutParams(mTextureView.getLayoutParams());
		mTextureView.invalidate();
	}

	/**
	 * Needs setTextureView to have run first. Orientation 1 rotates the view 270 degrees and swaps
	 * its scale so the rotated content fills the same box: a 1080x1920 view gets scaleX 1920/1080
	 * ≈ 1.78 and scaleY 1080/1920 = 0.5625. It also sets mRotate, which switches onTouch to the
	 * rotated mapping.
	 */
	private void setTextureOrientation(){
		if(orientation == 1){
			this.mTextureView.setRotation(ORIENTATION_270);
			mRotate = true;

			mTextureView.setScaleX(mViewHeight/(float)mViewWidth);
			mTextureView.setScaleY(mViewWidth/(float)mViewHeight);
			Log.e(TAG, "SHZ:setUIHW : " + mTextureView.getWidth() + " --- "+mTextureView.getHeight());
		}else{
			mRotate  =false;
			this.mTextureView.setRotation(0);
			mTextureView.setScaleX(1f);
			mTextureView.setScaleY(1f);
		}
	}
	/**
	 * Without a connected device nothing starts and the listener gets 10005, as when the touch
	 * socket cannot connect. An existing touch socket is closed first, so only one stays open.
	 */
	public void start(SurfaceTexture surface, int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
		mSurface = new Surface(surface);
		if(webSocketTouch!= null){
			webSocketTouch.close();
			webSocketTouch = null;
		}
		if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
			if (listener != null) listener.onError(10005, "不支持反向投屏");
			return;
		}
		// The servers listen before the TV hears the phone's IP on the touch socket and connects back.
		onStartSocket();
		// The device IP is read again after the null check above; the touch socket dials port 6000
		// on it, and the outcome goes to websocketTouchCallback.
		address = DeviceControllerManager.getInstance().getConnectDevice().getDeviceIP();
		AsyncHttpClient.getDefaultInstance().websocket("ws://" + address +":"+6000 , (String) null, websocketTouchCallback);
		initOrientationEventListener(mContext);
	}

	/**
	 * The listener is created once and reused across sessions, and it is enabled only when the
	 * sensor can report orientation.
	 */
	private void initOrientationEventListener(final Context context) {
		if(orientationEventListener == null){
			orientationEventListener = new DeviceOrientationListener(this, context,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (orientationEventListener.canDetectOrientation()) {
			orientationEventListener.enable();
		}
	}

	private static final int ORIENTATION_270 =270 ;

	public int orientation = -1;

	/**
	 * Applies the new rotation and scale to the texture view at once.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		setTextureOrientation();
	}

	private void setTimer(){
		new Timer("dog").scheduleAtFixedRate(new WatchDogTask(this),2000,1500);
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public void setListener(IReverseScreenListener listener) {
		this.listener = listener;
	}

	public int getEncodeCodecType() {
		return mEcoderCodecType;
	}

	/**
	 * 根据拿到的底层编码格式，生成一个在Android端相同协议的解码器
	 */
	public final void onSendBdMsg(String decodecType){
		// Builds a new decoder on each call from the current sockets, codec type and listeners,
		// then points it at the current surface, even when that surface is null.
		priPlayer = new PlayerDecoder(getDataWebSocket(),getAudioWebSocket(),getControlWebSocket(),getEncodeCodecType(), mDecListener,listener);
		priPlayer.setSurface(mSurface);
	}

	public void setDeviceWH(int deviceWidth,int deviceHeight) {
		this.deviceWidth = deviceWidth;
		this.deviceHeight  = deviceHeight;
	}

	public void setStartAudio(boolean isStart){
		// Needs onSendBdMsg to have created priPlayer first.
		priPlayer.isStartAudio = isStart;
	}

	/**
	 * Snaps a sensor angle to 0, 90, 180 or 270 only when it lies strictly within 10 degrees. For
	 * example, 355 gives 0, 95 gives 90, 45 or exactly 10 gives -1, and -1 (unknown) stays -1.
	 */
	public final int formatOrientation(int i) {
		if(i == -1){
			return -1;
		}
		if(i > 350 || i < 10){
			return 0;
		}else if(i > 80 && i < 100){
			return 90;
		}else if (i > 170 && i < 190){
			return 180;
		}else if(i > 260 && i < 280){
			return 270;
		}
		return -1;
	}
}
