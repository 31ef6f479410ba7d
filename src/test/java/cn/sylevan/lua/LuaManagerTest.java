/*
 * Checks LuaManager end to end. Through the downloaded main.lua it resolves a page into format and
 * quality options and segments, filters them by a format mask, passes headers into segments, and
 * returns empty or null on failure. It also checks the rules checkUpdates follows when fetching
 * scripts. Each test gets a fresh manager, and most call update before resolving so a script is in
 * place.
 */
package cn.sylevan.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

@RunWith(LuaProgramRunner.class)
public class LuaManagerTest {

	static final String PAGE = "http://site.example/v/101-1.html";
	static final String REFERER_PAGE = "http://site.example/v/201-1.html";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context context;
	LuaManager lua;
	File scripts;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// Resetting the static instance field makes getInstance build a new manager, so no update
		// time or state leaks from an earlier test.
		ReflectionHelpers.setStaticField(LuaManager.class, "instance", null);
		context = RuntimeEnvironment.getApplication();
		lua = LuaManager.getInstance(context);
		scripts = new File(context.getFilesDir(), "lua-script");
	}

	@After
	public void tearDown() {
		// Clears the script folder that serve sets, so it does not carry into the next test.
		System.clearProperty("standin.scripts");
	}

	/**
	 * Joins format and quality for each option, so format mp4 with quality 1 becomes mp41.
	 */
	static String formats(LuaResult r) {
		List<String> list = new ArrayList<String>();
		for (VideoOption o : r.getOptions()) {
			list.add(o.getFormat() + o.getQuality());
		}
		return String.join(",", list);
	}

	int update() throws Exception {
		// Zeroing the last check time lets checkUpdates run again at once instead of returning -1
		// within 60 s.
		lua.lastCheckUpdateTime = 0;
		return lua.checkUpdates(new DefaultHttpClient());
	}

	/** The script server's folder for this test, with this versions.json and main.lua. */
	void serve(String versions) throws Exception {
		File dir = tmp.getRoot();
		Files.write(new File(dir, "versions.json").toPath(), versions.getBytes("UTF-8"));
		Files.copy(new File("stubs/lua-scripts/main.lua").toPath(), new File(dir, "main.lua").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("standin.scripts", dir.getPath());
	}

	@Test
	public void resolvesPageIntoSegments() throws Exception {
		lua.init();
		update();
		LuaResult r = lua.resolve(PAGE, 7);
		assertEquals("mp41,mp42,flv1,flv2,m3u82,m3u83", formats(r));
		List<VideoSegment> segs = r.getSegments("mp4", 2);
		assertEquals(3, segs.size());
		assertEquals("http://media.example/101-1/mp4-2-3.mp4", segs.get(2).getUrl());
		assertEquals("http://media.example/101-1/m3u8-3.m3u8", r.getSegments("m3u8", 3).get(0).getUrl());
		// Quality 1 is not offered for m3u8, so asking for it gives an empty list rather than
		// null.
		assertTrue(r.getSegments("m3u8", 1).isEmpty());
	}

	@Test
	public void updatesScripts() throws Exception {
		lua.init();
		assertEquals(1, lua.checkUpdates(new DefaultHttpClient()));
		assertTrue(new File(scripts, "main.lua").isFile());
		assertEquals("[{\"file\":\"main.lua\",\"version\":2014061201}]",
				PreferenceManager.getDefaultSharedPreferences(context).getString("lua_version", null));
	}

	@Test
	public void formatMaskPicksFormats() throws Exception {
		lua.init();
		update();
		// Mask 4 keeps only mp4 and mask 3 keeps flv and m3u8, so mask 7 = 4 + 3 gives all three
		// formats; mask 0 gives an empty result.
		assertEquals("mp41,mp42", formats(lua.resolve(PAGE, 4)));
		assertEquals("flv1,flv2,m3u82,m3u83", formats(lua.resolve(PAGE, 3)));
		assertTrue(lua.resolve(PAGE, 0).isEmpty());
	}

	@Test
	public void headersGoIntoEverySegment() throws Exception {
		lua.init();
		update();
		List<VideoSegment> segs = lua.resolve(REFERER_PAGE, 4).getSegments("mp4", 1);
		assertEquals(2, segs.size());
		for (VideoSegment seg : segs) {
			assertEquals(REFERER_PAGE, seg.getHeaders().get("Referer"));
		}
		// Only REFERER_PAGE's segments carry a Referer; PAGE's segments have an empty header map.
		assertTrue(lua.resolve(PAGE, 4).getSegments("mp4", 1).get(0).getHeaders().isEmpty());
	}

	@Test
	public void failuresGiveEmptyOrNull() throws Exception {
		lua.init();
		update();
		// a page the script can't read: an errorcode, so an empty result
		LuaResult r = lua.resolve("http://site.example/v/none.html", 7);
		// An errorcode in the reply still yields a result object, only an empty one, and its
		// toString shows that errorcode.
		assertTrue(r.isEmpty());
		assertTrue(r.toString().contains("\"errorcode\":1"));
		assertTrue(lua.resolve("http://site.example/v/301-1.html", 7).isEmpty());
		// a script that doesn't load or answer JSON: null
		Files.write(new File(scripts, "main.lua").toPath(), "function getVideoAddress(".getBytes());
		// A script that won't parse, returns a non-JSON string, or is missing gives null, unlike a
		// failed page.
		assertNull(lua.resolve(PAGE, 7));
		Files.write(new File(scripts, "main.lua").toPath(), "function getVideoAddress() return 'x' end".getBytes());
		assertNull(lua.resolve(PAGE, 7));
		new File(scripts, "main.lua").delete();
		assertNull(lua.resolve(PAGE, 7));
	}

	@Test
	public void updateRules() throws Exception {
		assertEquals(-1, lua.checkUpdates(new DefaultHttpClient())); // not initialised
		lua.init();
		serve("[{\"file\":\"main.lua\",\"version\":2014010101}]");
		File stale = new File(scripts, "old.lua");
		scripts.mkdirs();
		Files.write(stale.toPath(), "x".getBytes());
		assertEquals(1, update());
		// Files in the script folder that versions.json does not list are deleted on update.
		assertFalse(stale.exists());
		assertEquals(-1, lua.checkUpdates(new DefaultHttpClient())); // within 60 s
		assertEquals(0, update()); // same version
		serve("[{\"file\":\"main.lua\",\"version\":2014010102}]");
		assertEquals(1, update()); // newer
		serve("[{\"file\":\"main.lua\",\"version\":2014010102,\"force\":true}]");
		// force makes an equal version download again.
		assertEquals(1, update());
		serve("[{\"file\":\"main.lua\",\"version\":2099123124}]");
		assertEquals(0, update()); // out of range
		// The rejected version leaves the stored local version at the last accepted one.
		assertEquals(2014010102L, lua.getLocalVerionInfo().getJSONObject(0).getLong("version"));
		serve("{}");
		// A reply that is not a versions array, and a missing folder, both return -1.
		assertEquals(-1, update()); // bad reply
		System.setProperty("standin.scripts", new File(tmp.getRoot(), "gone").getPath());
		assertEquals(-1, update()); // 404
	}
}
