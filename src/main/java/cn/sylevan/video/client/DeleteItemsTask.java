/*
 * Posts the items to the history fragment's handler as message 1, so HistoryHandler does the
 * removal, saving and refresh on the handler's own thread.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.domain.ImHistoryItem;

import java.util.List;

class DeleteItemsTask implements Runnable
{
	final HistoryFragment.HistoryActionCallback callback;
	private final List<ImHistoryItem> items;
	DeleteItemsTask(HistoryFragment.HistoryActionCallback callback, List<ImHistoryItem> deleteItems)
	{
		this.callback = callback;
		this.items = deleteItems;
	}
	
	@Override
	public void run() 
	{
		 callback.outer.handler.obtainMessage(1, items).sendToTarget();
	}
}
