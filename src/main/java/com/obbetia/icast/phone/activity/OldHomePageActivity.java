/*
 * Shows a grid of installed non-system apps whose package names are in a fixed allowlist, each
 * cell with the app's label and icon, and launches the app on tap. onCreate calls queryAppInfo
 * first, which fills appList. It then shows a notice when appList is empty and hands the same list
 * to GridViewAdapter. AppInfo carries each app's label, package, icon and launch intent, and
 * ViewHolder caches a cell's views through the view tag. Grid positions index appList directly,
 * which onItemClick relies on.
 */
package com.obbetia.icast.phone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.icast.phone.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class OldHomePageActivity extends Activity implements AdapterView.OnItemClickListener {
	public GridView gridView;
	public TextView loadText;
	public ArrayList<AppInfo> appList = new ArrayList<>();
	public ArrayList<String> supportAppList = new ArrayList<String>();
	/**
	 * Copied into supportAppList by queryAppInfo so installed packages can be matched with
	 * contains().
	 */
	public String[] supportAppArray = {"com.qiyi.video","com.tencent.qqlive","com.youku.phone","com.pplive.androidphone","com.netease.cloudmusic","com.ting.mp3.android","com.kugou.android","tv.pps.mobile","com.cmcc.cmvideo","com.pplive.androidphone","com.storm.smart","com.letv.android.client","com.tencent.qqsports","com.wukongtv.wkcast","tv.danmaku.bili",
			"com.hunantv.imgo.activity","com.zhongduomei.rrmj.society","com.sohu.sohuvideo","com.ss.android.article.video","com.duowan.kiwi","air.tv.douyu.android","com.pplive.androidphone.sport","com.quanminkghuoqu", "com.tencent.qqmusic", "cmccwm.mobilemusic"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		gridView = (GridView) findViewById(R.id.app_gv);
		loadText = (TextView) findViewById(R.id.no_device);
		// appList must be filled before the size check and the adapter that follow.
		queryAppInfo();
		if(appList.size() == 0){
			loadText.setVisibility(View.VISIBLE);
			loadText.setText("当前没有可用应用！");
		} else {
			loadText.setVisibility(View.GONE);
		}
		GridViewAdapter adapter = new GridViewAdapter(this,appList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Per-app record filled once in queryAppInfo; the icon starts null and the strings start empty
	 * until the setters run.
	 */
	private class AppInfo {
		public Drawable appIconDrawable;
		public String appNameString;
		public String packageNameString;
		public Intent intent;
		public AppInfo() {
			appNameString = "";
			packageNameString = "";
			appIconDrawable = null;
		}
		
		public Drawable GetAppIconDrawable() {
			return appIconDrawable;
		}
		
		public String GetAppName() {
			return appNameString;
		}
		
		public String GetAppPackageName() {
			return packageNameString;
		}
		
		public void SetAppIconDrawable(Drawable drawable) {
			appIconDrawable = drawable;
		}
		
		public void SetAppName(String appname) {
			appNameString = appname;
		}
		
		public void SetAppPackageName(String packName) {
			packageNameString = packName;
		}

		public Intent getIntent() {
			return intent;
		}

		public void setIntent(Intent intent) {
			this.intent = intent;
		}
	}

	/**
	 * Binds a cell's icon and label views once so recycled cells skip findViewById.
	 */
	class ViewHolder {
		public ImageView appIcon;
		public TextView appname;
		
		public ViewHolder(View view) {
			appIcon = (ImageView)view.findViewById(R.id.app_gv_item_img);
			appname = (TextView)view.findViewById(R.id.app_gv_item_text);
		}
	}
	
	// 自定义GridView适配器
	class GridViewAdapter extends BaseAdapter {
		public ArrayList<AppInfo> mlistAppInfo = null;
		public LayoutInflater infater = null;
		
		/**
		 * Keeps the caller's list reference, so it shows appList exactly as queryAppInfo left it.
		 */
		public GridViewAdapter(Context context, ArrayList<AppInfo> apps) {
			infater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlistAppInfo = apps;
		}

		@Override
		public int getCount() {
			if(mlistAppInfo != null) {
				return mlistAppInfo.size();
			} else {
				return -1;
			}
		}

		@Override
		public Object getItem(int position) {
			if(mlistAppInfo != null) {
				return mlistAppInfo.get(position);
			} else {
				return -1;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			AppInfo appinfo = null;

			if(mlistAppInfo != null) {
				// A recycled view is reused only if it carries a holder tag; otherwise a fresh
				// cell is inflated and tagged.
				if(convertView == null || convertView.getTag() == null) {
					convertView = infater.inflate(R.layout.app_gv_item, null);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder)convertView.getTag();
				}
				// Position indexes mlistAppInfo directly, so cell order matches appList order.
				appinfo = (AppInfo)getItem(position);
				viewHolder.appIcon.setImageDrawable(appinfo.GetAppIconDrawable());
				viewHolder.appname.setText(appinfo.GetAppName());
				return convertView;
			} else {
				return null;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same index as the grid cell because the adapter shows appList unchanged.
		Intent intent = appList.get(position).getIntent();
		// Launch exceptions are caught and printed, so a failed start leaves this screen open.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void queryAppInfo() {
		try {
			int i = 0;
			for (i = 0; i < supportAppArray.length; i++) {
				supportAppList.add(supportAppArray[i]);
			}
		} catch (Exception e) {
			Log.i("LBJ", supportAppList.size() + "");
		}
		PackageManager pm = this.getPackageManager();
		List<PackageInfo> packagesList = getPackageManager()
				.getInstalledPackages(0);
		int i = 0;
		for (i = 0; i < packagesList.size(); i++) {
			PackageInfo pInfo = packagesList.get(i);
			// An app is kept only when FLAG_SYSTEM is clear and its package is allowlisted; a
			// listed package whose flags include FLAG_SYSTEM is skipped.
			if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && supportAppList.contains(pInfo.packageName)) {
				AppInfo appInfo = new AppInfo();
				appInfo.SetAppName(pInfo.applicationInfo.loadLabel(getPackageManager()).toString());
				appInfo.SetAppPackageName(pInfo.packageName);
				appInfo.SetAppIconDrawable(pInfo.applicationInfo.loadIcon(getPackageManager()));
				new Intent();
				// The stored intent is whatever the package manager returns as the app's launcher
				// entry and is used as-is on tap.
				appInfo.setIntent(pm.getLaunchIntentForPackage(pInfo.packageName));
				appList.add(appInfo);
			}
		}
	}

}
