/*
 * Handles one page of episodes: it parses the series array, stores the episodes on the adapter and
 * on the detail, and sets currentEpisodeId when the current episode is found. If the activity has
 * been destroyed, it stops after this model update. Otherwise it resets the pages, rebuilds the
 * pager only when pager.total differs from the stored pageCount, and refills the list adapter. A
 * missing series or pager.total key throws before anything is stored and is only printed.
 */
package cn.sylevan.video.client;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.sylevan.video.client.util.HttpJsonTask;

class SeriesResponseCallback extends HttpJsonTask {
	final DetailActivity.EpisodeAdapter owner;

	SeriesResponseCallback(DetailActivity.EpisodeAdapter episodeadapter, Context context) {
		super(context);
		owner = episodeadapter;
	}

	protected void onSuccess(JSONObject data) {
		try {
			JSONArray series = data.getJSONArray("series");
			int pagecount = data.getJSONObject("pager").getInt("total");
			List<DetailActivity.EpisodeInfo> curEpisodes = DetailActivity.parseEpisodes(
					owner.activity, series);
			owner.episodes = curEpisodes;
			owner.activity.detail.setEpisodes(owner.episodes);
			DetailActivity.EpisodeInfo currEpisode = DetailActivity.findEpisodeInList(
					owner.activity, owner.episodes);
			if (currEpisode != null) {
				owner.activity.currentEpisodeId = currEpisode.getId();
			}
			if (owner.activity.isDestroyed)
				return;
			owner.resetPages();
			if (pagecount != owner.pageCount) {
				owner.pageCount = pagecount;
				owner.updatePager();
			}
			owner.listAdapter.clear();
			for (DetailActivity.EpisodeInfo e : curEpisodes)
				owner.listAdapter.add(e);
			owner.listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
