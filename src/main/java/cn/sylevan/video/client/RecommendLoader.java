/*
 * Parses the "videos" array of a successful response into ImVideo objects and gives them to the
 * recommend adapter. The tab list switches to that adapter only when the similar sub-tab is the
 * one checked.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImRecommendType;
import cn.sylevan.video.client.util.HttpJsonTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecommendLoader extends HttpJsonTask {
	RecommendLoader(DetailActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(JSONObject json) {
		List videos = new ArrayList();
		try {
			JSONArray videoArray = json.getJSONArray("videos");
			for (int i = 0; i < videoArray.length(); i++) {
				ImVideo video = new ImVideo();
				JSONObject videoJson = videoArray.getJSONObject(i);
				// Every key read below is required, so a missing or mistyped one throws and aborts
				// the whole array.
				video.setId(videoJson.getInt("id"));
				video.setName(videoJson.getString("name"));
				video.setChannelId(videoJson.getString("channel-id"));
				video.setCover(videoJson.getString("cover-image"));
				video.setDescription(videoJson.getString("description"));
				video.setDescription2(videoJson.getString("description2"));
				video.setCornerIcon(videoJson.getString("corner-icon"));
				video.setPlayedCount(videoJson.getInt("played-count"));
				video.setSeriesUpdatedTo(videoJson.getInt("series-updated-to"));
				video.setSeriesCount(videoJson.getInt("series-count"));
				// The recommend-type is used as an index into the enum values, so the server's
				// numbering must match the enum order; a type the enum lacks (a newer one) counts as NORMAL.
				int recommendType = videoJson.getInt("recommend-type");
				// With an enum of n values, a type from 0 to n-1 maps by position, while -1 or n
				// maps to NORMAL.
				video.setRecommendType(recommendType >= 0 && recommendType < ImRecommendType.values().length ? ImRecommendType.values()[recommendType] : ImRecommendType.NORMAL);
				video.setRating(videoJson.getDouble("rating"));
				videos.add(video);
			}

			// An empty array returns early, so the adapter keeps its previous items.
			if (videos.isEmpty())
				return;
			activity.recommendAdapter.setItems(videos);
			// The sub-tab radio group is looked up inside tabList, and the loop matches the
			// checked button's label against the similar tab string.
			RadioGroup subTabGroup = (RadioGroup)activity.tabList.findViewById(R.id.rgSubHeaderBase);
			for (int i = 0; i < subTabGroup.getChildCount(); i++) {
				RadioButton button = (RadioButton)subTabGroup.getChildAt(i);
				if (button.isChecked() && button.getText().equals(activity.getString(R.string.detail_tab_similar)))
					activity.tabList.setAdapter(activity.recommendAdapter);
			}

		} catch (JSONException e) {
			// Videos parsed before the error are dropped, and only a stack trace is logged.
			e.printStackTrace();
		}
	}

	final DetailActivity activity;
}
