package com.jalvovia.shz.multicast.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import debug.log.support.util.DebugLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MultiPriScreenClientService extends Service
{
    public static final String BROADCAST_IP = "229.0.0.12";// 广播IP
    public static final int BROADCAST_PORT = 12400;// 广播端口
    public static final String TAG = "MultiPriScreenClient";
    public InetAddress address;
    public MulticastSocket socket;
    /**
     * Cleared at each start; getIPList returns this same list, not a copy.
     */
    public List<String> deviceList = new ArrayList<String>();
    public DeviceL deviceService;
    /**
     * The binder reaches the service through this reference; get() returns null once the service
     * has been collected.
     */
    public WeakReference<MultiPriScreenClientService> myService = new WeakReference<MultiPriScreenClientService>(this);
    public String IP;
    public WifiManager.MulticastLock multicastLock;
    /**
     * Duplicates are allowed, so a callback registered twice is called twice for each message.
     */
    public List<CallBack> callBacks = new LinkedList<CallBack>();
    /**
     * 取得 查找屏幕服务
     *
     * @return
     */
    private DeviceL getDeviceL()
    {
        // Built on the first bind, after which every bind returns this same binder.
        if (deviceService == null)
        {
            deviceService = new DeviceL();
        }
        return deviceService;
    }
    /**
     * 
     * 绑定服务
     * 
     */
    public class DeviceL extends Binder
    {
        public void stopWork()
        {
            workflag=false;
        }

        public void startWork()
        {
            workflag=true;
        }

        public MultiPriScreenClientService getMyService()
        {
            return myService.get();
        }
    }

    /**
     * 
     * 获取设备IP地址列表
     *
     * @return
     */
    private List<String> getIPList()
    {
        return deviceList;
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return getDeviceL();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Every start begins with an empty list.
        deviceList.clear();

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi can drop multicast packets unless this lock is held; the listening thread releases
        // it when it finishes.
        multicastLock = wifiManager.createMulticastLock("MulticastClient.PriScreen");
        multicastLock.acquire();

        // The address comes back as a packed int and int2ip turns it into dotted text for the
        // announcement.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        IP = int2ip(ip);
        Log.d(TAG, "wifi_ip address------" + IP);
        try {
            socket = new MulticastSocket(BROADCAST_PORT);
            address = InetAddress.getByName(BROADCAST_IP);
            // A receive that waits longer than 10 seconds throws, which ends the listening loop
            // through the catch below.
            socket.setSoTimeout(10000);// 每次接收最多等待10秒
            // A TTL of 2 limits how many router hops the announcement can travel.
            socket.setTimeToLive(2);
            // Passing true asks the socket to turn off local loopback of its own sent packets.
            socket.setLoopbackMode(true);
            socket.joinGroup(address);

            new Thread(){
                @Override
                public void run() {

                    try {
                        sendMultiBroadcast("client:"+IP);
                            // k counts down from 25 to 0, so there are at most 26 receives, with a
                            // 50 ms pause after each.
                            int k=25;
                            while(k>=0) {
                                String name = receiveMultiBroadcast();
                                Log.d(TAG, "wifi_ip address-----receiveMultiBroadcast-" + name);
                                if (name.startsWith("START")) {
                                    String sip = name.split(":")[1];
                                    // The reply is handed to the main-thread handler, so callbacks
                                    // never run on this socket thread.
                                    Message msg = handler.obtainMessage();
                                    Log.e("1MainActivity---->", sip);
                                    msg.obj = sip;
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                                Thread.sleep(50);
                                k--;
                            }
                    }catch (Exception e) {
                        // A timeout, a parse failure or a socket error all end the listening
                        // early; the socket is closed and set to null so the cleanup below skips
                        // it.
                        e.printStackTrace();
                        if (socket != null) {
                            socket.close();
                            socket = null;
                        }
                    }
                    try {
                        if (socket != null) {
                            socket.close();
                            socket = null;
                        }
                        // The lock is released here whether the loop ran to the end or was cut
                        // short.
                        multicastLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Android will not restart the service by itself if it is killed.
        return Service.START_NOT_STICKY;
    }
    /**
     * The lowest byte becomes the first octet; for example, 0x0101A8C0 gives 192.168.1.1.
     */
    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }
    public boolean workflag = true;
    /**
     * 接收广播返回的数据
     *
     * @return 接收到的数据（去除首尾空白）
     * @throws IOException
     */
    private String receiveMultiBroadcast() throws IOException {
        // Datagrams longer than 512 bytes are cut off to fit this buffer.
        byte[] data = new byte[512];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        socket.receive(packet);
        // The whole buffer is decoded, and trim then removes the unused zero bytes after the
        // message.
        String name = new String(packet.getData()).trim();
        DebugLog.logJoined("get data :", name, TAG);
        return name;
    }
    /**
     * 发送广播
     *
     * @param data
     */
    private void sendMultiBroadcast(String data)
    {
        byte[] bytes = data.getBytes();
        // Sent to the group on the same port the socket listens on.
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, BROADCAST_PORT);
        try
        {
            socket.send(packet);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Bound to the main looper, so handleMessage and every CallBack run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, which the listener sets for START replies, is passed to the
            // callbacks.
            if (msg.what==1){
                String sip = (String) msg.obj;
                if (callBacks!=null&&callBacks.size()>0){
                    Iterator<CallBack> callBackIterator = callBacks.iterator();
                    while (callBackIterator.hasNext()){
                        CallBack callBack = callBackIterator.next();
                        callBack.postMessage(sip);
                    }

                }
            }
            super.handleMessage(msg);
        }
    };
    public interface CallBack{
        void postMessage(String str);
    }

    public void registerCallBack(CallBack callBack){
        if (callBacks!=null){
            callBacks.add(callBack);
        }
    }
    /**
     * Removes only the first matching entry and returns true if one was found; returns false
     * otherwise.
     */
    public boolean unRegisterCallBack(CallBack callBack){
        if (callBacks!=null&& callBacks.contains(callBack)){
            return callBacks.remove(callBack);
        }

        return false;
    }
}
