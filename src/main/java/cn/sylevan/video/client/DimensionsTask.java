/*
 * Fills the channel fragment's dimension list from a JSON reply. Each dimension is a group of
 * tags. When at least one dimension arrives, the title bar's actions are replaced with a search
 * action and a filter popup built from those dimensions.
 */
package cn.sylevan.video.client;

import android.content.Context;

import cn.sylevan.video.client.domain.ImDimension;
import cn.sylevan.video.client.domain.ImTag;
import cn.sylevan.video.client.util.HttpJsonTask;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DimensionsTask extends HttpJsonTask {
    final ChannelFragment fragment;

    DimensionsTask(ChannelFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        try {
            // The reply may arrive after the fragment has left its activity; with no activity
            // there is no UI to update, so the whole reply is dropped.
            if (fragment.getActivity() == null) {
                return;
            }
            JSONArray dimensionsJSON = json.getJSONArray("dimensions");
            for (int i = 0; i < dimensionsJSON.length(); i++) {
                JSONObject dimensionJSON = dimensionsJSON.getJSONObject(i);
                JSONArray tagsJSON = dimensionJSON.getJSONArray("tags");
                List<ImTag> tags = new ArrayList<>();
                for (int j = 0; j < tagsJSON.length(); j++) {
                    JSONObject tagJSON = tagsJSON.getJSONObject(j);
                    tags.add(new ImTag(tagJSON.getInt("id"), tagJSON.getString("name")));
                }
                ImDimension dimension = new ImDimension(dimensionJSON.getInt("id"),
                        dimensionJSON.getString("name"), tags);
                // Dimensions are appended to the fragment's shared list rather than replacing it,
                // and the filter popup below receives that same list.
                fragment.dimensions.add(dimension);
            }

            // With no dimensions, the existing title bar actions stay as they are. A JSON error
            // partway through the loop also skips this step, though any dimensions parsed before
            // the error stay in the list.
            if (!fragment.dimensions.isEmpty()) {
                // The actions are cleared first so the search and filter buttons are added once,
                // not on top of earlier ones.
                fragment.titleBar.clearActions();
                fragment.titleBar.addAction(new ImoveTitleBar.TitleBarAction(R.drawable.ic_search_white, new DimensionsSearchClickListener(this)));
                ImoveTitleBar.TitleBarAction filterAction = new ImoveTitleBar.TitleBarAction(R.drawable.ic_filter, new FilterPopup(fragment.getActivity(), fragment.channel, fragment.dimensions, null));
                fragment.titleBar.addAction(filterAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
