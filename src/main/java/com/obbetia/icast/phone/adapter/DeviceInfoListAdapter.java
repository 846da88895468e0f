/*
 * Holds the UPnP devices (jupnp RemoteDevice) shown in a list and tracks which one is selected.
 * addDevice and removeDevice change the list by friendly name and descriptor host, keep
 * selectedPosition on the same device, and notify the RecyclerView. addSupportMir flags a listed
 * device by name. Each row shows the device's name, host and selection state. A tap selects the
 * row and calls the listener only while the phone is on Wi-Fi. selectedPosition is shared by
 * binding, the click handler and the removal logic, with -1 meaning nothing is selected.
 */
package com.obbetia.icast.phone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.bean.DeviceInfoBean;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;

public class DeviceInfoListAdapter extends RecyclerView.Adapter {
    public final static String TAG = "DeviceInfoListAdapter";

    public List<DeviceInfoBean> dataList = new ArrayList<>();
    public Context mContext;

    public int selectedPosition = -1;
    /**
     * Read by onCreateViewHolder: 0 and 1 choose between two row layouts.
     */
    public int type;

    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClickListener(int position,DeviceInfoBean tv);
    }

    public void setOnItemClickLis(OnItemClickListener listener) {
        this.listener = listener;
    }

    public DeviceInfoListAdapter(Context context, int type) {
        this.mContext = context;
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Returns the host part of the device's descriptor URL, or null when the device, its identity,
     * the URL or its host is missing; setData shows this value as the device address.
     */
    private String getDevIp(RemoteDevice device){
        if(device == null) return null;
        RemoteDeviceIdentity identity = device.getIdentity();
        if(identity == null) return null;
        URL url = identity.getDescriptorURL();
        String ip = null;
        if(url != null && url.getHost() != null){
            ip = url.getHost();
            Log.d(TAG, "getDev IP" + url.getHost());
        }
        return ip;
    }

    public void addDevice(DeviceInfoBean deviceInfoBean){
        Log.d(TAG,"add devices");
        if(dataList == null) dataList = new ArrayList<>();
        // set when a device with the same name and host is already listed
        boolean add_dev = false;
        if(dataList == null) return;
        Log.d(TAG,"add devices xxxx");
        for (int index = 0; index < dataList.size(); index++) {
            DeviceInfoBean info = dataList.get(index);
            if(info.getDeviceInfo().getDevice().getDetails().getFriendlyName().equals(deviceInfoBean.getDeviceInfo().
                    getDevice().getDetails().getFriendlyName()) && info.getDeviceInfo().getDevice().
                    getIdentity().getDescriptorURL().getHost().equals(deviceInfoBean.getDeviceInfo().getDevice().
                    getIdentity().getDescriptorURL().getHost()) ){
                add_dev = true;
            }
        }
        if(!add_dev) {
            dataList.add(deviceInfoBean);
        }
        Log.d(TAG,"Devlist size:" + dataList.size());
        notifyDataSetChanged();
    }

    /**
     * Calls setbSupportMir(true) on the first entry whose friendly name equals devname and then
     * stops, so later entries with that name are left as they are. A name that is not listed
     * changes nothing but still triggers a redraw.
     */
    public void addSupportMir(String devname){

        Log.d(TAG, "Add PriType:" + devname);
        if(dataList != null) {
            for (DeviceInfoBean deviceInfoBean : dataList) {
                if (deviceInfoBean.getDeviceInfo().getDevice().
                        getDetails().getFriendlyName().equals(devname)) {
                    deviceInfoBean.getDeviceInfo().setbSupportMir(true);
                    break;
                }
            }

        }
        Log.d(TAG,"Devlist size:" + dataList.size());
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so a caller's edits change what the adapter shows.
     */
    public List<DeviceInfoBean> getData(){
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getSelectItem(){
        return this.selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder) holder).setData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        switch (type) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_info_list, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_info_list_contain_ip, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;

        public ImageView  mImgIcon;
        public TextView  mTxtDeviceName;
        public TextView  mTxtDeviceIp;
        public ImageView  mImgStatus;

        public View mVLine;


        public ViewHolder(View itemView) {
            super(itemView);
            this.layout =itemView.findViewById(R.id.item_device_info_list_container_rl);
            mImgIcon = itemView.findViewById(R.id.item_device_info_list_icon);
            mTxtDeviceName = itemView.findViewById(R.id.item_device_info_name);
            mTxtDeviceIp = itemView.findViewById(R.id.item_device_info_ip);
            mImgStatus = itemView.findViewById(R.id.item_device_info_list_check_status);
            mVLine = itemView.findViewById(R.id.item_device_info_list_line);
        }

        public void setData(final int position) {
            final DeviceInfoBean deviceInfoBean = dataList.get(position);
            if (deviceInfoBean == null) return;
            String friendlyName = dataList.get(position).getDeviceInfo().getDevice().getDetails().getFriendlyName();
            String devIP = getDevIp(dataList.get(position).getDeviceInfo().getDevice());
            // The last row hides its divider line. The other rows set it visible again, because
            // holders are reused.
            if (position == dataList.size() - 1) {
                this.mVLine.setVisibility(View.GONE);
            } else {
                this.mVLine.setVisibility(View.VISIBLE);
            }

            // names made only of single-byte chars are re-decoded as UTF-8 bytes
            byte[] bytes = new byte[friendlyName.length()];
            // For example, a name received as the two chars 0xC3 0xA9 becomes the bytes C3 A9 and
            // displays as é. A single char above 0xFF means the text is already decoded, so the
            // whole string is converted by getBytes() in the platform default charset instead.
            for(int i = 0; i < friendlyName.length(); i++) {
                bytes[i] = (byte) friendlyName.charAt(i);
                if (friendlyName.charAt(i) > 0xFF) {
                    bytes = friendlyName.getBytes();
                    break;
                }
            }
            // Java guarantees UTF-8 support, so the catch only satisfies the checked exception;
            // the IP text is set inside the same try.
            try {
                mTxtDeviceName.setText(new String(bytes, "UTF-8"));
                mTxtDeviceIp.setText(devIP);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Both views get an explicit state so that a reused holder does not keep an earlier
            // selection.
            if (selectedPosition == position) {
                mImgIcon.setSelected(true);
                mImgStatus.setSelected(true);
            } else {
                mImgIcon.setSelected(false);
                mImgStatus.setSelected(false);
            }

            this.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap counts only when NetworkUtil reports a connection of type "wifi";
                    // otherwise a toast is shown and the selection stays unchanged.
                    if(NetworkUtil.isNetworkConnected(mContext) && NetworkUtil.getNetworkTypeStr(mContext).equals("wifi")){
                        // Set without notifying, so the highlighted rows change only at the next
                        // rebind, for example after setSelectItem.
                        selectedPosition = position;

                        if (listener != null) {
                            listener.onItemClickListener(position,deviceInfoBean);
                        }
                    } else{
                        ToastUtils.showGlobalShort("未连接局域网");
                    }
                }
            });
        }
    }



    /**
     * Clears the entries and the selection without notifying, so the view updates only at the next
     * notify.
     */
    public void removeAllDevice(){
        if(dataList != null)
            dataList.clear();
        selectedPosition = -1;
    }

    /**
     * Removes every entry whose descriptor host equals the given device's host, then moves
     * selectedPosition to wherever the previously selected device now sits. For example, with A,
     * B, C listed and C selected at 2, removing B's host leaves A, C with selection 1, and
     * removing C's host sets -1.
     */
    public void removeDevice(DeviceInfoBean device){
        if(dataList.size() == 0) {
            selectedPosition = -1;
            notifyDataSetChanged();
            return;
        }
        boolean remove_dev;
        DeviceInfo old_dev = null;
        // Keeps the selected DeviceInfo object itself, because indexes shift as entries are
        // removed.
        if(selectedPosition != -1 && dataList.size() > 0)
            old_dev = dataList.get(selectedPosition).getDeviceInfo();
        do{ //移除设备队列
            remove_dev = false;
            // Each match is removed, then the loop is left and restarted, because removing inside
            // a running for-each over an ArrayList throws ConcurrentModificationException. The
            // do-while repeats until a full pass removes nothing.
            for (DeviceInfoBean deviceInfoBean : dataList) {
                DeviceInfo info = deviceInfoBean.getDeviceInfo();
                String devIp;
                devIp = deviceInfoBean.getDeviceInfo().getDevice().getIdentity().getDescriptorURL().getHost();
                if (devIp.equals(device.getDeviceInfo().getDevice().getIdentity().getDescriptorURL().getHost())) {
                    if(old_dev != null && (info == old_dev)){
                        selectedPosition = -1;
                    }
                    remove_dev = true;
                    dataList.remove(deviceInfoBean);
                    break;
                }
            }
        }while(remove_dev);
        // Finds the kept device by object identity, not by name or host.
        if(old_dev != null && selectedPosition != -1) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getDeviceInfo() == old_dev) {
                    selectedPosition = i;
                    break;
                }
            }
        }

        Log.d(TAG,"Devlist size:" + dataList.size());
        notifyDataSetChanged();
        return;
    }
    /**
     * The log shows the previous selection, because it runs before the assignment.
     */
    public void setSelectItem(int position) {
        Log.i(TAG, "-----setSelectItem = " + selectedPosition);
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
