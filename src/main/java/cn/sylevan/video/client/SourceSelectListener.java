/*
 * On a spinner selection, stores the chosen source id and, unless the one-shot ignore flag is set,
 * reloads page 0 of that source's episodes with page size 50. When the ignore flag is set, it
 * skips one reload and clears the flag, so the next selection reloads.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImSource;

final class SourceSelectListener implements android.widget.AdapterView.OnItemSelectedListener {
	SourceSelectListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// sourceId is updated even when the reload is skipped.
		activity.sourceId = ((ImSource)parent.getAdapter().getItem(position)).getId();
		if (activity.ignoreNextSourceSelect) {
			activity.ignoreNextSourceSelect = false;
		} else {
			// Outside series mode the adapter's page is reset to 0 before loading.
			if (!activity.seriesMode)
				activity.episodeAdapter.setPage(0);
			activity.episodeAdapter.loadEpisodes(activity.videoId, activity.sourceId, 0, 50);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterview) {
	}

	final DetailActivity activity;
}
