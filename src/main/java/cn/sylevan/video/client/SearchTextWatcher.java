/*
 * Reacts to each edit of the search box. Non-empty text shows the clear button and asks the server
 * for suggestions, through SearchAssistTask. Empty text hides the clear button and shows the saved
 * history instead.
 */
package cn.sylevan.video.client;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;

class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;
    /** The suggestion request of the last edit; each edit cancels it, so a late reply never shows. */
    private SearchAssistTask assistTask;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is URL-encoded, so spaces, '&' and non-ASCII characters arrive intact in the
        // query string.
        String prefix = Uri.encode(s.toString());
        if (assistTask != null) {
            // cancel(false) lets a request that has already started finish its network work
            // without interrupting it.
            assistTask.cancel(false);
        }
        if (s.length() > 0) {
            activity.clearButtonBase.setVisibility(View.VISIBLE);
            // fetch suggestions
            assistTask = new SearchAssistTask(this, activity);
            assistTask.execute("http://vc-1.video.example:8081/VideoSearch/search/assist?keyword=" + prefix);

        } else {
            // Once the box is emptied, for example by the clear button, suggestions give way to
            // the stored history.
            activity.clearButtonBase.setVisibility(View.GONE);
            SharedPreferences historyPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            ArrayList<String> history = activity.loadHistory(historyPref);
            activity.showHistory(history);
        }
    }
}
