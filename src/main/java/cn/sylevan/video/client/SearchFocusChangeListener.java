/*
 * Shows the saved search history whenever the search box gains focus; losing focus changes
 * nothing.
 */
package cn.sylevan.video.client;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
    final SearchActivity activity;

    SearchFocusChangeListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.historyList.setVisibility(View.VISIBLE);
            // The clear-history button appears only when the box already holds text.
            if (activity.searchEdit.getText().length() != 0) {
                activity.clearHistoryButton.setVisibility(View.VISIBLE);
            }
            activity.popularGrid.setVisibility(View.GONE);
            // History is read from the app's default preferences and passed to the activity to
            // display.
            SharedPreferences historyPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            ArrayList<String> history = activity.loadHistory(historyPref);
            activity.showHistory(history);
        }
    }
}
