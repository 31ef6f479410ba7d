/*
 * Abstract list adapter that holds a caller's list, its context and an inflater taken from that
 * context; count and item lookup read the list directly, leaving row views to subclasses.
 */
package cn.sylevan.video.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> items;
	protected LayoutInflater inflater;
	
	public BaseListAdapter(Context context, List<T> items){
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports row id 0.
		return 0;
	}

}
