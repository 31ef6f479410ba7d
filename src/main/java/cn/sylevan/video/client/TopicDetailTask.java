/*
 * Handles one reply for a topic's video page in TopicVideosActivity. On success it hides the
 * failure view and advances the activity's page counter. It stops paging at the last page, fills
 * the topic header on the first page only, appends the videos, chooses the column count and
 * refreshes the grid. On failure it stops paging; if no page has loaded yet, it shows the failure
 * view with a retry that re-enables paging and calls loadVideos.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.util.HttpJsonTask;
import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImCoverType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopicDetailTask extends HttpJsonTask {
	final TopicVideosActivity activity;

	TopicDetailTask(TopicVideosActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(JSONObject object) {
		activity.netFailView.hide();
		// The counter is advanced before parsing, so a value of 1 below marks the first page.
		activity.page++;
		try {
			int pages = object.getJSONObject("pager").getInt("pages");
			// For example, with 3 pages paging is disabled after the third reply, when the counter
			// reaches 3.
			if (activity.page >= pages) {
				activity.loader.disable();
			}

			// The cover, description and corner icon come only with the first page.
			if (activity.page == 1) {
				activity.coverView = (ImageView) activity.findViewById(R.id.imgTopicCover);
				ImageLoader.getInstance().display(
						activity,
						object.getString("cover-image"),
						activity.coverView, R.drawable.ic_stub);

				TextView desp = (TextView) activity.findViewById(R.id.lblTopicDesp);
				String description = object.getString("description");
				// An empty description hides the label with INVISIBLE, so the label keeps its
				// space in the layout.
				if (description != null && description.length() > 0) {
					desp.setVisibility(View.VISIBLE);
					desp.setText(description);
				} else {
					desp.setVisibility(View.INVISIBLE);
				}

				// 角标
				ImageView corner = (ImageView) activity.findViewById(R.id.imgCorner);
				ImageLoader.getInstance().display(activity, object.getString("corner-icon"), corner);
			}

			JSONArray array = object.getJSONArray("videos");

			// -1 means "not decided". The first video whose channel is found sets 3 columns for
			// PORTRAIT and 2 otherwise.
			int channelColumns = -1;
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);

				ImVideo video = new ImVideo();
				video.setId(jsonObject.getInt("id"));
				video.setName(jsonObject.getString("name"));
				video.setCover(jsonObject.getString("cover-image"));
				video.setDescription(jsonObject.getString("description"));
				video.setPlayedCount(jsonObject.getInt("played-count"));

				activity.videos.add(video);

				// activity.channel is overwritten for every video, so after the loop it holds the
				// last video's lookup.
				activity.channel = ContentStore.findChannelById(activity, jsonObject.getInt("channel-id"));
				if (activity.channel != null && channelColumns == -1) {
					if (activity.channel.getCoverType() == ImCoverType.PORTRAIT.ordinal()) {
						channelColumns = 3;
					} else {
						channelColumns = 2;
					}
				}
			}
			if (activity.videos.size() == 0) {
				activity.emptyLabel.setText(R.string.topics_empty_result);
			}

			// Defaults to 3 columns when the last channel lookup returned null or this page found
			// no channel.
			int columns = 3;
			if (activity.channel != null && channelColumns != -1) {
				columns = channelColumns;
			}
			activity.gridView.setNumColumns(columns);
			// One column's width, e.g. 1080 / 3 = 360.
			activity.columnWidth = activity.metrics.widthPixels / columns;

			// The first successful reply attaches the adapter; later replies only refresh it.
			if (activity.gridView.getAdapter() == null) {
				activity.gridView.setAdapter(activity.adapter);
			} else {
				activity.adapter.notifyDataSetChanged();
			}

			// This ends the loading state so that LoadMoreHelper can ask for the next page.
			activity.loader.stopLoading();

		} catch (JSONException e) {
			e.printStackTrace();
			// a malformed page fails as a load does, and is asked for again on a retry
			activity.page--;
			// The rolled-back counter lets onError treat a bad first page as "nothing loaded".
			onError(object);
		}
	}

	@Override
	protected void onError(JSONObject object) {
		activity.loader.disable();
		// Only a failure before any page has loaded shows the failure view; later failures just
		// stop paging.
		if (activity.page == 0) {
			activity.netFailView.show((ViewGroup) activity.titleBar.getParent(), new TopicRetryClickListener(this));
		}
	}
}
