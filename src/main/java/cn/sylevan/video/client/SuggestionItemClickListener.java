/*
 * Runs a search for the tapped suggestion by putting its text into the search box and calling
 * search(true).
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.AdapterView;

class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SuggestionItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // toString() lets the adapter hold any item type; for string items it is the keyword
        // itself.
        activity.keyword = parent.getAdapter().getItem(position).toString();
        activity.searchEdit.setText(activity.keyword);
        activity.search(true);
    }
}
