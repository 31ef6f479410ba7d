/*
 * Builds the popular-keywords grid from the server's keyword list.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sylevan.video.client.util.HttpJsonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PopularKeywordsTask extends HttpJsonTask {
    final SearchActivity activity;

    PopularKeywordsTask(SearchActivity activity, Context context, int requestCode) {
        super(context, requestCode);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        // The map is keyed by keyword name, so a name that appears twice keeps only its last
        // entry.
        Map<String, SearchActivity.SearchQueryEntry> keywordMap = new HashMap<>();
        try {
            JSONArray jsonArray = json.getJSONArray("keywords");
            SearchActivity.SearchQueryEntry query;
            for (int i = 0; i < jsonArray.length(); i++) {
                // SearchQueryEntry is an inner class of SearchActivity, so each entry needs the
                // activity instance to be created.
                query = activity.new SearchQueryEntry();
                JSONObject json_entry = jsonArray.getJSONObject(i);

                query.setKeyword(json_entry.getString("name"));
                query.setIndex(json_entry.getInt("search-count"));

                keywordMap.put(query.getKeyword(), query);
            }

            // The grid shows only the names, in HashMap key order rather than the order the server
            // sent. For example, a reply of "b", "a", "b" yields two cells in an order the map
            // decides.
            List<String> listKeywords = new ArrayList<>(keywordMap.keySet());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.item_search_popular_keyword,
                    R.id.txtKeyword, listKeywords);
            activity.popularGrid.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
