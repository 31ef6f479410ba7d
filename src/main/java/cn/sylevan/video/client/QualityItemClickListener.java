/*
 * Hides the quality panel and, when a different quality name is picked, updates the button text,
 * resets the player and replays the current episode from a cached copy or through PlayUrlTask at
 * the quality LuaManager maps the name to.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.lua.LuaManager;

final class QualityItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	QualityItemClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.qualityPanel.setVisibility(View.GONE);
		String item = parent.getAdapter().getItem(position).toString();
		int quality = LuaManager.getQualityByName(item);
		// Picking the name already on the button only closes the panel.
		if (!item.equals(activity.qualityButton.getText())) {
			activity.qualityButton.setText(item);
			activity.videoView.reset();
			String url = DetailActivity.selectEpisode(activity, activity.detail.getEpisodes()).getUrl();
			if (!DetailActivity.tryPlayCached(activity, url))
				activity.new PlayUrlTask(activity, quality).execute(new String[] {
					url
				});
		}
	}

	final DetailActivity activity;
}
