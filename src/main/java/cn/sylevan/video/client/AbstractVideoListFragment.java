/*
 * Lists downloaded videos and lets the user select several through an ActionBarSherlock action
 * mode and delete them. startSelectionMode hides the title bar, switches the list to multiple
 * choice, turns off pager sliding and starts the mode; onDestroyActionMode undoes each of those
 * steps. Confirming a delete posts the chosen items to DeleteHandler through the application's
 * executor. DeleteHandler drops them from the shared videos list, then an AsyncTask removes their
 * files and database rows, finishes the mode and calls refreshHost. titleBar and viewPager come
 * from their setters, listView and adapter from the subclass, and all must be set before
 * startSelectionMode runs.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.widget.CViewPager;
import cn.sylevan.video.client.widget.ImoveTitleBar;
import cn.sylevan.video.client.widget.LoadingDialog;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.download.sdk.core.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVideoListFragment extends SherlockFragment {

	protected ArrayAdapter<DownloadVideo> adapter;
	protected List<DownloadVideo> videos;
	private ImoveTitleBar titleBar;
	protected ListView listView;
	protected ActionMode actionMode;
	/**
	 * Static, so it is shared by every instance of every subclass; it is built once, from the
	 * activity of the first fragment that reaches onCreate.
	 */
	protected static DownloadDao downloadDao;
	private ActionMode.Callback actionModeCallback = new SelectionActionModeCallback();
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs on that thread.
	 */
	Handler deleteHandler = new DeleteHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (downloadDao == null) {
			downloadDao = new DownloadDao(this.getActivity());
		}
		// The list is created before any view exists so a subclass can hand this same list to its
		// adapter; later code empties and refills it in place rather than replacing it.
		videos = new ArrayList<DownloadVideo>();
		super.onCreate(savedInstanceState);
	}

	protected void setTitleBar(ImoveTitleBar titleBar) {
		this.titleBar = titleBar;
	}

	/**
	 * The title is the prefix, the count and the unit joined with no spaces, so 3 checked rows
	 * read prefix + "3" + unit; with none checked it falls back to the select_item prompt.
	 * actionMode must be non-null here.
	 */
	protected void updateSelectionTitle() {
		String textToShowPrefix = getResources().getString(R.string.selected);
		String numberUnit = getResources().getString(R.string.number_unit);
		int count = countSelected();
		if (count > 0) {
			actionMode
					.setTitle(textToShowPrefix + String.valueOf(count)
							+ numberUnit);
		} else {
			actionMode.setTitle(R.string.select_item);
		}
	}

	/**
	 * Only true entries are counted, because the checked-positions array also keeps rows that were
	 * unchecked, holding false for them.
	 */
	private int countSelected() {
		int sum = 0;
		SparseBooleanArray checks = listView.getCheckedItemPositions();
		for (int i = 0; i < checks.size(); i++) {
			if (checks.valueAt(i)) {
				sum++;
			}
		}
		return sum;
	}

	public void startSelectionMode() {
		titleBar.setVisibility(View.GONE);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getSherlockActivity().startActionMode(actionModeCallback);
		adapter.notifyDataSetChanged();
		viewPager.setSlide(false);
	}

	private class SelectionActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_user_context, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// actionMode is captured here, so isSelectionMode becomes true once the framework
			// prepares the mode. Returning false reports that the menu was not changed.
			actionMode = mode;
			mode.setTitle(R.string.select_item);
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean result = true;
			switch (item.getItemId()) {
			case R.id.actionSelectAll:
				// Select all toggles: with 4 rows and 1 unchecked, toCheck becomes true and all 4
				// are checked; a second press finds none unchecked and unchecks all 4.
				int count = listView.getCount();
				if (count > 0) {
					// Check all items unless all are checked already, then uncheck all
					boolean toCheck = false;
					for (int i = 0; i < count; i++) {
						if (!listView.isItemChecked(i)) {
							toCheck = true;
							break;
						}
					}
					for (int i = 0; i < count; i++) {
						listView.setItemChecked(i, toCheck);
					}
					adapter.notifyDataSetChanged();
					updateSelectionTitle();
				}
				break;
			case R.id.actionDelete:
				// Checked positions are mapped to items now, so the confirm button later deletes
				// exactly what was checked when delete was pressed.
				SparseBooleanArray checks = listView.getCheckedItemPositions();
				final List<DownloadVideo> videos = new ArrayList<DownloadVideo>();
				for (int i = 0; i < checks.size(); i++) {
					if (checks.valueAt(i)) {
						videos.add(adapter.getItem(checks.keyAt(i)));
					}
				}
				if (videos.size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("是否删除已选中的条目？");
					builder.setPositiveButton("\u786e\u5b9a",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteSelected(videos);
								}
							});
					builder.setNegativeButton("\u53d6\u6d88", null);
					builder.create().show();
				} else {
					// With nothing checked, delete simply leaves selection mode.
					actionMode.finish();
				}
				break;
			default:
				result = false;
			}

			return result;
		}

		/**
		 * The executor is used only to post message 1, carrying the list, back to deleteHandler;
		 * the deletion work itself runs in the handler's AsyncTask.
		 */
		final void deleteSelected(final List<DownloadVideo> videos) {
			ImApplication.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					deleteHandler.obtainMessage(1, videos).sendToTarget();
				}
			});

		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing actionMode makes isSelectionMode false, which DeleteHandler checks before
			// it updates the title or finishes the mode.
			titleBar.setVisibility(View.VISIBLE);
			mode.setSubtitle(null);
			clearSelection();
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			actionMode = null;
			viewPager.setSlide(true);
		}
	}

	protected abstract void refreshHost();

	LoadingDialog progressDialog;

	private CViewPager viewPager;

	private void clearSelection() {
		int count = listView.getCount();
		for (int i = 0; i < count; i++) {
			listView.setItemChecked(i, false);
		}
		((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
	}

	public void setViewPager(CViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public boolean isSelectionMode() {
		return actionMode != null;
	}

	/**
	 * A static nested class holds no implicit outer reference; it reaches the fragment only
	 * through the explicit field.
	 */
	private static class DeleteHandler extends Handler {
		final AbstractVideoListFragment fragment;

		DeleteHandler(final AbstractVideoListFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.clearSelection();
			final List<DownloadVideo> videos = (List<DownloadVideo>) msg.obj;
			// The items leave the in-memory list at once, but the adapter is notified only in
			// onPostExecute, after the files and rows are gone.
			fragment.videos.removeAll(videos);
			new AsyncTask<Void, Void, Void>() {
				private String message = fragment
						.getString(R.string.download_delete_msg);

				@Override
				protected Void doInBackground(Void... params) {
					// For each video, DownloadManager.delete is called with its path and true, and
					// then its row is deleted through downloadDao.
					for (DownloadVideo video : videos) {
						DownloadManager.getInstance(ImApplication.getInstance()).delete(video.getPath(), true);
						fragment.downloadDao.delete(video);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// The dialog is dismissed and cleared only if it is showing; any exception
					// from dismiss is swallowed.
					if (fragment.progressDialog != null) {
						if (fragment.progressDialog.isShowing()) {
							try {
								fragment.progressDialog.dismiss();
							} catch (Exception ignored) {
							}
							fragment.progressDialog = null;
						}
					}
					fragment.adapter.notifyDataSetChanged();
					// By now the user may have left selection mode (actionMode null) or the screen
					// (the fragment detached); then there is no title to update and no mode to finish.
					if (fragment.isSelectionMode() && fragment.isAdded()) {
						fragment.updateSelectionTitle();
						fragment.actionMode.finish();
					}
					fragment.refreshHost();
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// A progress dialog is shown only while the activity is not finishing.
					if (message != null
							&& !fragment.getActivity().isFinishing()) {
						fragment.progressDialog = LoadingDialog.show(fragment.getActivity(),
								message, true);
					}
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					if (fragment.progressDialog != null) {
						try {
							fragment.progressDialog.dismiss();
						} catch (Exception ignored) {
						}
					}
				}
			}.execute();
		}
	}
}
