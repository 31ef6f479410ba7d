/*
 * Shows the download records on two pager tabs: one for downloads still in progress and one for
 * finished downloads. onCreate loads every record from DownloadDao, deletes finished ones whose
 * file is gone, and splits the rest by whether progress equals total progress. When the intent's
 * bundle carries a video, the screen opens on the tab that already holds it, or a new record is
 * stored and the downloading tab opens. setupFragments must run before refreshStorageInfo, because
 * it looks up the storage views and builds the tabs and the pager.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.EnvData;
import cn.sylevan.video.client.widget.CViewPager;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadActivity extends SherlockFragmentActivity {

    private ImoveTitleBar titleBar;

	private TextView spaceText;
	private ProgressBar spaceProgress;
	CViewPager pager;

	private ImoveTitleBar.TitleBarAction titleBarAction;
	private DownloadDao downloadDao;
	private DownloadVideo selectedVideo;
	Drawable stripDrawable;
	LinearLayout tabLayout;

    DownloadingFragment downloadingFragment;
    DownloadListFragment downloadedFragment;

    private DownloadPagerAdapter pagerAdapter;

    int currentTab = 0;

    @Override
	public void onCreate(final Bundle savedInstanceState) {

        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // Setup title bar
        titleBar = (ImoveTitleBar)findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.download_title);
        titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
        titleBar.removeAllActions();

        titleBarAction = new ImoveTitleBar.TitleBarAction(R.drawable.ic_edit, new DownloadActionClickListener(this));
        titleBar.addAction(titleBarAction);

		downloadDao = new DownloadDao(DownloadActivity.this);
		List<DownloadVideo> loadData = downloadDao.queryAll();
		final List<DownloadVideo> alldownloadVideo = new ArrayList<DownloadVideo>();
		final List<DownloadVideo> needDownloadVideo = new ArrayList<DownloadVideo>();
		// Missing files are pruned before the split, so deleted records appear on neither tab.
		removeMissingFiles(loadData);
		// 筛选出已下载和正在下载、已排队的
		for (DownloadVideo temp : loadData) {
			if (temp.getTotalProgress() == temp.getProgress()) {
				alldownloadVideo.add(temp);
			} else {
				needDownloadVideo.add(temp);
			}
		}
		// 判断是否要下载
		Bundle bundle = getIntent().getBundleExtra("bundle");

        int initialItem = 0;
		if (bundle != null) {
			this.selectedVideo = (DownloadVideo) bundle
					.getSerializable("downloadVideo");
			boolean isDownloadExist = false;
			for (DownloadVideo t : loadData) {
				// Records match by key; the stored record replaces the bundle's copy, so the
				// fragment sees its saved state.
				if (t.getKey().equals(selectedVideo.getKey())) {
					isDownloadExist = true;
					this.selectedVideo = t;
					break;
				}
			}

			if (isDownloadExist) {
				// 判断视图在下载群中
				initialItem = 1;
				for (DownloadVideo t : needDownloadVideo) {
					if (t.getKey().equals(selectedVideo.getKey())) {
						initialItem = 0;
						break;
					}
				}

                setupFragments(needDownloadVideo, alldownloadVideo);
                refreshStorageInfo();
                pager.setCurrentItem(initialItem);

				// Returns early because setup has already run for this path.
				return;
			} else {
				addNewDownload(EnvData.getDownloadPath(this),
						needDownloadVideo);
                initialItem = 0;
                // The call is made only if a downloading fragment already exists; the new record
                // is already in needDownloadVideo, which setupFragments hands to the pages.
                if (downloadingFragment != null)
                    downloadingFragment.reloadVideos();
			}
		}

        setupFragments(needDownloadVideo, alldownloadVideo);
        refreshStorageInfo();
        pager.setCurrentItem(initialItem);
	}

    private void setupFragments(List<DownloadVideo> toDownload, List<DownloadVideo> downloaded) {
        downloadingFragment = new DownloadingFragment();
        downloadingFragment.setTitleBar(titleBar);

        Bundle bundle = new Bundle();
        // The selected video reaches the downloading page as its "download-video" argument, and
        // only when one was given.
        if (selectedVideo != null) {
            bundle.putSerializable("download-video", selectedVideo);
            downloadingFragment.setArguments(bundle);
        }

        downloadedFragment = new DownloadListFragment();
        downloadedFragment.setTitleBar(titleBar);

        spaceText = (TextView)findViewById(R.id.txtDosage);
        spaceProgress = (ProgressBar)findViewById(R.id.pbDosage);

        setupTabs();

        setupViewPager();
    }

    /**
     * Only finished records are checked. A finished record with no file is deleted from
     * DownloadDao, and iterator.remove drops it from the list while the list is being traversed.
     */
    private void removeMissingFiles(List<DownloadVideo> alldownloadVideo) {
        Iterator<DownloadVideo> iterator = alldownloadVideo.iterator();
        while(iterator.hasNext()) {
            DownloadVideo temp = iterator.next();
            if (temp.getProgress() == temp.getTotalProgress()) {
                File videoFile = new File(temp.getLocalPath());
                if (!videoFile.exists()) {
                    downloadDao.delete(temp);
                    if (alldownloadVideo.contains(temp))
                        iterator.remove();
                }
            }
        }
    }

    protected void refreshStorageInfo() {
        // 显示下载位置的存储空间
        long totalSize;
        long availableSize;
        long selectedVideoSize = 0;
        boolean isSdcard = false;
        SharedPreferences perferences = getSharedPreferences(
                "PREF_CROSS_PROCESS",
                Context.MODE_MULTI_PROCESS);
        // A stored location of 1 means external storage; any other value, including the -1
        // default, means internal storage.
        if (perferences.getInt(
                "prefDownloadLocation", -1) == 1) {
            isSdcard = true;
        }

        if (isSdcard) {
            totalSize = EnvData.getExternalStorageSize();
            availableSize = EnvData.getExternalStorageAvailableSize();
        } else {
            totalSize = EnvData.getInternalStorageSize();
            availableSize = EnvData.getInternalStorageAvailableSize();
        }

        String totalStr = EnvData.getFileSizeFormatString(totalSize)
                .toString();
        String availableStr = EnvData.getFileSizeFormatString(
                availableSize - selectedVideoSize).toString();
        spaceText.setText("总空间：" + totalStr + "， 剩余：" + availableStr);

        // Shows the used share as a percentage; for example, a total of 32 GB with 8 GB free gives
        // 75.
        spaceProgress.setProgress((int) ((double) (totalSize - availableSize)
                / (double) totalSize * 100));
    }

	private void addNewDownload(String downloadPath,
			List<DownloadVideo> data) {
		DownloadVideo downloadVideo = selectedVideo;
		// The file is named after the video key plus its extension, inside the download directory.
		downloadVideo.setLocalPath(downloadPath + "/"
				+ downloadVideo.getKey() + downloadVideo.getFileExtension());
		// The id is one more than the count of pending records; for example, 3 pending gives 4.
		downloadVideo.setId(data.size() + 1);
		// A total of 100 means the record moves to the finished tab once its progress reaches 100.
		downloadVideo.setTotalProgress(100L);
		data.add(downloadVideo);
		downloadDao.insert(downloadVideo);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DownloadActivity.this.finish();
		}
		// Back finishes the activity, then the key is passed on to super.onKeyUp.
		return super.onKeyUp(keyCode, event);
	}

    private void setupViewPager() {
        pagerAdapter = new DownloadPagerAdapter(getSupportFragmentManager());

        pager = (CViewPager)findViewById(R.id.pagerDownLoad);
        // A limit of 2 keeps both pages alive while the user switches between them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new DownloadPageChangeListener(this));

        // Setup tab title
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TextView txtTab = (TextView)tabLayout.getChildAt(i);
            txtTab.setText(pagerAdapter.getPageTitle(i));
        }

        downloadingFragment.setViewPager(pager);
        downloadedFragment.setViewPager(pager);
    }

	private void setupTabs() {
		// 指示线
		stripDrawable = getResources().getDrawable(R.drawable.strip_02);
		// The strip's bounds are set to its minimum size so it can be drawn without a layout pass.
		stripDrawable.setBounds(0, 0, stripDrawable.getMinimumWidth(),
				stripDrawable.getMinimumHeight());

		tabLayout = (LinearLayout) findViewById(R.id.layoutDownLoadTab);
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			// Each listener is given its tab index.
			tabLayout.getChildAt(i).setOnClickListener(
					new DownloadTabClickListener(this, i));
		}
	}

    /**
     * True while either page is in selection mode.
     */
    final boolean isEditing() {
        return downloadingFragment.isSelectionMode() || downloadedFragment.isSelectionMode();
    }

    public class DownloadPagerAdapter extends FragmentStatePagerAdapter {

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragments built by setupFragments for positions 0 and 1, and null for any
         * other position.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            switch (i) {
                case 0:
                    fragment = downloadingFragment;
                    break;

                case 1:
                    fragment = downloadedFragment;
                    break;
            }
            return fragment;
        }

        /**
         * The fields follow the pages the pager shows: after a recreation these are the ones the
         * adapter restored, not the ones setupFragments made.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AbstractVideoListFragment fragment = (AbstractVideoListFragment) super.instantiateItem(container, position);
            fragment.setTitleBar(titleBar);
            fragment.setViewPager(pager);
            if (position == 0)
                downloadingFragment = (DownloadingFragment) fragment;
            else
                downloadedFragment = (DownloadListFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;

            switch (position) {
                case 0:
                    title = getString(R.string.download_downloading_tab);
                    break;

                case 1:
                    title = getString(R.string.download_downloaded_tab);
                    break;
            }
            return title;
        }
    }
}
