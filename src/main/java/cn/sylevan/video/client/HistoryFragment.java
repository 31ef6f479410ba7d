/*
 * Shows the stored playback history in reverse order and offers a multi-select edit mode for
 * deleting entries. startEditMode switches the list to multiple choice and starts an action mode
 * whose HistoryActionCallback handles select-all and delete. A confirmed delete goes through
 * HistoryDeleteConfirmListener and DeleteItemsTask to HistoryHandler, which removes the items,
 * saves the rest and finishes the action mode. setViewPager must be called before edit mode starts
 * or ends, because both switch the pager's sliding.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.sylevan.video.client.adapter.HistoryAdapter;
import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.ImHistoryItem;
import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.widget.CViewPager;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 历史播放列表界面
 */
public class HistoryFragment extends SherlockFragment 
{
	private ListView listView;
	private List<ImHistoryItem> items;
	/**
	 * Set in onPrepareActionMode and cleared in onDestroyActionMode; isInEditMode and the item
	 * click listener use its non-null state to mean edit mode.
	 */
	protected ActionMode actionMode;
	
	private ImoveTitleBar titleBar;
	
	HistoryAdapter adapter;
	DownloadDao downloadDao;
	
	private ActionMode.Callback actionCallback = new HistoryActionCallback();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_history, container, false);
		listView = (ListView)view.findViewById(R.id.listView);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		items = new ArrayList<ImHistoryItem>();
		items.addAll(ContentStore.loadHistory(getActivity().getApplicationContext()));
		// Reversing puts the last stored entry at the top of the list.
		Collections.reverse(items);
		adapter = new HistoryAdapter(getActivity().getApplicationContext(), 0, 0, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HistoryItemClickListener(this));
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		titleBar = (ImoveTitleBar)getActivity().findViewById(R.id.titleBar);
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * For three checked rows the title is the selected text, then 3, then the unit text; with none
	 * checked it shows the select-item prompt. actionMode must be non-null here.
	 */
	final void updateTitle()
	{
		String selectedText = getResources().getString(R.string.selected);
		String unitText = getResources().getString(R.string.number_unit);
		int count = countSelected();
		if(count > 0)
			actionMode.setTitle(new StringBuilder(selectedText).append(String.valueOf(count)).append(unitText).toString());
		else 
			actionMode.setTitle(R.string.select_item);
	}
	
	/**
	 * Redrawing rows lets them show their checked state, and setSlide(false) stops the pager
	 * sliding until onDestroyActionMode turns it back on.
	 */
	public void startEditMode()
	{
		titleBar.setVisibility(View.GONE);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getSherlockActivity().startActionMode(actionCallback);
		adapter.notifyDataSetChanged();
		viewPager.setSlide(false);
	}
	
	/**
	 * 清除所有选中项目
	 */
	private void clearSelection()
	{
		int count = listView.getCount();
		for(int index = 0; index <count; index++)
		{
			listView.setItemChecked(index, false);
		}
		((HistoryAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * 统计选中项目数量
	 * @return 选中项目数量
	 */
	private int countSelected()
	{
		// The checked-position array keeps entries with false values after rows are unchecked, so
		// only true values are counted instead of using its size.
		SparseBooleanArray states = listView.getCheckedItemPositions();
		int count = 0;
		for(int index = 0; index < states.size(); index++)
		{
			if(states.valueAt(index))
				++count;
		}
		return count;
	}
	
	private CViewPager viewPager;
	/** 设置容器引用 */
	public void setViewPager(CViewPager viewPager)
	{
		this.viewPager = viewPager;
	}
	
	public boolean isInEditMode()
	{
		return actionMode != null;
	}
	
	public void reloadHistory()
	{
		if(items == null || adapter == null)
			return;
		// The list is emptied and refilled in place rather than replaced, because this same list
		// object was handed to the adapter in onCreateView.
		while(items.size() > 0)
		{
			items.remove(0);
		}
		items.addAll(ContentStore.loadHistory(getActivity().getApplicationContext()));
		Collections.reverse(items);
		adapter.notifyDataSetChanged();
	}
	
	Handler handler = new HistoryHandler(this);
	
	/** 提供处理多选历史记录事件的回调 */
	class HistoryActionCallback implements ActionMode.Callback
	{
		final HistoryFragment outer = HistoryFragment.this;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_user_context, menu);
            return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			actionMode = mode;
            mode.setTitle(R.string.select_item);
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			boolean handled = true;
			switch (item.getItemId()) 
			{
			// Toggles every row: if all are already checked they are all unchecked, otherwise all
			// are checked; with three rows and two checked, allSelected ends false, flips to true,
			// and all three become checked.
			case R.id.actionSelectAll:
				int count = listView.getCount();
				if(count > 0)
				{
					boolean allSelected = true;
					for(int index = 0; index < count; index++)
					{
						if(!listView.isItemChecked(index))
						{
							allSelected = false;
							break;
						}
					}
					allSelected = !allSelected;
					for(int index = 0; index < count; index++)
						listView.setItemChecked(index, allSelected);
					adapter.notifyDataSetChanged();
					updateTitle();
				}
				break;
				
			case R.id.actionDelete:
				// Keys are list positions, mapped to history items through the adapter; entries
				// whose value is false are skipped.
				final SparseBooleanArray states = listView.getCheckedItemPositions();
				final List<ImHistoryItem> deleteItems = new ArrayList<ImHistoryItem>();
				for(int index = 0; index < states.size(); index++)
				{
					if(states.valueAt(index))
						deleteItems.add((ImHistoryItem)adapter.getItem(states.keyAt(index)));
				}
				// Deletion waits for the confirmation dialog; with nothing selected the action
				// mode is simply finished.
				if(deleteItems.size() > 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("是否删除已选中的条目？");
					final DialogInterface.OnClickListener listener = new HistoryDeleteConfirmListener(this, deleteItems);
					builder.setPositiveButton("确定", listener);
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
				else
					actionMode.finish();
						
				break;
				
			default:
				handled = false;
				break;
			}
			return handled;
		}
		
		final void deleteItems(final List<ImHistoryItem> deleteItems)
		{
			ImApplication.getInstance().execute(new DeleteItemsTask(this, deleteItems));
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// Undoes startEditMode: checks are cleared before choice mode is turned off,
			// actionMode is nulled so isInEditMode reports false, and the pager may slide again.
			titleBar.setVisibility(View.VISIBLE);
			mode.setSubtitle(null);
			clearSelection();
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			actionMode = null;
			HistoryFragment.this.viewPager.setSlide(true);
		}		
	}
	
	static class HistoryHandler extends Handler
	{
		/**
		 * Held weakly so a pending message does not keep the fragment alive; messages arriving
		 * after it is collected are dropped.
		 */
		WeakReference<HistoryFragment> ownerRef;
		HistoryHandler(HistoryFragment owner)
		{
			this.ownerRef = new WeakReference<HistoryFragment>(owner);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) 
		{
			// msg.what is not checked; every message is treated as a deletion carrying the item
			// list in obj.
			HistoryFragment instance = ownerRef.get();
			if(instance != null)
			{
				instance.clearSelection();
				List<ImHistoryItem> deleteItems = (List<ImHistoryItem>)msg.obj;
				instance.items.removeAll(deleteItems);
				// The list is reversed to storage order for saving, then back for display: shown
				// [C, B, A] minus B gives [C, A], saved as [A, C], shown again as [C, A].
				Collections.reverse(instance.items);
				ContentStore.saveHistory(instance.getActivity(), instance.items);
				Collections.reverse(instance.items);
				instance.adapter.notifyDataSetChanged();
				instance.updateTitle();
				instance.actionMode.finish();
			}
		}
	}
	
}
