package cn.sylevan.video.client;

import android.widget.CompoundButton;

/**
 * Loads the episode page whose index is stored in the checked button's tag.
 */
class EpisodePageCheckedListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {
	/**
	 * The activity's video and source ids are reached through this adapter.
	 */
	final DetailActivity.EpisodeAdapter owner;

	EpisodePageCheckedListener(DetailActivity.EpisodeAdapter episodeadapter) {
		super();
		owner = episodeadapter;
	}

	/**
	 * The tag must hold an integer string, else parseInt throws; a null tag throws before that.
	 */
	public void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked) {
		// Only the button that becomes checked triggers a load, so one radio switch loads once.
		// The value 50 is passed as the last argument to loadEpisodes (the page size).
		if (ischecked)
			owner.loadEpisodes(owner.activity.videoId, owner.activity.sourceId,
					Integer.parseInt(compoundbutton.getTag().toString()), 50);
	}
}
