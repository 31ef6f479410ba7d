package cn.sylevan.sdk.core;

import cn.sylevan.video.client.ImApplication;
import cn.sylevan.video.client.R;

/**
 * The app's settings for the account server, read from the resources (values/config.xml).
 */
public class AppConfig {

	private static AppConfig instance;

	private final String appKey;

	private AppConfig(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * Synchronized so that two first calls cannot build two instances. The key is read once and
	 * kept for the process, and ImApplication must already exist.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig(ImApplication.getInstance().getString(R.string.app_key));
		}
		return instance;
	}

	public String getAppKey() {
		return appKey;
	}
}
