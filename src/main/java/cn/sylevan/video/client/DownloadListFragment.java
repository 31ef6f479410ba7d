/*
 * Shows finished downloads from the database in a list. Tapping a row plays it, and during
 * selection mode each row shows a check box. refreshList reloads the shared videos list from
 * downloadDao.queryFinished, and onCreateView builds the adapter over that same list, so deletions
 * made by the base class through that list reach this adapter. refreshHost asks DownloadActivity
 * to refresh its storage info.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.EnvData;
import cn.sylevan.video.client.util.ImageLoader;

import java.util.List;

public class DownloadListFragment extends AbstractVideoListFragment {
	static class DownloadListAdapter extends ArrayAdapter<DownloadVideo> {
		public DownloadListAdapter(Context context, int resource,
				int textViewResourceId, List<DownloadVideo> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates the row or reuses convertView and fills lblVideoQuality from
			// the item's toString; the quality line below then overwrites that text.
			View result = super.getView(position, convertView, parent);
			DownloadVideo video = getItem(position);
			ViewHolder holder;
			// A recycled view already carries its ViewHolder as its tag, so the findViewById
			// lookups run once for each inflated row.
			if (convertView != null) {
				holder = (ViewHolder) result.getTag();
			} else {
				holder = new ViewHolder();
				holder.poster = (ImageView) result
						.findViewById(R.id.imvLoadedPic);
				holder.sourceIcon = (ImageView) result
						.findViewById(R.id.imgVideoSource);
				holder.quality = (TextView) result
						.findViewById(R.id.lblVideoQuality);
				holder.title = (TextView) result
						.findViewById(R.id.lblLoadedTitle);
				holder.size = (TextView) result.findViewById(R.id.lblSize);
				holder.selectBox = (CheckBox) result
						.findViewById(R.id.cbxSelect);
				result.setTag(holder);
			}
			holder.quality.setText(LuaManager.getQualityNameByQuality(video
					.getVideoQuality()));
			holder.title.setText(video.getVideoName());
			holder.size.setText(EnvData.getFileSizeFormatString(video
					.getTotalLength()));
			ImageLoader.getInstance().display(getContext(), video.getPicUrl(),
					holder.poster, R.drawable.ic_stub, false);

			ImageLoader.getInstance().displayIcon(getContext(),
					video.getVideoSourceIcon(), holder.sourceIcon);

			// Check box visibility follows the list's choice mode, which the base class switches
			// between none and multiple. The checked state is copied from the ListView, which owns
			// it, so a recycled row does not keep the mark of the item it showed before.
			ListView listView = (ListView) parent;
			if (listView.getChoiceMode() != ListView.CHOICE_MODE_NONE) {
				holder.selectBox.setVisibility(View.VISIBLE);
				if (listView.isItemChecked(position)) {
					holder.selectBox.setChecked(true);
				} else {
					holder.selectBox.setChecked(false);
				}
			} else {
				holder.selectBox.setVisibility(View.GONE);
			}
			return result;
		}

		class ViewHolder {
			ImageView poster;
			ImageView sourceIcon;
			TextView quality;
			TextView title;
			TextView size;
			CheckBox selectBox;
		}
	}

	public void refreshList() {
		// This does nothing until onCreateView has built the adapter. The list is cleared and
		// refilled in place, so the adapter keeps pointing at the same object.
		if (adapter != null && videos != null) {
			videos.clear();
			for (DownloadVideo video : downloadDao.queryFinished()) {
				videos.add(video);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_download, container,
				false);

		listView = (ListView) result.findViewById(R.id.listView);
		listView.setEmptyView(result.findViewById(android.R.id.empty));
		adapter = new DownloadListAdapter(getActivity(),
				R.layout.item_listview_loaded, R.id.lblVideoQuality, videos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In selection mode the ListView has already toggled the tapped row, so the tap
				// only refreshes the title and the check boxes; otherwise the video is passed to
				// the player as the DownloadVideo extra.
				if (actionMode != null) {
					updateSelectionTitle();
					adapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(getActivity(),
							CyberPlayerActivity.class);
					intent.putExtra("DownloadVideo",
							(DownloadVideo) parent.getItemAtPosition(position));

					startActivity(intent);
				}
			}
		});
		refreshList();
		return result;
	}

	@Override
	protected void refreshHost() {
		// getActivity returns null once the fragment is detached, for example when a deletion task
		// finishes after the user has left.
		DownloadActivity activity = (DownloadActivity) getActivity();
		if (activity != null) {
			activity.refreshStorageInfo();
		}
	}

}
