/*
 * Opens a history entry on click: outside edit mode it plays a completed local download matching
 * the entry, or else opens the video's detail screen.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.ImHistoryItem;

class HistoryItemClickListener implements AdapterView.OnItemClickListener
{
	final HistoryFragment fragment;
	HistoryItemClickListener(HistoryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// In multiple choice mode the list has already toggled the row's checked state before this
		// listener runs, so only the title count and row drawing are updated.
		if(fragment.actionMode != null)
		{
			fragment.updateTitle();
			fragment.adapter.notifyDataSetChanged();
		}
		else
		{
			ImHistoryItem historyItem = (ImHistoryItem)parent.getAdapter().getItem(position);

			// 判断视频是否已下载，如果已下载则直接播放
			if(fragment.downloadDao == null)
				fragment.downloadDao = new DownloadDao(fragment.getActivity());
			// A match needs the same video id, playing item index, source and quality; a download
			// that is not completed still falls through to the detail screen.
			DownloadVideo video = fragment.downloadDao.find(
					historyItem.getVideoId(),
					historyItem.getPlayingItemIndex(),
					historyItem.getSourceId(),
					historyItem.getVideoQuality());

			Intent intent = null;
			if(video != null && video.isCompleted())
			{
				intent = new Intent(fragment.getActivity().getApplicationContext(), CyberPlayerActivity.class);
				intent.putExtra("DownloadVideo", video);
			}
			else
			{
				int videoId = historyItem.getVideoId();
				intent = new Intent(fragment.getActivity().getApplicationContext(), DetailActivity.class);
				intent.putExtra("videoId", videoId);
			}
			fragment.startActivity(intent);
		}
	}
}
