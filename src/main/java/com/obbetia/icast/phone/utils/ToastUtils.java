/*
 * Shows custom-layout toasts for the app. Three toasts (single-line, icon plus text, and two-line)
 * are built lazily from the application context in IcastApplication.sApp, cached in static fields
 * and reused. Each show call rewrites the cached text view, sets the duration and calls show
 * again. Every show method calls its getter first so that the matching view fields are non-null
 * before they are touched. showLocalLong replaces the cached global toast, while getToast builds a
 * separate toast on each call and records its text view in mToastTV for the showLong overloads.
 */
package com.obbetia.icast.phone.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;

import java.lang.reflect.Field;

public class ToastUtils {
	/**
	 * Text view of the toast most recently built by getToast. It is valid only until the next
	 * getToast call replaces it.
	 */
	public static TextView mToastTV;
	/**
	 * Shared single-line toast. It stays null until getGlobalToast or showLocalLong builds it.
	 */
	public static Toast mGlobalToast;
	public static TextView mGlobalToastTV;
	/**
	 * Icon and text views inside mPushGlobalToast, assigned by getPushToast.
	 */
	public static ImageView mGlobalPushToastIcon;
	public static TextView mGlobalPushToastTV;
	public static Toast mPushGlobalToast;
	/**
	 * Title and subtitle views inside m2LineGlobalToast, assigned by get2LineToast.
	 */
	public static TextView m2LineTxtTitle;
	public static TextView m2LineTxtSubTitle;
	public static Toast m2LineGlobalToast;
	
	/**
	 *  show two line toast
	 * @param lineTitle
	 * @param lineSubTitle
	 */
	public static void show2LineShort(String lineTitle, String lineSubTitle){
		// Builds the shared two-line toast on first use, so the title and subtitle fields are
		// non-null below.
		get2LineToast();
		m2LineTxtTitle.setText(lineTitle);
		m2LineTxtSubTitle.setText(lineSubTitle);
		// An empty subtitle collapses its row with GONE, so the toast shows a single line. VISIBLE
		// must be restored in the other branch because the same view is reused across calls.
		// lineSubTitle must not be null, since equals is called on it.
		if (lineSubTitle.equals("")) {
			m2LineTxtSubTitle.setVisibility(View.GONE);
		}else{
			m2LineTxtSubTitle.setVisibility(View.VISIBLE);

		}
		// The duration is reassigned on every show because the cached toast keeps whatever the
		// previous call set.
		m2LineGlobalToast.setDuration(Toast.LENGTH_LONG);
		m2LineGlobalToast.show();
	}
	
	/**
	 *  全局 toast
	 * @param resId 文本id
	 * @param useDefaultTips 未使用
	 */
	public static void showGlobalShort(int resId, boolean useDefaultTips) {
		getGlobalToast();
		// Resource overload: setText(int) resolves the string id through the view's resources.
		mGlobalToastTV.setText(resId);
		mGlobalToast.setDuration(Toast.LENGTH_SHORT);
		mGlobalToast.show();
	}

	/**
	 *  全局 toast
	 * @param sTipInfo 文本
	 * @param useDefaultTips 未使用
	 */
	public static void showGlobalShort(String sTipInfo, boolean useDefaultTips) {
		getGlobalToast();
		mGlobalToastTV.setText(sTipInfo);
		mGlobalToast.setDuration(Toast.LENGTH_SHORT);
		mGlobalToast.show();
	}

	/**
	 *  全局 toast——LENGTH_LONG
	 * @param resId 文本id
	 */
	public static void showGlobalLong(int resId) {
		showGlobalLong(resId, true);
	}
	
	/**
	 *  全局 toast——LENGTH_LONG
	 * @param sTipInfo 文本
	 */
	public static void showGlobalLong(String sTipInfo) {
		showGlobalLong(sTipInfo, true);
	}
	
	/**
	 *  全局提示——LENGTH_LONG
	 * @param resId 文本id
	 * @param useDefaultTips 未使用
	 */
	public static void showGlobalLong(int resId, boolean useDefaultTips) {
		getGlobalToast();
		mGlobalToastTV.setText(resId);
		mGlobalToast.setDuration(Toast.LENGTH_LONG);
		// Uses the same shared toast as the short variants; only the duration differs.
		mGlobalToast.show();
	}
	
	/**
	 *  全局 toast——LENGTH_LONG
	 * @param sTipInfo 文本
	 * @param useDefaultTips 未使用
	 */
	public static void showGlobalLong(String sTipInfo, boolean useDefaultTips) {
		getGlobalToast();
		mGlobalToastTV.setText(sTipInfo);
		mGlobalToast.setDuration(Toast.LENGTH_LONG);
		mGlobalToast.show();
	}
	
	/**
	 *  带有文字和图片的 toast冒泡
	 * @param sTipInfo 文本
	 * @param iconId 图片 id
	 */
	public static void showPushGlobalShort(String sTipInfo, int iconId){
		// Icon and text are both replaced on each call, so an earlier icon never lingers on the
		// shared toast.
		getPushToast();
		mGlobalPushToastTV.setText(sTipInfo);
		mGlobalPushToastIcon.setImageResource(iconId);
		mPushGlobalToast.setDuration(Toast.LENGTH_SHORT);
		mPushGlobalToast.show();
	}
	
	/**
	 *  2行显示的 toast冒泡
	 */
	public static Toast get2LineToast(){
		// Only the first call inflates the layout. Later calls return the same instance, so all
		// callers share one toast and its views.
		if (m2LineGlobalToast == null) {
			IcastApplication app = IcastApplication.sApp;
			LayoutInflater inflater = LayoutInflater.from(app);
			View v = inflater.inflate(R.layout.custom_toast_2_line, null);
			m2LineTxtTitle = (TextView)v.findViewById(R.id.txt_title_toast_2_line);
			m2LineTxtSubTitle = (TextView)v.findViewById(R.id.txt_subtitle_toast_2_line);
			// Built from the application context, so the cached toast holds no Activity and can be
			// shown from any screen.
			m2LineGlobalToast = new Toast(app);
			m2LineGlobalToast.setView(v);
			m2LineGlobalToast.setGravity(Gravity.CENTER, 0, 0);
			m2LineGlobalToast.setDuration(Toast.LENGTH_SHORT);
		}
		return m2LineGlobalToast;
	}
	
	/**
	 *  带图标的 toast冒泡
	 * @return
	 */
	@SuppressLint({ "ShowToast", "CutPasteId" })
	public static Toast getPushToast(){
		if (mPushGlobalToast == null) {
			IcastApplication app = IcastApplication.sApp;
			LayoutInflater inflater = LayoutInflater.from(app);
			View v = inflater.inflate(R.layout.custom_toast_with_icon, null);
			mGlobalPushToastTV = (TextView)v.findViewById(R.id.toast_txt);
			mGlobalPushToastIcon = (ImageView)v.findViewById(R.id.toast_icon);
			mPushGlobalToast = new Toast(app);
			mPushGlobalToast.setView(v);
			mPushGlobalToast.setGravity(Gravity.CENTER, 0, 0);
			mPushGlobalToast.setDuration(Toast.LENGTH_SHORT);
		}
		return mPushGlobalToast;
	}
	
	@SuppressLint("ShowToast")
	public static Toast getGlobalToast(){
		// Builds only when the field is null. After showLocalLong has replaced mGlobalToast, the
		// top-aligned toast it created is the one reused here.
		if(mGlobalToast == null){
			IcastApplication app = IcastApplication.sApp;
			LayoutInflater inflater = LayoutInflater.from(app);
			View v = inflater.inflate(R.layout.custom_toast, null);
			mGlobalToastTV = (TextView)v.findViewById(R.id.toast_tv);
			mGlobalToast = new Toast(app);
			mGlobalToast.setView(v);
			mGlobalToast.setGravity(Gravity.CENTER, 0, 0);
			mGlobalToast.setDuration(Toast.LENGTH_SHORT);
		}
		return mGlobalToast;
	}
	
	///////////////全局toast///////////////////
	
	public static Object getField(Object obj, String name) throws IllegalAccessException, NoSuchFieldException {   
	        // getDeclaredField looks only at fields declared on obj's runtime class, not its
	        // superclasses, and throws NoSuchFieldException when the name is absent. setAccessible
	        // allows private fields to be read.
	        Field field = obj.getClass().getDeclaredField(name); //name为指定的属性名称   
	        if (field != null) {
	            field.setAccessible(true);
	            return field.get(obj);//此处obj为指定类的实例对象   
	        }
	        return null;
	    }
	
	/**
	 *  全局 toast——LENGTH_SHORT
	 * @param sTipInfo
	 */
	public static void showGlobalShort(String sTipInfo){
		getGlobalToast();
		mGlobalToastTV.setText(sTipInfo);
		mGlobalToast.setDuration(Toast.LENGTH_SHORT);
		mGlobalToast.show();
	}
	
	/**
	 *  每次新建一个显示在顶部的全局 toast
	 * @param sTipInfo
	 */
	public static void showLocalLong(String sTipInfo){
		// Inflates a fresh view and toast on every call and stores both in the shared global
		// fields. Later showGlobal* calls therefore reuse this top-gravity toast instead of a
		// centered one.
		IcastApplication app = IcastApplication.sApp;
		LayoutInflater inflater = LayoutInflater.from(app);
		View v = inflater.inflate(R.layout.custom_toast, null);
		mGlobalToastTV = (TextView)v.findViewById(R.id.toast_tv);
		mGlobalToast = new Toast(app);
		mGlobalToast.setView(v);
		mGlobalToast.setGravity(Gravity.TOP, 0, 0);
		// The short duration set here is overridden two lines below, so the toast shows with
		// LENGTH_LONG.
		mGlobalToast.setDuration(Toast.LENGTH_SHORT);
		mGlobalToastTV.setText(sTipInfo);
		mGlobalToast.setDuration(Toast.LENGTH_LONG);
		mGlobalToast.show();
	}
	
	///////////////全局toast///////////////////
	
	/**
	 *  获取 toast
	 * @param ctx 上下文
	 * @return
	 */
	public static Toast getToast(Context ctx){
		// Unlike the cached toasts, a new toast is built on each call, and only its text view is
		// kept.
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View v = inflater.inflate(R.layout.custom_toast, null);
		mToastTV = (TextView)v.findViewById(R.id.toast_tv);
		Toast toast = new Toast(ctx);
		toast.setView(v);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	/**
	 * 
	 * @param ctx 上下文
	 * @param resId 文本id
	 * @param isDefault 未使用
	 */
	public static void showShort(Context ctx, int resId, boolean isDefault){
		// Delegates to the shared global toast with a short duration.
		showGlobalShort(resId, isDefault);
	}
	
	/**
	 * 
	 * @param ctx 上下文
	 * @param sTipInfo 显示文字
	 * @param isDefault 未使用
	 */
	public static void showShort(Context ctx, String sTipInfo, boolean isDefault){
		showGlobalShort(sTipInfo, isDefault);
	}
	
	/**
	 * 
	 * @param ctx 上下文
	 * @param resId 文本id
	 * @param isDefault 是否是默认的背景
	 */
	public static void showLong(Context ctx, int resId, boolean isDefault){
		// getToast must run first, because it points mToastTV at this toast's text view, which the
		// lines below style and fill.
		Toast toast = getToast(ctx);
		if(isDefault){
			mToastTV.setBackgroundResource(R.drawable.bg_b_8_round_8);
			mToastTV.setTextColor(Color.parseColor("#ffffff"));	
		}else{
			mToastTV.setBackgroundResource(R.drawable.bg_b_8_round_8);
			mToastTV.setTextColor(Color.parseColor("#ffffff"));
		}
		mToastTV.setText(resId);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * 
	 * @param ctx 上下文
	 * @param sTipInfo 显示文字
	 * @param isDefault 是否是默认的背景
	 */
	public static void showLong(Context ctx, String sTipInfo, boolean isDefault){
		Toast toast = getToast(ctx);
		if(isDefault){
			mToastTV.setBackgroundResource(R.drawable.bg_b_8_round_8);
			mToastTV.setTextColor(Color.parseColor("#ffffff"));	
		}else{
			mToastTV.setBackgroundResource(R.drawable.bg_b_8_round_8);
			mToastTV.setTextColor(Color.parseColor("#ffffff"));
		}
		mToastTV.setText(sTipInfo);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

}
