package com.pelvalix.mirror.dlna.bean;

import d.c.b.a.c_2;
import d.c.b.p;

/**
 * Request to start an app by package name, together with a mode and an intent.
 */
public class StartAppBean {

	@c_2("package")
	public String packageName;

	public int mode;

	@c_2("intent")
	public IntentData intent;

	/**
	 * Builds the string from a new StartAppBean; intent may be null, and mode is not checked here.
	 */
	public static String getData(String packageName, int mode, IntentData intent) {
		StartAppBean bean = new StartAppBean(packageName, mode, intent);
		return new p().a(bean);
	}

	public StartAppBean(String packageName, int mode, IntentData intent) {
		this.packageName = packageName;
		this.mode = mode;
		this.intent = intent;
	}

	public IntentData getIntent() {
		return intent;
	}

	public int getMode() {
		return mode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setIntent(IntentData intent) {
		this.intent = intent;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Intent parts: action, target component and data, each set on its own.
	 */
	public static class IntentData {
		@c_2("act")
		public String action;
		@c_2("cmp")
		public ComponentName cmp;
		@c_2("data")
		public String data;

		public String getAction() {
			return action;
		}

		public ComponentName getCmp() {
			return cmp;
		}

		public String getData() {
			return data;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public void setCmp(ComponentName cmp) {
			this.cmp = cmp;
		}

		public void setData(String data) {
			this.data = data;
		}

		/**
		 * Package and class pair; a local type rather than android.content.ComponentName, so
		 * neither can be passed where the other is expected.
		 */
		public static class ComponentName {

			@c_2("packageName")
			public String packageName;

			@c_2("className")
			public String className;

			public ComponentName(String packageName, String className) {
				this.packageName = packageName;
				this.className = className;
			}

			public String getClassName() {
				return className;
			}

			public String getPackageName() {
				return packageName;
			}

			public void setClassName(String className) {
				this.className = className;
			}

			public void setPackageName(String packageName) {
				this.packageName = packageName;
			}
		}
	}
}
