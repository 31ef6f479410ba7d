/*
 * Renders play-history items as list rows. Each row has a thumbnail, title, progress text, total
 * length, last-played date, an optional source icon, a selection checkbox and a downloaded badge.
 * Views are recycled through a holder kept in the row tag, so every field is set on each call to
 * overwrite values left by a previous item. The badge comes from a download-table lookup keyed by
 * video id, episode index, source id and quality, run on each getView call.
 */
package cn.sylevan.video.client.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylevan.video.client.R;
import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.ImHistoryItem;
import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.util.TimeFormatter;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<ImHistoryItem> {
	/**
	 * Created on the first getView call and then reused for every later row.
	 */
	private DownloadDao downloadDao;

	private class HistoryViewHolder {
		private ImageView thumbnail;
		private TextView title;
		private TextView historyTime;
		private TextView totalTime;
		private ImageView sourceIcon;
		private TextView lastPlayedTime;
		private TextView sourceLabel;
		private CheckBox checkBox;
		private TextView downloadLabel;
	}

	public HistoryAdapter(Context context, int resource, int textViewResourceId,
			List<ImHistoryItem> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImHistoryItem item = getItem(position);
		HistoryViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new HistoryViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_history,
					null);
			viewHolder.thumbnail = (ImageView) convertView
					.findViewById(R.id.imageView);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.lblTitle);
			viewHolder.totalTime = (TextView) convertView
					.findViewById(R.id.lblTotalTime);
			viewHolder.lastPlayedTime = (TextView) convertView
					.findViewById(R.id.lblLastPlayedTime);
			viewHolder.sourceIcon = (ImageView) convertView
					.findViewById(R.id.imgVideoSource);
			viewHolder.historyTime = (TextView) convertView
					.findViewById(R.id.lblHistoryTime);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.chkPlayHistory);
			viewHolder.sourceLabel = (TextView) convertView
					.findViewById(R.id.lblVideoSource);
			viewHolder.downloadLabel=(TextView)convertView.findViewById(R.id.lblDownloadVideo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HistoryViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().display(getContext(),
				item.getImagePath(), viewHolder.thumbnail,
				R.drawable.ic_stub, false);
		// A null or empty icon URL hides both the source label and the icon. Clearing the image
		// with resource 0 stops a recycled row from showing the previous item's icon.
		if (item.getIconUrl() != null && item.getIconUrl().length() > 0) {
			viewHolder.sourceLabel.setVisibility(View.VISIBLE);
			viewHolder.sourceIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().display(getContext(), item.getIconUrl(),
					viewHolder.sourceIcon);
		} else {
			viewHolder.sourceLabel.setVisibility(View.GONE);
			viewHolder.sourceIcon.setVisibility(View.GONE);
			viewHolder.sourceIcon.setImageResource(0);
		}
		String history = null;
		// A position within 5 of the total counts as watched to the end. History 118 against total
		// 120 differs by 2 and gets the finished label. History 100 against 120 gets the resume
		// text, with the position formatted as a duration.
		if (Math.abs(item.getHistoryTime() - item.getTotalTime()) <= 5) {
			history = "已看完 ";
		} else {
			int historyTime = item.getHistoryTime();
			StringBuilder historyBuilder = new StringBuilder();

			historyBuilder.append("上次观看至");
			int itemIndex = item.getPlayingItemIndex();
			// The episode number is added only when the index is above 1, so an index of 1 or less
			// shows just the position.
			if (itemIndex > 1) {
				historyBuilder.append("第").append(String.valueOf(itemIndex))
						.append("集");
			}
			history = historyBuilder.append(
					TimeFormatter.formatDuration(historyTime)).toString();
		}
		viewHolder.historyTime.setText(history);
		int totalTime = item.getTotalTime();
		viewHolder.totalTime.setText(TimeFormatter.formatDuration(totalTime));
		viewHolder.title.setText(item.getTitle());
		long lastPlayedTime = item.getLastPlayedTime();
		viewHolder.lastPlayedTime.setText(DateFormat.format("yyyy/MM/dd",
				lastPlayedTime));
		// Same checkbox rule as the favorite rows: hidden unless the ListView parent has a choice
		// mode, and otherwise mirroring its checked state.
		ListView listView = (ListView) parent;
		if (listView.getChoiceMode() != ListView.CHOICE_MODE_NONE) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			if (listView.isItemChecked(position)) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		if (downloadDao == null) {
			downloadDao = new DownloadDao(getContext());
		}
		// Returns null when no download row matches; the badge shows only for a matching row whose
		// download is completed.
		DownloadVideo video = downloadDao.find(item.getVideoId(), item.getPlayingItemIndex(), item.getSourceId(), item.getVideoQuality());
		if(video!=null && video.isCompleted()){
			viewHolder.downloadLabel.setVisibility(View.VISIBLE);
		}else{
			viewHolder.downloadLabel.setVisibility(View.GONE);
		}
		return convertView;
	}

}
