// Stand-in for ShareSDK's entry point: the platforms the app uses, the login one (Weibo) first.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	public static final String WEIBO = "Weibo";

	private static Platform[] platforms;

	public static synchronized void initSDK(Context context) {
		// The list is fixed here; ShareSDK builds it from the app's platform configuration.
		if (platforms == null)
			platforms = new Platform[] { new Platform(context, WEIBO, true), new Wechat(context),
					new WechatMoments(context) };
	}

	public static synchronized Platform[] getPlatformList(Context context) {
		initSDK(context);
		return platforms;
	}

	public static Platform getPlatform(Context context, String name) {
		for (Platform platform : getPlatformList(context))
			if (platform.getName().equals(name))
				return platform;
		return null;
	}
}
