/*
 * Builds a nested JSON object via getData from a package name, an int mode and optional
 * IntentData. IntentData nests an action, a ComponentName and a data string under the keys act,
 * cmp and data, and ComponentName holds packageName and className.
 */
package com.pelvalix.mirror.dlna.bean;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

public class StartAppBean {

	/**
	 * Java reserves the word package, so the field takes another name and the annotation restores
	 * the JSON key package.
	 */
	@SerializedName("package")
	public String packageName;

	public int mode;

	@SerializedName("intent")
	public IntentData intent;

	/**
	 * getData("com.x", 1, null) gives {"package":"com.x","mode":1}, since Gson omits the null
	 * intent by default.
	 */
	public static String getData(String packageName, int mode, IntentData intent) {
		StartAppBean bean = new StartAppBean(packageName, mode, intent);
		return new Gson().toJson(bean);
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

	public static class IntentData {
		@SerializedName("act")
		public String action;
		/**
		 * Serialized as a nested object, e.g. "cmp":{"packageName":"p","className":"c"}.
		 */
		@SerializedName("cmp")
		public ComponentName cmp;
		@SerializedName("data")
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
		 * The annotation values equal the field names, so the JSON keys match the Java ones.
		 */
		public static class ComponentName {

			@SerializedName("packageName")
			public String packageName;

			@SerializedName("className")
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
