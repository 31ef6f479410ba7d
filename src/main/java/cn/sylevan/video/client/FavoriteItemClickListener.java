/*
 * Handles taps on a favorite row. In selection mode it refreshes the selection count and redraws;
 * otherwise it opens DetailActivity with the item's video id under "videoId".
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImFavoriteItem;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
	final FavoriteFragment fragment;

	FavoriteItemClickListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (fragment.actionMode != null){
			fragment.updateTitle();
			fragment.adapter.notifyDataSetChanged();
		}else{
			// The item is read from the adapter at the tapped position, so it follows the
			// displayed order.
			ImFavoriteItem fav = (ImFavoriteItem) parent.getAdapter().getItem(position);
			int videoId = fav.getVideoId();
			Intent intent = new Intent(fragment.getActivity().getApplicationContext(), DetailActivity.class);
			intent.putExtra("videoId", videoId);
			fragment.startActivity(intent);
		}
	}
}
