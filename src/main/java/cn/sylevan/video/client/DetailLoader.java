/*
 * Handles the detail request's result. On success it parses the detail and fills the header,
 * images, title, subtitle, rating and tags. It then sets up the source spinner and episode
 * adapter, may request the page of episodes holding the start episode, and only then loads tab
 * data, builds tabs and records history. On error, a server fault message is shown and the
 * activity finishes after 2000 ms; otherwise a placeholder offers a retry.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sylevan.video.client.util.HttpJsonTask;
import cn.sylevan.video.client.util.ImageLoader;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class DetailLoader extends HttpJsonTask {
	DetailLoader(DetailActivity activity, Context context, int requestId) {
		super(context, requestId);
		this.activity = activity;
	}

	@Override
	protected void onError(JSONObject json) {
		try {	
			// The finish path runs only when "success" is false and "fault-message" is non-empty.
			// A null response, a missing key or an empty message all fall through to the retry
			// placeholder.
			if (json != null && !json.getBoolean("success")) {
				String faultMessage = json.getString("fault-message");
				if (!TextUtils.isEmpty(faultMessage)) {
					Toast.makeText(getContext(), faultMessage, Toast.LENGTH_SHORT).show();
					activity.handler.postDelayed(new DetailFinishRunnable(this), 2000L);
					return;
				}
			}
		} catch (JSONException jsonexception) { }
		// The placeholder is shown in the parent of contentArea, so it covers the content area
		// rather than sitting inside it.
		activity.placeholder.show((ViewGroup)activity.contentArea.getParent(), new RetryClickListener(this));
	}

	@Override
	protected void onSuccess(JSONObject json) {
		activity.placeholder.hide();
		// The parsed detail is stored before any view is filled, because every later step reads
		// activity.detail.
		activity.detail = DetailActivity.parseDetail(activity, json);
		activity.seriesMode = activity.detail.isSeries();
		activity.updateHeader();
		ImageLoader.getInstance().display(activity, activity.detail.coverUrl, activity.backdropView);
		ImageLoader.getInstance().display(activity, activity.detail.coverUrl, activity.posterView);
		activity.titleView.setText(activity.detail.getName());
		if (activity.detail.getSubtitle().length() == 0) {
			activity.subtitleLabel.setVisibility(View.GONE);
			activity.subtitleView.setVisibility(View.GONE);
		} else {
			activity.subtitleLabel.setVisibility(View.VISIBLE);
			activity.subtitleView.setVisibility(View.VISIBLE);
			activity.subtitleView.setText(activity.detail.getSubtitle());
		}
		// A rating of exactly 0 hides the view. Any other value is shown with one decimal place
		// after a fixed label, so 8 appears as "8.0". A non-numeric rating string makes parseFloat
		// throw.
		float rating = Float.parseFloat(activity.detail.getRating());
		if (rating == 0.0F) {
			activity.ratingView.setVisibility(View.GONE);
		} else {
			activity.ratingView.setVisibility(View.VISIBLE);
			activity.ratingView.setText(String.format("\u8BC4\u5206\uff1A%.1f", new Object[] {Float.valueOf(rating)}));
		}
		if (!activity.detail.getTagList().isEmpty()) {
			activity.tagsLabel.setVisibility(View.VISIBLE);
			activity.tagsView.setVisibility(View.VISIBLE);
			// Every tag name is followed by a space, so tags A and B give "A B ".
			String tags = "";
			for (Iterator iterator1 = activity.detail.tagList.iterator(); iterator1.hasNext();) {
				DetailActivity.TagItem tag = (DetailActivity.TagItem)iterator1.next();
				tags = tags + tag.getName() + " ";
			}

			activity.tagsView.setText(tags);
		} else {
			activity.tagsLabel.setVisibility(View.GONE);
			activity.tagsView.setVisibility(View.GONE);
		}
		DetailActivity.SourceAdapter sourceAdapter = activity.new SourceAdapter(activity, R.layout.item_video_source_spinner, R.id.txtName, activity.detail.getSources());
		activity.sourceSpinner.setAdapter(sourceAdapter);
		// index stays -1 when no source id matches, which always happens when sourceId is -1.
		int index = -1;
		for (int i = 0; i < activity.detail.getSources().size(); i++)
			if (activity.detail.getSources().get(i).getId() == activity.sourceId) {
				index = i;
				activity.sourceSpinner.setSelection(i);
				break;
			}

		// Episodes are paged by 50; this is the page holding the start episode
		int requestPage = (activity.startEpisode - 1) / 50;
		// The episodes that came with the detail are dropped when a non-first source is chosen or
		// the start episode is beyond page 0, since they are reloaded below; with no preset source
		// nothing is reloaded, so they stay.
		if (activity.sourceId != -1 && (index > 0 || requestPage != 0))
			activity.detail.getEpisodes().clear();
		// A resumable detail with no history starts from the number of the first episode in the
		// list.
		if (activity.detail.resumable && activity.history == null)
			activity.startEpisode = activity.detail.getEpisodes().get(0).getEpisodeNumber();
		activity.sourceSpinner.setOnItemSelectedListener(activity.sourceSelectListener);
		// With a single source, the spinner loses its background and is disabled, so it cannot be
		// opened.
		if (sourceAdapter.getCount() == 1) {
			activity.sourceSpinner.setBackgroundDrawable(null);
			activity.sourceSpinner.setEnabled(false);
		}
		if (!activity.detail.getSources().isEmpty()) {
			activity.episodeAdapter = activity.new EpisodeAdapter(activity);
			activity.episodeAdapter.notifyDataSetChanged();
			// With no preset source, the first source's id is adopted and no request is made, so
			// the episodes that came with the detail are used.
			if (activity.sourceId == -1) {
				activity.sourceId = activity.detail.getSources().get(0).getId();
			} else if (index > 0 || requestPage != 0) {
				// A resumable detail always requests page 0. For example, start episode 120 would
				// otherwise give page 2.
				if (activity.detail.resumable)
					requestPage = 0;
				// Page size 50 matches the divisor used to compute requestPage.
				activity.episodeAdapter.loadEpisodes(activity.detail.getId(), activity.sourceId, requestPage, 50);
			}
		} else {
			activity.nextButton.setEnabled(false);
			activity.prevButton.setEnabled(false);
			activity.sourceSpinner.setVisibility(View.GONE);
		}
		// Tab data, tabs and history all come after parsing because each one needs the detail id.
		activity.loadTabData(activity.detail.getId(), activity.seriesMode);
		activity.setupTabs();
		activity.updateHistory(activity.detail.getId());
		// Series titles show the episode list first; all others show the summary items.
		if (activity.seriesMode)
			activity.tabList.setAdapter(activity.episodeAdapter);
		else
			activity.tabList.setAdapter(activity.summaryItems);
	}

	final DetailActivity activity;
}
