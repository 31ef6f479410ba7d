/*
 * Builds the settings screen from the preferences XML under a custom title bar with a back button.
 * Each known preference key gets its own listener: change listeners on the 3G toggle and the
 * quality list, and click listeners on download path, clear cache, about, update check and
 * feedback.
 */
package cn.sylevan.video.client;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import cn.sylevan.video.client.widget.ImoveTitleBar;
import cn.sylevan.video.client.widget.LoadingDialog;

public class SettingsActivity extends PreferenceActivity {
	int selectedIndex;
	LoadingDialog clearCacheDialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_list_content);

		ImoveTitleBar titleBar = (ImoveTitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
		titleBar.setTitle(R.string.settings_title);

		ListView view = (ListView) findViewById(android.R.id.list);
		view.setSelector(R.drawable.selector_settings_item_bg);

		addPreferencesFromResource(R.xml.preferences);
		Preference pref = (CheckBoxPreference) findPreference("prefEnable3G");
		pref.setOnPreferenceChangeListener(new CrossProcessToggleListener(this));
		ListPreference qualityPref = (ListPreference) findPreference("prefQuality");
		// The summary starts as the label of the current quality choice.
		qualityPref.setSummary(qualityPref.getEntry());
		qualityPref.setOnPreferenceChangeListener(new QualityPreferenceChangeListener(
				this));
		pref = findPreference("prefDownloadPath");
		pref.setOnPreferenceClickListener(new DownloadPathClickListener(this));

		// 清除缓存
		pref = findPreference("prefClearCache");
		pref.setOnPreferenceClickListener(new ClearCacheClickListener(this));

		// 关于
		pref = findPreference("prefAbout");
		pref.setOnPreferenceClickListener(new AboutClickListener(this));

		// 检查更新
		pref = findPreference("prefCheckUpdate");
		// The update-check listener also receives the preference it belongs to.
		pref.setOnPreferenceClickListener(new UpdateCheckClickListener(this, pref));

		pref = findPreference("prefFeedback");
		pref.setOnPreferenceClickListener(new FeedbackClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ListView view = getListView();
		if (view != null) {
			// A view holds only one hierarchy listener, so the one set on each resume replaces the
			// one before.
			view.setOnHierarchyChangeListener(new SettingsHierarchyListener(this));
		}
	}
}
