/*
 * Provides static helpers for the phone app. They format byte sizes and durations, convert dp to
 * pixels, create the app's storage folders, and read the local IPv4 address and the version code.
 * SharedPreferences back a per-id permission flag store and a generated MAC string. The folder
 * helpers build on getDir, which roots everything in a DIR folder on external storage. getAppDir
 * falls back to a /flash mount probed by hasFlash and then to internal storage, while the video
 * and temp getters return null when there is no external storage.
 */
package com.obbetia.icast.phone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.obbetia.icast.phone.IcastApplication;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;

public class UtilClass {
	public static final String DIR = "Ushi";//文件夹名称
	public static final String App_DIR = "app";//apk存放文件夹名称
	public static final String Vedio_DIR = "vedio";//vedio存放文件夹名称
	public static final String TEMP_DIR = "temp";//temp存放文件夹名称
	
	
	/**
	 * 转换单位
	 * 
	 * @param lenth
	 * @return
	 */
	public static String computeLength(long lenth) {
		// Counts how many times the size can be divided by 1024 before reaching zero, which picks
		// the unit. Example: 1536/1024 = 1 gives a count of 1, then 1/1024 = 0 stops the loop, so
		// the result is 1536/1024 = 1.5, formatted as "1.50K". Zero or negative input skips the
		// loop and yields a count of 0.
		int conut = 0;
		long lenth_tmp = lenth;
		while (lenth_tmp > 0) {
			lenth_tmp = lenth_tmp / 1024;
			if (lenth_tmp > 0) {
				conut++;
			}
		}

		double length = lenth / Math.pow(1024, conut);

		// Always two decimals, so 512 bytes renders as "512.00Byte".
		DecimalFormat df1 = new DecimalFormat("0.00"); // 格式化小数
		String s1 = df1.format(length);

		String countString;
		switch (conut) {
		case 0:
			countString = "Byte";
			break;
		case 1:
			countString = "K";
			break;
		case 2:
			countString = "M";
			break;
		case 3:
			countString = "G";
			break;
		default:
			countString = "Byte";
		}

		return s1 + countString;
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. At
		// density 1.5, 3dp gives 4.5 + 0.5 = 5.0, so the result is 5.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static float dip2pxFloat(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same scaling without the cast, so the 0.5 offset stays in the returned value. Density
		// 2.0 and 10dp return 20.5.
		return (dpValue * scale + 0.5f);
	}
	

    /**
     * 获取file对象，文件夹"Ushi"
     * 
     */
    public static File getDir(){
    	// Returns null when the external storage root does not exist, and callers check for that
    	// before building subfolders.
    	if(Environment.getExternalStorageDirectory().exists()){
    		File d = new File(Environment.getExternalStorageDirectory(), UtilClass.DIR);
    		if(!d.exists()){
    			d.mkdir();
    		}
    		return d;
    	}else{
    		return null;
    	}
    }
    
    /**
     * 获取apk存放文件"app" app目录存在SDcard上
     * @param context
     * @return
     */
    public static File getAppDir(Context context){
    	File f = getDir();
    	if(f != null && f.exists()){
    		File dir = new File(f,App_DIR);
    		if(!dir.exists()){
    			dir.mkdir();
    		}
    		return dir;
    	}else{
    		// Fallback order: external DIR/app first, then /flash/DIR/app when hasFlash succeeds,
    		// then DIR/app under the app's private files directory. Each level is created if
    		// absent.
    		String dir = "/flash/" + DIR;
    		if(hasFlash()){//如果SD卡没有挂载，检查FlashMemory是否有挂载
    			File appdir = new File(dir);
    			if(!appdir.exists()){
    				appdir.mkdir();
    			}
    			appdir = new File(appdir,App_DIR);
    			if(!appdir.exists()){
    				appdir.mkdir();
    			}
    			return appdir;
    		}else{//如果SD卡和FlashMemory都没有挂载，应用存放在内部存储 FileDir
    			File appdir = new File(context.getFilesDir(),DIR);
        		if(!appdir.exists()){
        			appdir.mkdir();
        		}
        		appdir = new File(appdir,App_DIR);
        		if(!appdir.exists()){
        			appdir.mkdir();
        		}
        		return appdir;
    		}
    	}
    }
    
    /**
     * 获取Vedio存放路径，存在SD卡上,若SD卡未挂载，返回值为null,取不到
     * @return
     */
    public static File getVedioDir(){
    	File f = getDir();
    	if(f != null && f.exists()){
    		File dir = new File(f,Vedio_DIR);
    		if(!dir.exists()){
    			dir.mkdir();
    		}
    		return dir;
    	}else{
    		return null;
    	}
    }
    
    /**
     * 获取TempDir存放路径，存在SD卡上,若SD卡未挂载，返回值为null,取不到
     * @return
     */
    public static File getTempDir(){
    	File f = getDir();
    	if(f != null && f.exists()){
    		File dir = new File(f,TEMP_DIR);
    		if(!dir.exists()){
    			dir.mkdir();
    		}
    		return dir;
    	}else{
    		return null;
    	}
    }
    
    /**
     * 判断手机是否有fLASH
     * 
     * @return
     */
    public static boolean hasFlash() {
        boolean result = false;
        // Detects a writable /flash mount by creating and then deleting a probe file. Returns
        // false when the file already exists or creation throws.
        File testFile = new File("/flash/test.dat");
        try {
            if (testFile.createNewFile()) {
                result = true;
                testFile.delete();
            }
        } catch (IOException e) {
            result = false;
        }

        return result;
    }
    
    /**
     * get Permission
     * @param context
     * @param Appid
     * @return flag
     */
    public static int getPermission(Context context,String Appid){
    	SharedPreferences pref = context.getSharedPreferences("PERMISSION_INFO", Context.MODE_PRIVATE);
    	// A missing id reads as 0, so 0 is the flag for any app id never stored.
    	if(pref == null) return 0;
    	int flag = pref.getInt(Appid, 0);
    	return flag;
    }
    
    /**
     * set Permission
     * 
     * @param context
     * @param Appid
     * @param flag
     */
    public static void setPermission(Context context,String Appid,int flag){
    	Log.i("totem", "id->"+Appid+"&flag->"+flag);
    	SharedPreferences mPref = context.getSharedPreferences("PERMISSION_INFO", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = mPref.edit();
    	
    	edit.putInt(Appid, flag);
    	// commit writes the preference to disk synchronously on the calling thread.
    	edit.commit();
    }
    
    /**
	 * 判断字符串中是否含有中文字符
	 * @param sInput
	 * @return
	 */
	public static final boolean isChineseCharacter(String sInput) {
		char c[] = sInput.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Tests each char against the CJK Unified Ideographs range and returns at the first
			// hit. An empty string returns false.
			if (c[i] >= 0x4e00 && c[i] <= 0x9fbb) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据传进来的字符串判讲是否为当前的渠道包  --- 如果是为  true 反之为false
	 * @param channel 传进来的源型标志
	 * @return
	 */
	public static boolean isEqualCurrentChannel(String channel){
		// Case-insensitive comparison against a fixed channel name. A null argument returns false,
		// because equalsIgnoreCase accepts null.
		return "xiaomi".equalsIgnoreCase(channel);
	}
	
	/**
	 * 毫秒数转换为时间
	 * @param millis 要解析的毫秒数
	 * @param showDay 是否显示天
	 * @param showMillis 是否显示毫秒
	 * @return 返回类似00:00:00格式的字符串
	 */
	public static String millisTimeToDotFormat(long millis, boolean showDay, boolean showMillis) {
		String sTime;
		// Removes days, hours, minutes and seconds in turn, so millis ends as the remainder under
		// 1000. Example: 3,723,045 ms gives 0 days, 1 hour, 2 minutes, 3 seconds and 45 ms.
		long day = (millis / (1 * 24 * 3600 * 1000));
		millis -= day * (24 * 3600 * 1000);
		long hour = millis / (1 * 3600 * 1000);
		millis -= hour * (3600 * 1000);
		long min = millis / (1 * 60 * 1000);
		millis -= min * (60 * 1000);
		long second = millis / (1 * 1000);
		millis -= second * 1000;
		
		String sDay = (day < 10 ? new StringBuilder("0"): new StringBuilder("")).append(day).toString();
		String sHour = (hour < 10 ? new StringBuilder("0"): new StringBuilder("")).append(hour).toString();
		String sMin = (min < 10 ? new StringBuilder("0"): new StringBuilder("")).append(min).toString();
		String sSecond = (second < 10 ? new StringBuilder("0"): new StringBuilder("")).append(second).toString();
		// Milliseconds below 100 get one leading zero, so 45 becomes "045".
		String sMillis = (millis < 100 ? new StringBuilder("0") : new StringBuilder("")).append(millis).toString();
		sDay = showDay ? sDay + ":" : "";
		sMillis = showMillis ? "." + sMillis : "";
		
		// Without days, a zero hour is dropped: 65,000 ms gives "01:05", while 3,723,045 ms gives
		// "01:02:03", plus ".045" when showMillis is set. With showDay every field is kept, as in
		// "00:01:02:03".
		if(!showDay){
			if(sHour.equals("00")){
	    		sTime = sMin + ":" + sSecond + sMillis;
	    	}else{
	    		sTime = sHour + ":" + sMin + ":" + sSecond + sMillis;
	    	}
		}else{
			sTime = sDay + sHour + ":" + sMin + ":" + sSecond + sMillis;
		}
		
		return sTime;
	}
	
	/**
	 * 用来获得ip信息
	 * @return
	 */
	public static String getIpAddressString() {
		try {
			for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
				NetworkInterface netI = enNetI.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress())
						return inetAddress.getHostAddress();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "0.0.0.0";
	}
	
	public static int getVerCode(Context context) {
		// -1 signals that the package info could not be found.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}
	
	/**
	 * 存放随机生成的MAC的SharedPreferences
	 * @param mac
	 */
	public static void setMac(String mac){
		IcastApplication ctx = IcastApplication.sApp;
		SharedPreferences sp = ctx.getSharedPreferences("MAC", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("MAC",mac);
		editor.commit();
	}
	
	/**
	 * 获得随机生成的MAC
	 * @return
	 */
	public static String getRandomMACaddress(){
		String mac = null;
		StringBuilder smac = null;

		IcastApplication ctx = IcastApplication.sApp;
		SharedPreferences sp = ctx.getSharedPreferences("MAC", Context.MODE_PRIVATE);
		// Reuses the stored MAC, so the value stays the same across calls and launches. A new one
		// is generated only when none is saved.
		mac = sp.getString("MAC", null);
		
		if(mac == null){
			smac = new StringBuilder();
			String macs[] = new String[]{"1","2","3","4","5","6","7","8","9","0","A","B","C","D","E","F"};
			Math.random();
			// Each of the six rounds appends two hex characters and a colon. The substring then
			// drops the trailing colon, leaving 17 characters in the form XX:XX:XX:XX:XX:XX.
			for (int i = 0; i < 6; i++) {
				smac.append(macs[(int) (Math.random() * 15 + 1)]);
				smac.append(macs[(int) (Math.random() * 15 + 1)]);
				smac.append(":");
			}
			mac = smac.toString().substring(0, smac.toString().length()-1);
			setMac(mac);//将随机生成的mac地址存入SharedPreferences
		}

		return mac;
	}
    
}
