/*
 * Drives SearchActivity under Robolectric against the servers StandIns.start() brings up, checking
 * popular keywords, typed suggestions, search history, paging, failure with retry, and which
 * screen a tapped result starts. Each test first calls open(), which builds the activity and waits
 * for the popular-keyword grid to get its adapter. search() types a keyword, clicks the search
 * icon and polls the activity's page field until it reads 1. tap() and texts() work on any
 * AdapterView, so one assertion can check a whole list and a click goes through the real
 * item-click path. The only state shared between helpers is the field a, which each test sets
 * anew.
 */
package cn.sylevan.video.client;

import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/** The search screen against the video service stand-in: 23 videos hold "星河" (two pages), 801 and 802 are OUTTER. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Activity under test, assigned by open(); every helper reads it, so open() must run before
	 * any of them.
	 */
	SearchActivity a;

	@Before
	public void setUp() throws Exception {
		// Brings the servers up before each test so the activity's background requests get
		// replies.
		StandIns.start();
	}

	void open() throws InterruptedException {
		// setup() runs create, start and resume; the popular keywords arrive in the background,
		// hence the wait for the grid's adapter.
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		waitFor(() -> a.popularGrid.getAdapter() != null);
	}

	/** Types the keyword and presses the search icon; waits for the first page. */
	void search(String keyword) throws InterruptedException {
		a.searchEdit.setText(keyword);
		a.findViewById(R.id.imgSearch).performClick();
		// If page already reads 1 from an earlier search, this wait returns at once, which is why
		// some tests add a second condition such as a row count.
		waitFor(() -> a.page == 1);
	}

	static void tap(AdapterView<?> list, int position) {
		// Idling the main looper lets pending layout finish so the row exists; the child index is
		// relative to the first visible row, e.g. position 2 with first visible 0 is child 2.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	static String texts(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh with getView(i, null, list) instead of read from laid-out
			// children, so rows outside the visible area are still counted.
			sb.append(sb.length() > 0 ? "," : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText());
		}
		return sb.toString();
	}

	@Test
	public void popularKeywordsShowAndATapSearches() throws Exception {
		open();
		assertEquals("星河故事,海,山海情,城南旧事,钢琴", texts(a.popularGrid));
		TextView third = (TextView) a.popularGrid.getAdapter().getView(2, null, a.popularGrid);
		TextView fourth = (TextView) a.popularGrid.getAdapter().getView(3, null, a.popularGrid);
		// The backgrounds at positions 2 and 3 differ, so the tint changes between the third and
		// fourth keyword.
		assertEquals(0xffff6868, ((GradientDrawable) third.getBackground()).getColor().getDefaultColor());
		assertEquals(0xff67b5bf, ((GradientDrawable) fourth.getBackground()).getColor().getDefaultColor());

		// The tap both fills the box and runs the search; 20 rows is one page of the first-page
		// results.
		tap(a.popularGrid, 0);
		waitFor(() -> a.page == 1);
		assertEquals("星河故事", a.searchEdit.getText().toString());
		assertEquals(20, a.resultAdapter.getCount());
		assertEquals(View.VISIBLE, a.resultContainer.getVisibility());
		assertEquals(View.GONE, a.popularGrid.getVisibility());
		assertEquals(View.GONE, a.historyList.getVisibility());
	}

	@Test
	public void typingSuggestsATapSearchesClearingShowsHistory() throws Exception {
		open();
		search("山海");
		// Setting text without pressing search asks for suggestions: the prefix matches "2" and
		// "20" to "23", five rows in all.
		a.searchEdit.setText("星河故事 2");
		waitFor(() -> a.historyAdapter.getCount() == 5);
		assertEquals(View.VISIBLE, a.historyList.getVisibility());
		assertEquals("星河故事 2,星河故事 20,星河故事 21,星河故事 22,星河故事 23", texts(a.historyList));

		// Position 1 is the "20" suggestion; page is already 1 from the earlier search, so the
		// wait also needs the single result.
		tap(a.historyList, 1);
		waitFor(() -> a.page == 1 && a.resultAdapter.getCount() == 1);
		assertEquals("星河故事 20", a.resultAdapter.getItem(0).getName());
		assertEquals(View.GONE, a.historyList.getVisibility());

		a.findViewById(R.id.imgClear).performClick();
		assertEquals("", a.searchEdit.getText().toString());
		assertEquals(View.VISIBLE, a.historyList.getVisibility());
		assertEquals(View.GONE, a.resultContainer.getVisibility());
		// History lists newest first: the suggestion tapped last comes before the keyword searched
		// first.
		assertEquals("星河故事 20,山海", texts(a.historyList));

		// typed and cleared again before the suggestions came: they don't take the history's place
		List<Runnable> background = new ArrayList<Runnable>();
		// Queuing background tasks instead of running them lets the box be cleared before the
		// suggestion reply exists; running them then idling delivers that late reply, which must
		// leave the history list as it was.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		a.searchEdit.setText("星河");
		a.findViewById(R.id.imgClear).performClick();
		background.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("星河故事 20,山海", texts(a.historyList));
	}

	@Test
	public void searchPagesFailsAndFindsNothing() throws Exception {
		open();
		// A keyword of spaces only counts as empty: a toast, and no results shown.
		a.searchEdit.setText("  ");
		a.findViewById(R.id.imgSearch).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.resultContainer.getVisibility());

		search("动作片");
		// Selecting row 19, the last of a 20-row page, makes the loader fetch the next page.
		a.resultList.setSelection(19);
		waitFor(() -> a.page == 2);
		search("星河");
		assertEquals(20, a.resultAdapter.getCount());
		a.resultList.setSelection(19);
		waitFor(() -> a.page == 2);
		assertEquals(23, a.resultAdapter.getCount());
		assertEquals("星河故事 23", a.resultAdapter.getItem(22).getName());
		// The second page holds only 3 more rows (23 in all), so the loader's private enabled flag
		// turns false and no third page is asked for.
		assertFalse("the last page stops loading more", (Boolean) ReflectionHelpers.getField(a.resultLoader, "enabled"));

		// Pointing the servers at a catalog that does not exist makes the search fail, so the
		// retry button appears inside mainArea.
		System.setProperty("standin.catalog", "stubs/no-such-catalog.json");
		try {
			a.searchEdit.setText("故事");
			a.findViewById(R.id.imgSearch).performClick();
			waitFor(() -> a.mainArea.findViewById(R.id.btnRetry) != null);
			a.findViewById(R.id.imgClear).performClick(); // the failure hidden; the same search fails again
			a.searchEdit.setText("故事");
			a.findViewById(R.id.imgSearch).performClick();
			waitFor(() -> a.mainArea.findViewById(R.id.btnRetry) != null);
		} finally {
			// Cleared in finally so the retry below and later tests get a working catalog even if
			// a wait fails.
			System.clearProperty("standin.catalog");
		}
		assertEquals(View.GONE, a.resultContainer.getVisibility());
		// Retry reruns the failed search with the catalog restored: the button goes, and the first
		// 20 results show.
		a.mainArea.findViewById(R.id.btnRetry).performClick();
		waitFor(() -> a.page == 1);
		assertNull(a.mainArea.findViewById(R.id.btnRetry));
		assertEquals(View.VISIBLE, a.resultContainer.getVisibility());
		assertEquals(20, a.resultAdapter.getCount());

		search("没有这个");
		assertEquals(0, a.resultAdapter.getCount());
		assertEquals(View.VISIBLE, a.emptyResultLabel.getVisibility());
		// isShown also requires every ancestor to be visible, so the label is really on screen,
		// not only marked VISIBLE.
		assertTrue(a.emptyResultLabel.isShown());
	}

	@Test
	public void historyIsStoredShownAndCleared() throws Exception {
		open();
		search("星河");
		search("山海");
		// Stored as a JSON array in default preferences oldest first, while the list shows newest
		// first.
		assertEquals("[\"星河\",\"山海\"]", PreferenceManager.getDefaultSharedPreferences(a).getString("searchHistory", null));
		a.findViewById(R.id.imgClear).performClick();
		assertEquals("山海,星河", texts(a.historyList));
		assertEquals(View.VISIBLE, a.clearHistoryButton.getVisibility());

		// Clearing empties the list, hides the button and removes the key itself rather than
		// storing an empty array.
		a.clearHistoryButton.performClick();
		assertEquals(0, a.historyAdapter.getCount());
		assertEquals(View.GONE, a.clearHistoryButton.getVisibility());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains("searchHistory"));
	}

	@Test
	public void historyKeepsTwentyNewestFirstWithoutRepeats() throws Exception {
		// k0 to k19 fill the history to its 20-entry limit; written after open(), yet the later
		// searches still see them.
		JSONArray stored = new JSONArray();
		for (int i = 0; i < 20; i++) {
			stored.put("k" + i);
		}
		open();
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("searchHistory", stored.toString()).commit();
		// Worked order: k5 moves to the front instead of repeating, then the new keyword goes
		// first and k0 drops out, giving the new keyword, k5, k19 down to k6, k4 down to k1;
		// loading page 2 adds no entry.
		search("k5");
		search("星河");
		a.resultList.setSelection(19);
		waitFor(() -> a.page == 2);
		a.findViewById(R.id.imgClear).performClick();
		assertEquals(20, a.historyAdapter.getCount());
		assertTrue(texts(a.historyList).startsWith("星河,k5,k19,k18,"));
		assertEquals("k1", a.historyAdapter.getItem(19));
	}

	@Test
	public void innerResultsOpenTheDetailOutterOnesPlayTheirPage() throws Exception {
		open();
		search("星河");
		// Row 0 is video 801, which opens the player with its page URL and name; row 2 is video
		// 803, which opens the detail screen by id.
		tap(a.resultList, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(CyberPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://site.example/v/801-1.html", play.getStringExtra("video-page-url"));
		assertEquals("星河故事 1", play.getStringExtra("video-name"));

		tap(a.resultList, 2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(803, detail.getIntExtra("videoId", 0));
	}

	/** A touch on the box asks the keyboard for text: the input type it gets is of the text class. */
	@Test
	public void touchingTheBoxAsksForATextKeyboard() throws Exception {
		open();
		// After the touch, onCreateInputConnection fills EditorInfo; masking with TYPE_MASK_CLASS
		// keeps only the class bits, ignoring flags.
		a.searchEdit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		EditorInfo info = new EditorInfo();
		a.searchEdit.onCreateInputConnection(info);
		assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType & InputType.TYPE_MASK_CLASS);
	}
}
