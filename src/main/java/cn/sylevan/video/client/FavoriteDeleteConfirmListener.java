/*
 * Positive-button handler of the delete confirmation dialog; it passes the items chosen when the
 * dialog was built to ActionModeCallback.deleteFavorites.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

import java.util.List;

 class FavoriteDeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final FavoriteFragment.ActionModeCallback callback;
	private final List items;

	FavoriteDeleteConfirmListener(FavoriteFragment.ActionModeCallback callback, List items) {
		this.callback = callback;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.deleteFavorites(items);
	}
}
