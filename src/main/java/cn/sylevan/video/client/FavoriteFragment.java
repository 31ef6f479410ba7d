/*
 * Shows the saved favorites in reverse of the stored order and lets the user delete several at
 * once through an action mode. startSelection switches the list to multiple choice, hides the
 * title bar, starts ActionModeCallback and stops the pager sliding; onDestroyActionMode reverses
 * each of these. Delete collects the checked items, asks for confirmation and hands them to
 * PostMessageTask. FavoriteHandler, given the items as its message object, removes them and saves
 * the list. The in-memory list is reversed back to stored order only for the save.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.sylevan.video.client.adapter.FavoriteAdapter;
import cn.sylevan.video.client.domain.ImFavoriteItem;
import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.widget.CViewPager;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteFragment extends SherlockFragment{
	
	/**
	 * The adapter's backing list; it is refreshed in place so the adapter keeps seeing the same
	 * object.
	 */
	private List<ImFavoriteItem> favorites;
	/**
	 * Set when the action mode is prepared and cleared when it ends; the click listeners read it
	 * to tell selection taps from opening taps.
	 */
	protected ActionMode actionMode;
	FavoriteAdapter adapter;
	private ListView listView;
	private ActionMode.Callback actionModeCallback = new ActionModeCallback();
	private ImoveTitleBar titleBar;
	/**
	 * Given by the host through setPager; it must be set before selection starts or ends.
	 */
	private CViewPager pager;

	class ActionModeCallback implements ActionMode.Callback{
		final FavoriteFragment owner = FavoriteFragment.this;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_user_context, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The mode is captured here instead of from startActionMode's return value; returning
			// false says the menu was not changed.
			actionMode = mode;
			actionMode.setTitle(R.string.select_item);
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean flag = true;
			switch (item.getItemId()) {
			case R.id.actionDelete:
				SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();  
				List<ImFavoriteItem> deleteItems = new ArrayList<ImFavoriteItem>();
				for(int i=0;i<sparseBooleanArray.size();i++){  
					//获取到选中项的索引  
					if(sparseBooleanArray.valueAt(i)){  
						//判断选中项的 value 是否为 true;  
						int position = sparseBooleanArray.keyAt(i);  
						ImFavoriteItem favoriteItem = (ImFavoriteItem) adapter.getItem(position);
						deleteItems.add(favoriteItem);
					}
				}  
				// With nothing checked, Delete just ends selection without a dialog.
				if (deleteItems.size() > 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("是否删除已选中的条目？");
					builder.setPositiveButton("确定", new FavoriteDeleteConfirmListener(this, deleteItems));
					builder.setNegativeButton("取消", null);
					AlertDialog dialog = builder.create();
					dialog.show();
				}else{
					actionMode.finish();
				}
				break;
				
			case R.id.actionSelectAll:
				// Select all toggles: if any row is unchecked all become checked, otherwise all
				// become unchecked. Example: 3 rows with 2 checked gives 3 checked, and pressing
				// again clears all.
				int count = listView.getCount();
				if (count > 0){
					boolean unChecked = false;
					for (int i=0; i< count; i++){
						if (!listView.isItemChecked(i)){
							unChecked = true;
							break;
						}
					}
					
					for (int i=0; i<count; i++){
						listView.setItemChecked(i, unChecked);
					}
					adapter.notifyDataSetChanged();
					updateTitle();
				}
				break;

			default:
				flag = false;
				break;
			}
			return flag;
		}

		final void deleteFavorites(List<ImFavoriteItem> deleteItems){
			ImApplication.getInstance().execute(new PostMessageTask(this, deleteItems));
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Checks are cleared before the choice mode goes back to none, so the next selection
			// starts empty.
			titleBar.setVisibility(View.VISIBLE);
			
			mode.setSubtitle(null);
			clearSelection();
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			actionMode = null;
			pager.setSlide(true);
		}
		
	}
	
	private void clearSelection(){
		int count = listView.getCount();
		for (int i=0; i<count; i++){
			listView.setItemChecked(i, false);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The title is the selected string, the count and the unit string joined with no spaces, for
	 * example 3 items. A count of 0, or the -1 returned for an empty list, falls back to the
	 * select_item prompt; actionMode must be non-null.
	 */
	final void updateTitle(){
		String select = getResources().getString(R.string.selected);
		String number = getResources().getString(R.string.number_unit);
		int count = getCheckedCount();
		if (count > 0){
			actionMode.setTitle(new StringBuilder(select)
			.append(String.valueOf(count)).append(number).toString());
		}else{
			actionMode.setTitle(R.string.select_item);
		}
	}
	
	public boolean isSelecting(){
		return actionMode != null;
	}
	
	/**
	 * Notifies the adapter before counting the true entries of the checked positions; returns -1
	 * when there are no favorites.
	 */
	private int getCheckedCount(){
		if (favorites.size() > 0){
			adapter.notifyDataSetChanged();
			SparseBooleanArray array = listView.getCheckedItemPositions();
			int number = 0;
			for (int i=0; i<array.size(); i++){
				if (array.valueAt(i)){
					number ++;
				}
			}
			return number;
		}else{
			return -1;
		}
	}
	
	/**
	 * setPager must have been called first; setSlide(false) keeps the pager on this page while
	 * selecting.
	 */
	public void startSelection(){
		titleBar.setVisibility(View.GONE);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getSherlockActivity().startActionMode(actionModeCallback);
		adapter.notifyDataSetChanged();
		pager.setSlide(false);
	}
	
	public void setPager(CViewPager pager){
		this.pager = pager;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorite, null);
		listView = (ListView)view.findViewById(R.id.listView);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		// A new list is filled so reversing it leaves the loaded data in stored order for nothing
		// else to depend on.
		favorites = new ArrayList<ImFavoriteItem>();
		favorites.addAll(ContentStore.loadFavorites(getActivity().getApplicationContext()));
		Collections.reverse(favorites);
		adapter = new FavoriteAdapter(getActivity().getApplicationContext(), 0, 0, favorites);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FavoriteItemClickListener(this));
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		// The title bar lives in the activity layout; startSelection and onDestroyActionMode use
		// it.
		titleBar = (ImoveTitleBar)getActivity().findViewById(R.id.titleBar);
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 如果收藏界面显示，则刷新，
	 * 否则自动取消更新
	 */
	
	public void refreshFavorites(){
		// Empties and refills the same list object so the adapter, which holds it, sees the
		// change; it does nothing before the view has been built.
		if (favorites != null && adapter != null){
			while (favorites.size() > 0){
				favorites.remove(0);
			}
			favorites.addAll(ContentStore.loadFavorites(getActivity().getApplicationContext()));
			Collections.reverse(favorites);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds the fragment weakly so a pending message does not keep a destroyed fragment alive; a
	 * message that arrives after collection is dropped.
	 */
	static class FavoriteHandler extends Handler{
		WeakReference<FavoriteFragment> fragmentRef;

		FavoriteHandler(FavoriteFragment fragment){
			fragmentRef = new WeakReference<FavoriteFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			FavoriteFragment fragment = fragmentRef.get();
			if (fragment != null){
				fragment.clearSelection();
				// msg.obj must be the list of items to remove.
				List<ImFavoriteItem> deleteItems = (List<ImFavoriteItem>) msg.obj;
				fragment.favorites.removeAll(deleteItems);

				// Reversed to stored order for saving, then back to display order.
				Collections.reverse(fragment.favorites);
				ContentStore.saveFavorites(fragment.getActivity(), fragment.favorites);
				Collections.reverse(fragment.favorites);
				fragment.adapter.notifyDataSetChanged();
				fragment.updateTitle();
				// Finishing the mode runs onDestroyActionMode, which restores the normal list.
				fragment.actionMode.finish();
			}
		}
	}
	Handler handler = new FavoriteHandler(this);
}
