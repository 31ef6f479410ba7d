/*
 * Positive-button listener for the history delete confirmation; it passes the items chosen when
 * the dialog was built to the action-mode callback, which queues a DeleteItemsTask.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

import cn.sylevan.video.client.domain.ImHistoryItem;

import java.util.List;

class HistoryDeleteConfirmListener implements DialogInterface.OnClickListener 
{
	final HistoryFragment.HistoryActionCallback callback;
	HistoryDeleteConfirmListener(HistoryFragment.HistoryActionCallback callback, List<ImHistoryItem> deleteItems) 
	{
		this.callback = callback;
		this.items = deleteItems;
	}
	private final List<ImHistoryItem> items;

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		callback.deleteItems(items);
	}
}
