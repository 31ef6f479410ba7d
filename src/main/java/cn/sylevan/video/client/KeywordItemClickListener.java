/*
 * Runs a search for the keyword tapped in a list: it fills the search box, hides the keyword grid,
 * the history list and the clear button, then drops the keyboard.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.AdapterView;

class KeywordItemClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    KeywordItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are plain strings, so the cast holds for the lists this listener is
        // attached to.
        activity.keyword = (String) parent.getItemAtPosition(position);
        activity.searchEdit.setText(activity.keyword);
        activity.popularGrid.setVisibility(View.GONE);
        activity.clearHistoryButton.setVisibility(View.GONE);
        activity.historyList.setVisibility(View.GONE);
        activity.hideKeyboard();
        activity.search(true);
    }
}
