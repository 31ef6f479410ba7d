/*
 * Handles one page of search results. Each reply advances the page count, stops load-more on the
 * last page, parses each video into the result adapter, and shows the result list. A missing field
 * or a server error disables load-more and shows a failure view whose retry button starts the
 * search again.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.view.View;

import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImScopeType;
import cn.sylevan.video.client.util.HttpJsonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchVideosTask extends HttpJsonTask {
    final SearchActivity activity;

    SearchVideosTask(SearchActivity activity, Context context, int requestCode) {
        super(context, requestCode);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        // A successful reply removes any failure view left from an earlier attempt.
        activity.netFailView.hide();
        // The page number goes up before parsing, so it counts the pages received, with the first
        // at 1. When it reaches "pages", loading more stops; for 3 pages, that happens on the
        // third reply, and for none (no match) on the first.
        activity.page++;
        JSONArray videos;
        try {
            JSONObject pager = json.getJSONObject("pager");
            int pages = pager.getInt("pages");
            if (activity.page >= pages) {
                activity.resultLoader.disable();
            }
            videos = json.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                ImVideo video = new ImVideo();
                JSONObject jsonObject = videos.getJSONObject(i);
                video.setId(jsonObject.getInt("id"));
                video.setName(jsonObject.getString("name"));
                video.setChannelId(jsonObject.getString("channel-id"));
                video.setCover(jsonObject.getString("cover-image"));
                video.setDescription(jsonObject.getString("description"));
                // The played count is optional, while the other fields are required; a missing
                // required field throws and sends the whole reply to onError.
                if (jsonObject.has("played-count"))
                    video.setPlayedCount(jsonObject.getInt("played-count"));
                video.setSeriesUpdatedTo(jsonObject.getInt("series-updated-to"));
                video.setSeriesCount(jsonObject.getInt("series-count"));
                // The scope number is taken as the enum's ordinal, so 0 maps to its first constant
                // and the number must be below the number of constants.
                video.setScope(ImScopeType.values()[jsonObject.getInt("scope")]);
                if (video.getScope() == ImScopeType.OUTTER)
                    video.setWebPage(jsonObject.getString("web-page"));
                // The ids are a comma list, for example "3,7" becomes [3, 7]. A bad entry such as
                // "3,x" is caught here, so the video is still added, just without ids.
                String webfirm_ids = jsonObject.getString("web_firm_ids");
                try {
                    if (webfirm_ids != null && webfirm_ids.length() > 0) {
                        String[] ids = webfirm_ids.split(",");
                        int[] ids_int = new int[ids.length];
                        for (int j = 0; j < ids.length; j++) {
                            ids_int[j] = Integer.parseInt(ids[j]);
                        }
                        video.setWebFirmIds(ids_int);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.resultAdapter.add(video);
            }
            // The empty label is shown only when this page has no videos.
            if (videos.length() == 0) {
                activity.emptyResultLabel.setVisibility(View.VISIBLE);
            }
            activity.resultContainer.setVisibility(View.VISIBLE);
            // The first page attaches the adapter to the list; later pages only notify it, because
            // the new videos were added to the same adapter.
            if (activity.resultList.getAdapter() == null) {
                activity.resultList.setAdapter(activity.resultAdapter);
            } else {
                activity.resultAdapter.notifyDataSetChanged();
            }
            activity.resultLoader.stopLoading();
            activity.popularGrid.setVisibility(View.GONE);
            activity.historyList.setVisibility(View.GONE);
            activity.clearHistoryButton.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply is handled like a failed request. Videos already added from this
            // page stay in the adapter.
            onError(json);
        }
    }

    @Override
    protected void onError(JSONObject json) {
        // Load-more is disabled so the list stops requesting pages while the failure view is up; a
        // new search(true) turns it on again.
        activity.resultLoader.disable();
        // retry callback
        activity.netFailView.show(activity.mainArea, new SearchVideosRetryClickListener(this));
    }
}
