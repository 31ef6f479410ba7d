/*
 * Runs the video search screen, which shows popular keywords, past searches and paged search
 * results. onCreate wires the views and starts a background fetch of popular keywords into the
 * grid. Tapping a keyword or history entry, or the load-more trigger, sets the keyword field and
 * calls search, which records the keyword in history and starts a SearchVideosTask for the current
 * page. History is stored as a JSON array string under "searchHistory" in the default shared
 * preferences, with the oldest entry first. onBackPressed and the search box's focus listener
 * switch between the popular, history and result views.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.util.DensityUtils;
import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.util.LoadMoreHelper;
import cn.sylevan.video.client.util.NetFailView;
import cn.sylevan.video.client.util.NetworkUtil;
import cn.sylevan.video.client.domain.ImChannel;
import cn.sylevan.video.client.domain.ImSource;
import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImScopeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The keyword and page fields are package-visible so that helper classes given this activity can
 * read and change them.
 */
public class SearchActivity extends Activity {
	EditText searchEdit;
	int page;
	NetFailView netFailView;
	String keyword;
	private ImageButton backButton;
	LinearLayout clearButtonBase;
	private ImageView clearIcon;
	ArrayAdapter<String> historyAdapter;
	ViewGroup mainArea;
	ListView historyList;
	GridView popularGrid;
	LinearLayout resultContainer;
	SearchResultAdapter resultAdapter;
	ListView resultList;
	Button clearHistoryButton;
	TextView emptyResultLabel;
	LoadMoreHelper resultLoader;
	private ImageView searchIcon;
	private View emptyView;
	
	/**
	 * Binds one ImVideo per row of the result list, reusing row views and their holders as the
	 * list scrolls.
	 */
	class SearchResultAdapter extends ArrayAdapter<ImVideo> {
		private class ResultViewHolder {
			private ImageView cover;
			private ImageView playIcon;
			private TextView name;
			private TextView playCount;
			private LinearLayout sourceContainer;
			private TextView description;
			private TextView director;
			private TextView actor;
			private TextView channel;
		}

		public SearchResultAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImVideo item = getItem(position);
			ResultViewHolder holder;
			View base = super.getView(position, convertView, parent);
			// Only a freshly inflated row needs its child views looked up; a recycled row already
			// carries its holder in the tag.
			if (convertView == null) {
				holder = new ResultViewHolder();				
				holder.cover = (ImageView) base.findViewById(R.id.imgCover);
				holder.playIcon = (ImageView)base.findViewById(R.id.imgPlay);
				holder.name = (TextView) base.findViewById(R.id.txtName);
				holder.playCount = (TextView) base.findViewById(R.id.lblPlayCount);
				holder.sourceContainer = (LinearLayout) base.findViewById(R.id.linearLayoutVideoSource);
				holder.director = (TextView) base.findViewById(R.id.txtDirecotr);
				holder.actor = (TextView) base.findViewById(R.id.txtActor);
				holder.description = (TextView) base.findViewById(R.id.txtDescription);		
				holder.channel = (TextView) base.findViewById(R.id.txtChannel);
				base.setTag(holder);
			} else {
				holder = (ResultViewHolder)base.getTag();
			}

			ImageLoader.getInstance().display(SearchActivity.this, item.getCover(),
					holder.cover, R.drawable.ic_stub);
			
			holder.name.setText(item.getName());			
			// Play counts are never shown in search results.
			holder.playCount.setVisibility(View.GONE);
			
			// A recycled row still holds the icons from its last binding; everything after the
			// first child is dropped so that icons don't pile up.
			if (holder.sourceContainer.getChildCount() > 1) {
				holder.sourceContainer.removeViews(1,holder.sourceContainer.getChildCount()-1);
			}

			// Source icons: once the row is full, the rest is replaced by a count label
			int []webIds = item.getWebFirmIds();
			// Trace with 8 sources: the container starts with its one kept child and takes 5
			// icons, reaching 6 children. The sixth source's icon is added and then removed from
			// index 6 on, and a label showing 8 is added. Each later source adds an icon, removes
			// index 6 onward (the old label and that icon) and adds the label again. The row ends
			// as the kept child, 5 icons and one label.
			if (webIds != null && webIds.length > 0) {
				holder.sourceContainer.setVisibility(View.VISIBLE);
				List<ImSource> allSources = ContentStore.loadSourcesByIds(SearchActivity.this, webIds);
				for (ImSource source : allSources) {
					ImageView sourceImg = new ImageView(SearchActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(SearchActivity.this,18), DensityUtils.dip2px(SearchActivity.this,18));
					params.leftMargin = DensityUtils.dip2px(SearchActivity.this, 5);
					sourceImg.setLayoutParams(params);
					sourceImg.setScaleType(ScaleType.CENTER_INSIDE);
					ImageLoader.getInstance().display(SearchActivity.this, source.getIcon(), sourceImg);
					if (holder.sourceContainer.getChildCount() > 5) {
						TextView sourceText=new TextView(SearchActivity.this);
						sourceText.setTextColor(0x99999999);
						holder.sourceContainer.addView(sourceImg);
						holder.sourceContainer.removeViewsInLayout(6, holder.sourceContainer.getChildCount() - 6);
						sourceText.setTextSize(12);
						String more = "等" + allSources.size() + "个";
						sourceText.setText(more);
						holder.sourceContainer.addView(sourceText);
					} else {
						holder.sourceContainer.addView(sourceImg);
					}
				}
			} else {
				holder.sourceContainer.setVisibility(View.GONE);
			}
			
			// The play overlay appears only for OUTTER-scoped videos.
			if (item.getScope() == ImScopeType.OUTTER) {
				holder.playIcon.setVisibility(View.VISIBLE);
			} else {
				holder.playIcon.setVisibility(View.GONE);
			}
			
			// The channel id is held as a string and parsed to an int for the lookup; when no
			// channel matches, the channel label is hidden.
			ImChannel channel = ContentStore.findChannelById(SearchActivity.this, Integer.parseInt(item.getChannelId()));
			if (channel != null) {
				String channelName = channel.getName();
				holder.channel.setVisibility(View.VISIBLE);
				holder.channel.setText(channelName);
			} else {
				holder.channel.setVisibility(View.GONE);
			}

			// An empty description hides the view rather than leaving a blank line.
			if (item.getDescription().length() == 0) {
				holder.description.setVisibility(View.GONE);
			} else {
				holder.description.setVisibility(View.VISIBLE);
				holder.description.setText(item.getDescription());
			}
			
			return base;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		// Its view is added to mainArea on the first failure.
		netFailView = new NetFailView(this);
		emptyView = findViewById(android.R.id.empty);
		emptyResultLabel = (TextView) findViewById(R.id.lblSearchEmptyResult);
		mainArea = (ViewGroup) findViewById(R.id.layoutMainArea);
		clearButtonBase = (LinearLayout) findViewById(R.id.clearBtnBase);
		clearIcon = (ImageView) findViewById(R.id.imgClear);
		clearIcon.setOnClickListener(new SearchClearClickListener(this));
		
		backButton = (ImageButton) findViewById(R.id.btnLeft);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.onBackPressed();
			}
		});
		
		popularGrid = (GridView) findViewById(R.id.gvPopularBase);
		// A tapped popular keyword is copied into the search box and the keyword field, then
		// starts a fresh search from page 0.
		popularGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView name = (TextView) view.findViewById(android.R.id.text1);
				searchEdit.setText(name.getText().toString());
				keyword = name.getText().toString();
				search(true);
			}
		});
		historyList = (ListView) findViewById(R.id.lvSearchHistoryBase);
		historyAdapter = new ArrayAdapter<String>(this, R.layout.item_search_history, android.R.id.text1);
		historyList.setAdapter(historyAdapter);
		// A history entry works the same way as a popular keyword: it fills the box and starts a
		// new search.
		historyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView name = (TextView) view.findViewById(android.R.id.text1);
				searchEdit.setText(name.getText().toString());
				keyword = name.getText().toString();
				search(true);
			}
		});
		clearHistoryButton = (Button) findViewById(R.id.btnClearSearchHistory);
		clearHistoryButton.setOnClickListener(new ClearHistoryClickListener(this));
		
		resultAdapter = new SearchResultAdapter(this, R.layout.item_search_result, R.id.txtName);
		resultContainer = (LinearLayout)findViewById(R.id.lvSearchResultParent);
		resultList = (ListView)findViewById(R.id.lvSearchResultBase);
		// While the result list has no rows, the empty view is shown in its place.
		resultList.setEmptyView(emptyView);
		// Results stay hidden until a search makes them visible.
		resultContainer.setVisibility(View.GONE);		
		resultList.setOnItemClickListener(new SearchResultItemClickListener(this));
		// Load-more calls search(false), which reuses the current keyword and page and keeps the
		// existing rows.
		resultLoader = new LoadMoreHelper(resultList, new LoadMoreHelper.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				search(false);
			}
		});
		resultLoader.enable();
		searchIcon = (ImageView) findViewById(R.id.imgSearch);
		searchEdit = (EditText) findViewById(R.id.txtSearch);
		(new AsyncTask<String, Void, List<String>>() {
			protected void onPostExecute(final List<String> result) {
				if (result != null) {
					int index = 0;
					class PopularKeywordAdapter extends SimpleAdapter {
						public PopularKeywordAdapter(Context context,
								List<? extends Map<String, ?>> data,
								int resource, String[] from, int[] to) {
							super(context, data, resource, from, to);
						}
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							View base = super.getView(position, convertView, parent);
							TextView view = (TextView) base.findViewById(android.R.id.text1);
							// mutate: the cells' backgrounds share one state, which would take the last colour set
							GradientDrawable drawable = (GradientDrawable) view.getBackground().mutate();
							// Positions 0 to 2 get one colour and every later position another, so
							// the three top keywords stand out.
							if (position < 3) {
								drawable.setColor(Color.rgb(0xff, 0x68, 0x68));
							} else {
								drawable.setColor(Color.rgb(0x67, 0xb5, 0xbf));
							}
							return base;
						}
					};
					List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>(
							result.size());
					SearchQueryEntry entry;
					// Each keyword is wrapped in a SearchQueryEntry that holds its text and
					// position, and is stored under "value", the single key the adapter maps to
					// text1.
					for (String query : result) {
						Map<String, Object> map = new HashMap<String, Object>();
						entry = new SearchQueryEntry();
						entry.setKeyword(query);
						entry.setIndex(index++);
						map.put("value", entry);
						maps.add(map);
					}
					SimpleAdapter adapter = new PopularKeywordAdapter(
							SearchActivity.this, maps,
							R.layout.item_search_popular, new String[] { "value" },
							new int[] { android.R.id.text1 });
					// Without this binder, SimpleAdapter would show the entry's toString. The
					// binder writes the keyword instead; for any other data it returns false,
					// which leaves default binding in place.
					adapter.setViewBinder(new ViewBinder() {
						@Override
						public boolean setViewValue(View view, Object data,
								String textRepresentation) {
							if (data instanceof SearchQueryEntry) {
								TextView view2 = (TextView) view;
								SearchQueryEntry query = (SearchQueryEntry) data;
								view2.setText(query.getKeyword());
								return true;
							}
							return false;
						}
					});
					popularGrid.setAdapter(adapter);
				} else {
					Toast.makeText(SearchActivity.this, getString(R.string.msg_get_data_failed), Toast.LENGTH_SHORT).show();
				}
			};

			@Override
			protected List<String> doInBackground(String... urls) {
				// A null array, or a failure while reading any element, returns null, so a partly
				// read list is never shown.
				JSONArray array = NetworkUtil.getJSON4Array(urls[0]);
				if (array != null) {
					ArrayList<String> result = new ArrayList<String>();
					try {
						int len = array.length();
						for (int i = 0; i < len; i++) {
							result.add(array.getString(i));
						}
					} catch (JSONException e) {						
						e.printStackTrace();
						return null;
					}
					return result;
				} else {
					return null;
				}
			}
		}).execute("http://vc-1.videohost.example:8081/VideoSearch/search/popular");
		searchIcon.setOnClickListener(new SearchButtonClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		// The box starts unfocusable; the focus listener below makes it focusable when focus
		// arrives and unfocusable when it leaves.
		searchEdit.setFocusable(false);
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchEdit.setFocusable(true);
					showKeyboard();
					// Focusing the box while results are shown hides them and clears the text;
					// otherwise it brings back the popular grid.
					if (resultContainer.getVisibility() == View.VISIBLE) {
						resultContainer.setVisibility(View.GONE);
						// setText fires SearchTextWatcher, so the text is cleared only when there
						// is something to clear.
						if (! "".equals(searchEdit.getText().toString())) {
							searchEdit.setText("");
						}
					} else {
						popularGrid.setVisibility(View.VISIBLE);
					}
					
					// History is reloaded from preferences on each focus; the list is shown only
					// if it has entries.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					ArrayList<String> history = loadHistory(prefs);
					showHistory(history);
					if (! historyAdapter.isEmpty()) {
						historyList.setVisibility(View.VISIBLE);
					}
				} else {
					searchEdit.setFocusable(false);
					hideKeyboard();
				}
			}
		});
		
		searchEdit.setOnTouchListener(new SearchTouchListener(this));
	}
	
	/**
	 * Returns the stored keywords oldest first. A missing or malformed stored value is caught as a
	 * JSONException and gives an empty list.
	 */
	ArrayList<String> loadHistory(SharedPreferences prefs) {
		String values = prefs.getString("searchHistory", "");
		ArrayList<String> history = new ArrayList<String>();
		
		try {
			JSONArray array = new JSONArray(values);
			for (int i = 0; i < array.length(); i ++) {
				history.add(array.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return history;
	}
	
	/**
	 * Clears both the visible list and the stored "searchHistory" key, so the next loadHistory
	 * returns an empty list.
	 */
	final void clearHistory() {
		historyAdapter.clear();
		historyAdapter.notifyDataSetChanged();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = prefs.edit();
		editor.remove("searchHistory");
		editor.commit();
	}
	
	/**
	 * Reverses the given list in place to show the newest search first. addHistory therefore saves
	 * before it calls this method, or the stored order would be flipped.
	 */
	void showHistory(ArrayList<String> history) {
		historyAdapter.clear();
		Collections.reverse(history); // 最近搜索记录倒显
		for (String value : history) {
			historyAdapter.add(value);
		}
		historyAdapter.notifyDataSetChanged();
		// The clear button is only ever made visible here, and only when there are entries and the
		// list is on screen; it is not hidden when the list is empty.
		if (! historyAdapter.isEmpty() && historyList.getVisibility() == View.VISIBLE) {
			clearHistoryButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void saveHistory(SharedPreferences prefs, ArrayList<String> list) {
		Editor editor = prefs.edit();
		
		JSONArray jsonArray = new JSONArray();
		for (String value : list) {
			jsonArray.put(value);
		}
		editor.putString("searchHistory", jsonArray.toString());
		editor.commit();
	}
	
	/**
	 * Keeps up to 20 keywords, oldest first. A repeat is moved to the end without changing the
	 * size. A new keyword with 20 already stored drops index 0 before it is appended, so 20
	 * entries stay 20.
	 */
	private void addHistory(String keyword) {
		if (keyword.length() == 0) return;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ArrayList<String> history = loadHistory(prefs);
		
		if (history.contains(keyword)) {
			history.remove(keyword);
		} else {
			if (history.size() == 20) {
				history.remove(0);
			}
		}
		
		history.add(keyword);
		saveHistory(prefs, history);
		showHistory(history);
	}
	
	/**
	 * Every call, load-more included, passes the keyword to addHistory, which moves it to the
	 * newest position.
	 */
	void search(boolean isNewSearch) {		
		addHistory(keyword);

		emptyResultLabel.setVisibility(View.INVISIBLE);
		// A new search resets paging and clears rows before the request goes out; load-more keeps
		// both. The list is emptied before load-more is turned on again, or its new listener would
		// take the old rows' scroll position for the end of the new ones and ask for page 0 too.
		if (isNewSearch) {
			page = 0;
			resultList.setAdapter(null);
			resultLoader.enable();
			resultAdapter.clear();
		}
		// page is read when the URL is built and advances only after a successful reply.
		String sUrl = "http://vc-1.videohost.example:8081/VideoSearch/videos/search?keyword=" + Uri.encode(keyword) + "&page=" + page + "&page-size=20";
		// The first page shows the loading dialog.
		new SearchVideosTask(this, this, page == 0 ? R.string.msg_loading : 0).execute(sUrl);
	}

	@Override
	public void onBackPressed() {
		// Back goes from results to the popular grid, hiding history too; from history it goes to
		// the grid; only from the grid does it leave the screen.
		if (resultContainer.getVisibility() == View.VISIBLE) {
			resultContainer.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			clearHistoryButton.setVisibility(View.GONE);
			popularGrid.setVisibility(View.VISIBLE);
		} else if (historyList.getVisibility() == View.VISIBLE) {
			clearHistoryButton.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			popularGrid.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	final void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	final void showKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Holds one keyword and its grid position; the view binder reads only the keyword.
	 */
	class SearchQueryEntry {
		private String keyword;
		@SuppressWarnings("unused")
		private int index;

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}
}
