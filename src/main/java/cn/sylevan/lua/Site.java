package cn.sylevan.lua;

import java.util.ArrayList;
import java.util.List;

/**
 * A video site of the test list, with its videos.
 */
public class Site {

	private String name;
	private List<Video> videos = new ArrayList<Video>();

	public Site(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Video> getVideos() {
		// The live list, not a copy; adding to it has the same effect as addVideo.
		return videos;
	}

	public void addVideo(Video video) {
		videos.add(video);
	}
}
