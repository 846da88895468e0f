/*
 * Backs an Android list of discovered devices, where each row shows a device's friendly name and a
 * selection icon. A row also shows a mirroring switch when the device is flagged for mirroring,
 * and two more layouts driven by the bean's isSupportFAudio and isSupportFMir flags. Devices enter
 * through addAll or addDevice and leave through removeDevice, which matches them by descriptor URL
 * host; addSupportMir flags a device by name so getView shows its switch. Toggling a switch goes
 * through SwitchObj, which disables the switch, posts a delayed re-enable to mhandler and reports
 * the device IP to the registered switchListener. startMirName and stopMirName decide the switch
 * state drawn on the next bind.
 */
package com.obbetia.icast.phone.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.bean.DeviceInfoBean;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;

/**
 * 设备列表适配器类
 */

public class DeviceListAdapter extends BaseAdapter {

    public final static String TAG = "DeviceListAdapter";

    //设备列表
    public List<DeviceInfoBean> mListDevs;
    public Context mContext;

    // 选中设备
    public int selectItem = -1;
    /**
     * Friendly name of the selected row, written by getView each time that row is bound and
     * cleared by setMirStatus(true).
     */
    public String mMirDevice = "";//selected image showing on
    // 设备类型：DLNA,Private协议
    public static final int TYPE_DLNA = 1;
    public static final int TYPE_PRIS = 2;

    /**
     * These two values are the msg.what codes that mhandler understands.
     */
    public final int SWITCH_ENABLE = 1;//启动镜像 消息标志
    public final int SWITCH_DISABLE = 2;//停止镜像 消息标志

    /**
     * getView compares each row's friendly name with these two: a match on startMirName checks the
     * switch and a match on stopMirName unchecks it. Every setter here empties the other field, so
     * at most one of them is non-empty.
     */
    public String stopMirName = "";
    public String startMirName = "";

    /**
     * The device list stays null until addAll or addDevice creates it, so count and lookup calls
     * need one of those first.
     */
    public DeviceListAdapter(Context content){
        mContext = content;
    }

    @Override
    public int getCount() {

        return mListDevs.size();
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<DeviceInfoBean> getData() {
        return mListDevs;
    }

    @Override
    public Object getItem(int position) {
        return mListDevs.get(position);
    }

    // 设置选中的Item
    public void setSelectItem(int selectItem) {
        // Logs the selection being replaced, not the new value.
        Log.i(TAG, "-----setSelectItem = "+ this.selectItem);
        // Before the selection moves, the previously selected device loses its mirroring flag, so
        // getView hides its switch. For example, selecting row 0 after row 2 hides row 2's switch;
        // an old value of -1 or one out of range skips this step.
        if (this.selectItem >= 0 && this.selectItem < mListDevs.size()) {
            //退出已选item
            DeviceInfoBean seldata = this.getDataByPosition(this.selectItem);
            seldata.getDeviceInfo().setbSupportMir(false);
        }
        this.selectItem = selectItem;

        notifyDataSetChanged();
    }

    /**
       * 获取选中设备
       * @return
     */
    public int getSelectItem() {
        return selectItem;
    }

    /**
     * 添加列表到设备列表，此函数供外部调用，所以在函数里面设置一下镜像状态选择
     * @param devdatas
     */
    public void addAll(List<DeviceInfoBean> devdatas) {
        if(mListDevs == null) {
            mListDevs = new ArrayList<DeviceInfoBean>();
        }

        // Unlike addDevice, no duplicate check is made here, and every incoming device has its
        // mirroring flag cleared, so no switch shows until addSupportMir sets it.
        for (DeviceInfoBean dev: devdatas
             ) {
                  //这里设置镜像选择情况，全部设置为false
                 dev.getDeviceInfo().setbSupportMir(false);
                 mListDevs.add(dev);
        }

        notifyDataSetChanged();
    }

     /**
      * 增加设备到设备列表
      * @param bean
     */
    public void addDevice(DeviceInfoBean bean) {

        Log.d(TAG,"add devices");
        if(mListDevs == null){
            mListDevs = new ArrayList<DeviceInfoBean>();
        }

        if (mListDevs != null) {
            Log.d(TAG,"add devices xxxx");

            boolean Isexist = false;
            int length =mListDevs.size();

            // Duplicates are judged by friendly name only: if an equal name is already listed, the
            // new bean is dropped and the earlier entry stays.
            for (int i=0;i<length;i++)
            {
                if (mListDevs.get(i).getDeviceInfo().getDevice().getDetails().
                        getFriendlyName().equals(bean.getDeviceInfo().getDevice().
                        getDetails().getFriendlyName()))
                    Isexist = true;
            }

            if (!Isexist)
                mListDevs.add(bean);
        }
        Log.d(TAG,"Devlist size:" + mListDevs.size());
        notifyDataSetChanged();
    }

    /**
     * 添加支持镜像的设备
     * @param name
     */
     public void addSupportMir(String name) {
         Log.d(TAG, "Add PriType:" + name);

         if(mListDevs != null) {
             // Only the first device with that friendly name is flagged, and getView then shows
             // its switch row. An unknown name changes nothing but still triggers a refresh.
             for (DeviceInfoBean obj : mListDevs) {
                 if (obj.getDeviceInfo().getDevice().getDetails().
                          getFriendlyName().equals(name)) {
                     //设置镜像选中状态
                     obj.getDeviceInfo().setbSupportMir(true);
                     break;
                 }
            }
        }

        Log.d(TAG,"Devlist size:" + mListDevs.size());
        notifyDataSetChanged();
     }

    /**
     * 删除设备
     * @param bean
     */

    public void removeDevice(DeviceInfoBean bean){

        if(mListDevs.size() == 0)
        {
            //清除选中设备
            selectItem = -1;
            notifyDataSetChanged();
            return;
        }

        DeviceInfo selInfo = null;
        // The selected DeviceInfo is captured by reference before any removal shifts positions, so
        // the selected row can still be recognised afterwards.
        if (selectItem != -1 && mListDevs.size() > 0)
            selInfo = mListDevs.get(selectItem).getDeviceInfo();

        // 遍历所有的设备列表，判断是否存在相同的设备
        boolean exist = true;
        // Every entry whose descriptor URL host equals the given bean's host is removed, not only
        // the first. After each removal the for-each loop is left and restarted, because removing
        // from an ArrayList while iterating it throws ConcurrentModificationException.
        while (exist)
        {
            exist = false;
            for (DeviceInfoBean mListDev : mListDevs) {
                DeviceInfoBean obj = mListDev;
                // 存在相同设备，删除
                if (obj.getDeviceInfo().getDevice().getIdentity().getDescriptorURL().getHost().
                        equals(bean.getDeviceInfo().getDevice().getIdentity().getDescriptorURL().getHost())) {
                    // Example: with selectItem 3 and matching rows at 0 and 1, both lie above the
                    // selection, so selectItem goes 3, 2, 1 and still points at the same device.
                    // Once it is -1 no later removal changes it, since indexOf of a listed entry
                    // is never below 0.
                    if (selInfo != null && obj.getDeviceInfo() == selInfo) {
                        //选中设备删除了，清掉选中状态
                        selectItem = -1;
                    } else if (mListDevs.indexOf(obj) < selectItem) {
                        // a row above the selected one: the selection moves up with its device
                        selectItem--;
                    }
                    mListDevs.remove(obj);
                    exist = true;
                    break;
                }
            }
        }
        Log.d(TAG,"Devlist size:" + mListDevs.size());
        notifyDataSetChanged();

    }

    /**
     * 删除设备
     * 从list中除去全部设备
     */
    public void removeAllDevice(){
        // Clears in place, so a list obtained earlier from getData or getDeviceInfo empties too.
        // No notify is sent here; the view refreshes on the next notifyDataSetChanged.
        if(null != mListDevs)
            mListDevs.clear();
        //清除选中设备
        selectItem = -1;
    }

    /**
     *item数据类
     */
    class ViewHolder {
        //标题
        public TextView title;
        //设备类型
        public TextView type;
        //选择图标
        public ImageView img;
        //图标布局
        public LinearLayout linearLayout;
        //音视频镜像开关的布局
        public LinearLayout swl;
        //音视频镜像开关
        public Switch sw;

        /**
         * getView shows fMirll when isSupportFMir is true and fAudioll when isSupportFAudio is
         * true; it only sets the visibility of these layouts.
         */
        public LinearLayout fMirll;

        public Switch fMirSt;

        public LinearLayout fAudioll;

        public Switch fAudioSt;
    }

    // 消息标记
    public Handler mhandler = new Handler() {
      // A Handler built with no Looper binds to the thread that creates the adapter, so these
      // clickable changes run there. msg.obj must be the CompoundButton that sendMsg passed:
      // SWITCH_DISABLE makes it ignore taps and SWITCH_ENABLE restores them.
      public void handleMessage(Message msg) {
           switch (msg.what) {
              case SWITCH_DISABLE:
               {
                   CompoundButton view = (CompoundButton)msg.obj;
                   view.setClickable(false);
                  }
                   break;
               case SWITCH_ENABLE:
                 {
                    CompoundButton view = (CompoundButton)msg.obj;
                    view.setClickable(true);
                  }
                    break;
                 default:
                    break;
          }
      }
    };

    /**
     * 发送SWITCH状态控制消息，防止频繁点击
     * @param msgType 消息标志
     * @param view switch按钮
     * @param delay 延时
     */
    public void sendMsg(int msgType, CompoundButton view, int delay) {
        // 获取Message对象
        Message msg = new Message();
        // 为Message的what字段赋值
        msg.what = msgType;
        // The delay is in milliseconds; SwitchObj posts SWITCH_ENABLE with 1500, so a switch stays
        // unclickable for about 1.5 s after each toggle.
        msg.obj = view;
        // 延时发送消息
        mhandler.sendMessageDelayed(msg, delay);
    }

    /**
     * 获取指定位置的item
     * @param position item位置
     * @return
     */
    public DeviceInfoBean getDataByPosition(int position){
        // Returns null only when the list was never created; a position outside the list throws
        // IndexOutOfBoundsException.
        if(mListDevs != null )
            return mListDevs.get(position);
        else
            return null;
    }

    /**
     * 返回设备list
     * @return
     */
    public List<DeviceInfoBean> getDeviceInfo(){
        return mListDevs;
    }

    /**
     * 获取指定位置的设备信息中的FriendlyName
     * @param index index item位置
     * @return
     */
    public String getFnamebyIndex(int index)
    {
        // An entry with no device yields an empty string rather than null.
        String result = "";
        Device pDev = mListDevs.get(index).getDeviceInfo().getDevice();
        if (pDev != null) {
            result = pDev.getDetails().getFriendlyName();
        }
        return result;
    }

    /**
     * 根据IP查找设备
     * @param dev
     * @return
     */
    public RemoteDevice findDevByIp(String dev){
        RemoteDevice result = null;
        // Linear scan that returns the first device whose descriptor host equals dev, or null when
        // none match. A device without a host gets null from getDevIp, which never equals dev, so
        // it is skipped.
        for (DeviceInfoBean listdev: mListDevs
             ) {
            RemoteDevice obj = listdev.getDeviceInfo().getDevice();
            String Ip = getDevIp(obj);
            if (dev.equals(Ip)){
                result = obj;
                break;
            }
        }
        return result;
    }

    /**
     * 获取设备描述URL中的IP
     * @param device
     * @return
     */
    public String getDevIp(RemoteDevice device)
    {
         // The host of the descriptor URL serves as the device IP. A null device, identity, URL or
         // host all give null.
         if ((device!= null)&& device.getIdentity() != null)
         {
             URL deviceURl = device.getIdentity().getDescriptorURL();
             if(deviceURl != null && deviceURl.getHost() != null) {
                 Log.d(TAG,"getDev IP"+deviceURl.getHost());
                 return deviceURl.getHost();
             }
         }

         return null;
    }
    /**
     * dev is the IP from getDevIp (possibly null), and state is true to start mirroring and false
     * to stop.
     */
    public interface switchListener{
        void mirswitch(String dev, boolean state);

    }
    public switchListener mListener;
    /**
     * 设置switch回调函数
     * @param listener 回调接口
     */
    public void setListener(switchListener listener)
    {
        mListener = listener;
    }

    // 处理镜像switch：解决状态重复问题
    class SwitchObj implements CompoundButton.OnCheckedChangeListener
    {
        /**
         * Position captured when the row was bound; getView installs a fresh SwitchObj on every
         * bind, so it matches the row's current entry.
         */
        public int position;
        public DeviceListAdapter mAdapter;

        public SwitchObj(int pos, DeviceListAdapter adapter){
            position = pos;
            mAdapter = adapter;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            //通过延时消息实现防抖
            compoundButton.setClickable(false);
            // Taps are blocked at once and re-enabled by mhandler 1500 ms later, so a second tap
            // within that time has no effect.
            sendMsg(SWITCH_ENABLE,compoundButton, 1500);

            DeviceInfoBean bean1 = mAdapter.getDataByPosition(position);
            //通过设备获取到IP
            String Ip = mAdapter.getDevIp(bean1.getDeviceInfo().getDevice());
            if (b)
            {
                Log.d(TAG, "check True:" + Ip);
                //通知监听者开启镜像
                mAdapter.mListener.mirswitch(Ip,true);
                // Recording the name keeps the switch checked when the row is rebound. mListener
                // must have been set through setListener before any toggle.
                startMirName = bean1.getDeviceInfo().getDevice().getDetails().
                        getFriendlyName();
                stopMirName = "";

            }
            else
            {
                Log.d(TAG, "check False:" + position);
                //通知监听者关闭镜像
                mAdapter.mListener.mirswitch(Ip,false);
                stopMirName = bean1.getDeviceInfo().getDevice().getDetails().
                        getFriendlyName();
                startMirName = "";
            }
            return;
        }
    }

    /**
     * Lets a state change reported from elsewhere reach the list: the next bind unchecks the
     * switch of the row with this name.
     */
    public void refreshStopMir(String friendlyName) {
        stopMirName = friendlyName;
        startMirName = "";
        notifyDataSetChanged();
    }

    /**
     * The next bind checks the switch of the row with this name and clears any pending stop name.
     */
    public void refreshStartMir(String friendlyName) {
        startMirName =friendlyName;
        stopMirName = "";
        notifyDataSetChanged();
    }

    /**
     * 设置设备镜像使能状态，列表数据刷新用
     * @param bState true:关;false:开
     */
    public void setMirStatus(boolean bState) {
        // Only true does anything: it clears mMirDevice and refreshes when the selection points at
        // a listed row. The resulting getView for that row sets mMirDevice again.
        if(bState) {
            mMirDevice = "";
            if(selectItem >= 0 && selectItem < mListDevs.size()) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
        // when convertView is null, otherwise the cached holder is reused. Every child state below
        // must therefore be set on each bind.
        if(null == convertView)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.app_listview_item, null);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.app_listview_item_title);
            holder.img = (ImageView)convertView.findViewById(R.id.img_select);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.app_lv_item);
            holder.swl = (LinearLayout) convertView
                    .findViewById(R.id.app_listview_switchline);
            holder.sw = (Switch) convertView
                    .findViewById(R.id.app_listview_item_switch);
            //f_mirror
            holder.fMirll = convertView.findViewById(R.id.item_device_list_f_mirror_ll);
            holder.fMirSt = convertView.findViewById(R.id.item_device_list_f_mirror_st);
            holder.fAudioll = convertView.findViewById(R.id.item_device_list_f_audio_ll);
            holder.fAudioSt = convertView.findViewById(R.id.item_device_list_f_audio_st);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        //中文处理
        String name = null;
        // Any exception while reading device details or setting up the row, including
        // UnsupportedEncodingException from the charset lookup, is only printed. The selection
        // icon below is still updated.
        try {
            String deviceName = mListDevs.get(position).getDeviceInfo().getDevice().getDetails()
                    .getFriendlyName();

            // If every character fits in one byte, each character is cut to its low byte and the
            // bytes are decoded as UTF-8. For example, the chars U+00C3 and U+00A9 become the
            // bytes C3 A9, which decode to "é".
            byte[] b = new byte[deviceName.length()];

            for (int k = 0; k < deviceName.length(); k++) {
                b[k] = (byte) deviceName.charAt(k);
                // A character beyond one byte means the name is already real text, so its own
                // UTF-8 bytes are used and decoding returns it unchanged.
                if (deviceName.charAt(k) > 0xFF) {
                    b = deviceName.getBytes();
                    break;
                }
            }
            name = new String(b, "UTF-8");
            // bytes that are no UTF-8 (a real "é" is the lone byte E9) came from real text too
            if (name.indexOf('\uFFFD') >= 0) name = deviceName;
            holder.title.setText(name);
            //支持镜像、视频列表显示开关
            boolean bsupport = false;
            bsupport = mListDevs.get(position).getDeviceInfo().isbSupportMir();
            if(bsupport){

                String DevName = "";
                DevName = getFnamebyIndex(position);

                //这里只是界面显示

                // a recycled row still has the listener of the row it showed before
                holder.sw.setOnCheckedChangeListener(null);
                // With the listener detached, these setChecked calls reach neither mirswitch nor
                // the debounce. A row whose name matches neither field keeps whatever checked
                // state its recycled switch already had.
                if(startMirName.equals(DevName))
                    holder.sw.setChecked(true);
                if(stopMirName.equals(DevName))
                    holder.sw.setChecked(false);

                holder.swl.setVisibility(View.VISIBLE);
                //进入后设置图片状态改变的listener，只是界面显示
                holder.sw.setOnCheckedChangeListener(new SwitchObj(position,this));

            }
            else
            {
                holder.swl.setVisibility(View.GONE);
            }

            //f_mirror双协议兼容
            DeviceInfoBean deviceInfoBean = mListDevs.get(position);

            if(deviceInfoBean.isSupportFAudio()){
                holder.fAudioll.setVisibility(View.VISIBLE);
            }else{
                holder.fAudioll.setVisibility(View.GONE);
            }

            if(deviceInfoBean.isSupportFMir()){
                holder.fMirll.setVisibility(View.VISIBLE);
            }else{
                holder.fMirll.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

       // selectItem -1 never equals a position, so no row shows the icon. Drawing the selected row
       // also records its name in mMirDevice.
       if(selectItem==position){

           holder.img.setVisibility(View.VISIBLE);
           mMirDevice = getFnamebyIndex(position);
       }else{
           holder.img.setVisibility(View.GONE);
       }

        return convertView;
    }
}
