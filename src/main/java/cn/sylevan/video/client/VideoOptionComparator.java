/*
 * Orders video options by comparing quality and format, joined into one string, while ignoring
 * case; options whose joined strings match compare equal.
 */
package cn.sylevan.video.client;

import cn.sylevan.lua.VideoOption;

import java.util.Comparator;

class VideoOptionComparator implements Comparator<VideoOption> {
	private final DetailActivity.UrlProbeTask task;

	VideoOptionComparator(DetailActivity.UrlProbeTask task) {
		super();
		this.task = task;
	}

	public int compare(VideoOption lhs, VideoOption rhs) {
		String k1 = lhs.getQuality() + lhs.getFormat();
		String k2 = rhs.getQuality() + rhs.getFormat();
		return k1.compareToIgnoreCase(k2);
	}
}
