package cn.sylevan.video.client;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImScopeType;

/**
 * Starts playing a video picked from a list: INNER videos open the detail screen, the others play
 * their web page in the full-screen player.
 */
public class PlayManager {
	private static PlayManager instance;

	private PlayManager() {}

	public static PlayManager getInstance() {
		if (instance == null) {
			instance = new PlayManager();
		}
		return instance;
	}

	public void preparePlay(Activity activity, ImVideo video, AdapterView<?> parent) {
		if (video.getScope() == ImScopeType.INNER) {
			Intent intent = new Intent(activity, DetailActivity.class);
			intent.putExtra("videoId", video.getId());
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, CyberPlayerActivity.class);
			intent.putExtra("video-page-url", video.getWebPage());
			intent.putExtra("video-name", video.getName());
			activity.startActivity(intent);
		}
	}
}
