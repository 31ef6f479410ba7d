/*
 * Handles the JSON reply for one page of filtered videos: it appends them to the fragment's list,
 * updates the grid and decides whether more pages can be loaded. Any failure, including a
 * malformed reply, turns load-more off.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.view.View;

import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.util.HttpJsonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VideoPageTask extends HttpJsonTask {
    final FilterResultFragment fragment;

    VideoPageTask(FilterResultFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(JSONObject response) {
        // page is raised before parsing so that it names the next page to ask for; e.g. with pages
        // = 3, the third success leaves page at 3 and load-more is turned off.
        ++fragment.page;
        try {
            JSONObject pager = response.getJSONObject("pager");
            int pages = pager.getInt("pages");
            if (fragment.page >= pages) {
                fragment.loadMoreHelper.disable();
            }

            JSONArray list = response.getJSONArray("videos");

            for (int i = 0; i < list.length(); i++) {
                JSONObject videoObject = list.getJSONObject(i);

                ImVideo video = new ImVideo();
                video.setId(videoObject.getInt("id"));
                video.setName(videoObject.getString("name"));
                // rating and description are optional, but id, name and cover-image must be
                // present or the whole page fails.
                if (videoObject.has("rating"))
                    video.setRating(videoObject.getDouble("rating"));
                if (videoObject.has("description"))
                    video.setDescription(videoObject.getString("description"));
                video.setCover(videoObject.getString("cover-image"));

                fragment.videos.add(video);
            }

            // The adapter is attached on the first successful page and only notified after that.
            if (fragment.gridView.getAdapter() == null) {
                fragment.gridView.setAdapter(fragment.adapter);
            } else {
                fragment.adapter.notifyDataSetChanged();
            }

            fragment.loadMoreHelper.stopLoading();
            // The empty notice shows when this page brought no videos, even if earlier pages did.
            if (list.length() == 0) {
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // a malformed page fails as a load does
            fragment.page--;
            onError(response);
        }
    }

    @Override
    protected void onError(JSONObject response) {
        // Disables further loads, so no more pages are requested after an error.
        fragment.loadMoreHelper.disable();
    }
}
