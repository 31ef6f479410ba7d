/*
 * Toggles the current video in the stored favorites list. The list is loaded and searched by video
 * id. A match is removed; otherwise a new item built from the detail is appended. The whole list
 * is then saved back and the button icon and toast are updated.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sylevan.video.client.domain.ImFavoriteItem;
import cn.sylevan.video.client.util.ContentStore;

import java.util.Iterator;
import java.util.List;

final class FavoriteClickListener implements android.view.View.OnClickListener {
	FavoriteClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The cast means this listener must be attached only to an ImageView.
		ImageView favButton = (ImageView)view;
		ImFavoriteItem favItem = new ImFavoriteItem();
		List favData = ContentStore.loadFavorites(activity);
		boolean alreadyExists = false;
		for (Iterator i = favData.iterator(); i.hasNext();) {
			ImFavoriteItem _item = (ImFavoriteItem)i.next();
			// The loop stops at the first match, so one click removes at most one entry for the
			// id.
			if (_item.getVideoId() == activity.videoId) {
				alreadyExists = true;
				favItem = _item;
				break;
			}
		}

		if (alreadyExists) {
			// Removes the exact instance found in the loop above.
			favData.remove(favItem);
			ContentStore.saveFavorites(activity, favData);
			favButton.setImageResource(R.drawable.ic_fav);
			Toast.makeText(activity, R.string.detail_cancel_fav_message, Toast.LENGTH_SHORT).show();
		} else {
			favItem.setImagePath(activity.detail.getImageUrl());
			favItem.setTitle(activity.detail.getName());
			// Favorite time is stored in epoch milliseconds.
			favItem.setFavoriteTime(System.currentTimeMillis());
			favItem.setVideoId(activity.detail.getId());
			favData.add(favItem);
			ContentStore.saveFavorites(activity, favData);
			favButton.setImageResource(R.drawable.ic_fav2);
			Toast.makeText(activity, R.string.detail_fav_message, Toast.LENGTH_SHORT).show();
		}
	}

	final DetailActivity activity;
}
