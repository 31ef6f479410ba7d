/*
 * Handles a reply of search suggestions by reusing the history list to show the suggested keywords
 * in place of history, results and the popular grid.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.view.View;

import cn.sylevan.video.client.util.HttpJsonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchAssistTask extends HttpJsonTask {
    final SearchTextWatcher parent;

    SearchAssistTask(SearchTextWatcher parent, Context context) {
        super(context);
        this.parent = parent;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        try {
            // The keyword array is read before any view changes, so a reply without "keywords"
            // leaves the screen untouched.
            JSONArray keywords = json.getJSONArray("keywords");
            parent.activity.clearHistoryButton.setVisibility(View.GONE);
            parent.activity.resultContainer.setVisibility(View.GONE);
            parent.activity.historyList.setVisibility(View.VISIBLE);
            parent.activity.popularGrid.setVisibility(View.GONE);
            // Old rows are removed before the new keywords are added, so suggestions never mix
            // with the previous list. An error on one keyword leaves the rows added before it.
            parent.activity.historyAdapter.clear();
            parent.activity.historyAdapter.notifyDataSetChanged();
            for (int i = 0; i < keywords.length(); i++) {
                parent.activity.historyAdapter.add(keywords.getString(i));
            }
            parent.activity.historyAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
