/*
 * Checks DownloadDao against the real download table under Robolectric. The test inserts two
 * episodes of one video, finds one by a four-part key and moves it from unfinished to finished
 * with an update. It then deletes that record and checks what remains.
 */
package cn.sylevan.video.client.db;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cn.sylevan.video.client.domain.DownloadVideo;

/** DownloadDao's records through the real download table (DatabaseHelper's imove.db). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadDaoTest {

	/**
	 * Records differ only in id, item index and the paths built from it; all share video 250,
	 * source 1 and quality 2.
	 */
	private static DownloadVideo video(int itemIndex) {
		DownloadVideo video = new DownloadVideo();
		video.setId(itemIndex);
		video.setVideoId(250);
		video.setVideoName("长安十二时辰 第" + itemIndex + "集");
		video.setTotalProgress(100);
		video.setProgress(40);
		video.setPicUrl("http://images.example/cover/250.png");
		video.setScore("8.3");
		video.setPath("http://media.example/250-" + itemIndex + "/mp4-2-1.mp4");
		video.setOriginalPath("http://site.example/v/250-" + itemIndex + ".html");
		video.setLocalPath("/data/download/25012" + itemIndex + ".mp4");
		video.setVideoQuality(2);
		video.setVideoSourceIcon("http://images.example/cover/source-1.png");
		video.setVideoSourceId(1);
		video.setItemIndex(itemIndex);
		video.setState(1);
		video.setFileExtension(".mp4");
		return video;
	}

	/**
	 * The round trip is judged on these fields in this order. List equality compares them one by
	 * one, so any field lost or altered by the table fails the test.
	 */
	private static List<Object> fields(DownloadVideo v) {
		return Arrays.asList(v.getId(), v.getVideoName(), v.getTotalProgress(), v.getProgress(), v.getPicUrl(), v.getScore(),
				v.getPath(), v.getOriginalPath(), v.getLocalPath(), v.getVideoSourceIcon(), v.getDownloadLength(),
				v.getTotalLength(), v.getState(), v.getFileExtension(), v.getKey());
	}

	@Test
	public void recordsRoundTripFinishAndDelete() {
		// Clears DatabaseHelper's static instance, so the DAO opens a helper for this test's
		// application instead of one kept from an earlier test.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
		DownloadVideo first = video(1);
		dao.insert(first);
		dao.insert(video(2));
		assertEquals(fields(first), fields(dao.find(250, 1, 1, 2)));
		// Changing only the last argument from 2 to 1 finds nothing.
		assertNull(dao.find(250, 1, 1, 1));
		assertEquals(2, dao.queryUnfinished().size());
		assertTrue(dao.queryFinished().isEmpty());

		first.setProgress(100);
		first.setState(3);
		first.setDownloadLength(40000);
		first.setTotalLength(40000);
		// State 3 with full progress moves the record to finished, leaving episode 2 as the only
		// unfinished record.
		dao.update(first);
		assertEquals(fields(first), fields(dao.queryFinished().get(0)));
		assertEquals(2, dao.queryUnfinished().get(0).getItemIndex());

		dao.delete(first);
		assertNull(dao.find(250, 1, 1, 2));
		// After deleting episode 1, only episode 2 remains in the table.
		assertEquals(1, dao.queryAll().size());
	}
}
