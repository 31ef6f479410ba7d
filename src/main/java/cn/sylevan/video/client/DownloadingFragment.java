/*
 * Lists unfinished downloads and keeps them in step with the download library. onCreateView
 * registers downloadListener with the DownloadManager and loads unfinished records from
 * DownloadDao into videos. It also queues a task passed in the arguments, if there is one, and
 * registers a connectivity receiver; onDestroyView undoes both registrations. Library events reach
 * DownloadStateUpdater through the shared Handler, which changes the same videos list the adapter
 * shows. DownloadingHandler handles numbered UI messages sent with sendMessageWhat. Each row draws
 * its status from the stored state code and, while downloading, from the live task speed.
 */
package cn.sylevan.video.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.EnvData;
import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.util.NetworkUtil;

import com.download.sdk.core.DownloadManager;
import com.download.sdk.core.task.DownloadTask;
import com.download.sdk.core.task.listener.DownloadEvent;
import com.download.sdk.core.task.listener.DownloadListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends AbstractVideoListFragment{
	
	/**
	 * Static, so one Handler is shared by all instances; it is bound to the looper of the thread
	 * that first loads this class.
	 */
	private static Handler eventHandler = new Handler();
	DownloadActivity activity;
	
	final Handler getHandler(){
		if (eventHandler == null){
			eventHandler = new Handler();
		}
		return eventHandler;
	}
	
	/** The download records kept in the download table. */
	DownloadDao videoDao;
	
	/**
	 * Looks the manager up through the application context on each call, so the fragment must be
	 * attached for getActivity() to be non-null.
	 */
	final DownloadManager getDownloadManager(){
		return DownloadManager.getInstance(getActivity().getApplicationContext());
	}
	
	/**
	 * Refills the list in place so the adapter, which holds this same list, sees the new records;
	 * it does nothing before onCreateView has set adapter and videos, and it does not notify the
	 * adapter.
	 */
	public void reloadVideos(){
		if (adapter != null && videos != null){
			videos.clear();
			List<DownloadVideo> temp = videoDao.queryUnfinished();
			for (DownloadVideo tempVideo : temp){
				videos.add(tempVideo);
			}
		}
	}
	
	/**
	 * Receives the what codes 0, 1 and 20 that DownloadingHandler acts on.
	 */
	private Handler uiHandler = new DownloadingHandler(this);
	
	/**
	 * The message carries only the what code and is handled later on the handler's thread, not
	 * during this call.
	 */
	void sendMessageWhat(int msg){
		Message mes = new Message();
		mes.what = msg;
		uiHandler.sendMessage(mes);
	}
	
	/**
	 * One listener per fragment instance, so register and unregister use the same object.
	 */
	DownloadListener downloadListener = new DownloadStateListener(this);
	
	/**
	 * Returns the first video whose path equals path, or null; path must be non-null because
	 * equals is called on it.
	 */
	DownloadVideo findVideoByPath(String path){
		DownloadVideo video = null;
        for (int index = 0; index < videos.size(); index++){
            String localPath = videos.get(index).getPath();
            if (path.equals(localPath)){
                video = videos.get(index);
                break;
            }
        }
		return video;
	}

	private class DownloadAdapter extends ArrayAdapter<DownloadVideo>{

		public DownloadAdapter(Context context, int resource,
				int textViewResourceId, List<DownloadVideo> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadVideo video = getItem(position);
			// The base ArrayAdapter inflates the row or reuses convertView and fills the title
			// view; the holder caches the other child views on the row under tag_first.
			View view = super.getView(position, convertView, parent);
			ViewHolder holder;
			if (convertView != null){
				holder = (ViewHolder)view.getTag(R.id.tag_first);
			}else{
				holder = new ViewHolder();
				holder.coverImage = (ImageView) view.findViewById(R.id.imgCover);
				holder.statusIcon = (ImageView) view.findViewById(R.id.imgDownloadStatus);
				holder.statusLayout = (LinearLayout) view.findViewById(R.id.statusBase);
				holder.sourceIcon = (ImageView) view.findViewById(R.id.imgVideoSource);
				holder.qualityLabel = (TextView) view.findViewById(R.id.lblVideoQuality);
				holder.titleLabel = (TextView) view.findViewById(R.id.lblTitle);
				holder.sizeLabel = (TextView) view.findViewById(R.id.lblSize);
				holder.speedLabel = (TextView) view.findViewById(R.id.lblSpeed);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.barDownLoadProgress);
				holder.selectBox = (CheckBox) view.findViewById(R.id.cbxSelect);
				view.setTag(R.id.tag_first, holder);
			}
			// Any exception while filling the row is printed and the rest of the row's content is
			// skipped, so one bad record does not stop the list.
			try {
				ImageLoader.getInstance().display(getActivity(), video.getVideoSourceIcon(), holder.sourceIcon);
				holder.qualityLabel.setText(LuaManager.getQualityNameByQuality(video.getVideoQuality()));
				holder.titleLabel.setText(video.getVideoName());
				ImageLoader.getInstance().display(getActivity(), video.getPicUrl(), holder.coverImage, R.drawable.ic_stub, false);
				holder.sizeLabel.setText(EnvData.getFileSizeFormatString(video.getDownloadLength())+"/"+EnvData.getFileSizeFormatString(video.getTotalLength()));
				holder.progressBar.setProgress((int)video.getProgress());
				// The task is needed only for its live speed in the downloading case.
				DownloadTask task = getDownloadManager().getTask(video.getPath());
				Log.i("DLDBG", "DownloadingAdapter --> getView Task status: "+video.getState());
				//对当前没有连接网络进行处理
				if (!NetworkUtil.isConnected(getActivity())){
					holder.statusIcon.setImageResource(R.drawable.ic_wait);
					holder.speedLabel.setText("网络异常");
				}else{
					switch (video.getState()) {
					case 0://暂停
						holder.statusIcon.setImageResource(R.drawable.ic_pause);
						holder.speedLabel.setText("已暂停");
						break;
					case 1://等待
						holder.statusIcon.setImageResource(R.drawable.ic_wait);
						holder.speedLabel.setText("等待中");
						break;
					case 2://下载中
						holder.statusIcon.setImageResource(R.drawable.ic_download);
						if (NetworkUtil.isWifi(getActivity())){
							holder.speedLabel.setText(EnvData.getFileSizeFormatString(task.speed)+"/s");
						}else{
							holder.speedLabel.setText(EnvData.getFileSizeFormatString(task.speed)+"/s(3G)");
						}
						break;
					case 3://完成
						holder.speedLabel.setText("下载完成");
						break;
					case 4://出错
						holder.statusIcon.setImageResource(R.drawable.ic_pause);
						holder.speedLabel.setText("下载异常");
						break;
					}
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			/**
			 * 判断ListView是否处于多选模式，多选模式下，隐藏数据下载状态栏
			 */
			ListView listView = (ListView)parent;
			// Both the checked and unchecked cases are set because a reused row would otherwise
			// keep the check of the row it last showed.
			if (listView.getChoiceMode() != ListView.CHOICE_MODE_NONE){
				holder.statusLayout.setVisibility(View.GONE);
				holder.selectBox.setVisibility(View.VISIBLE);
				if (listView.isItemChecked(position)){
					holder.selectBox.setChecked(true);
				}else{
					holder.selectBox.setChecked(false);
				}
			}else{
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.selectBox.setVisibility(View.GONE);
			}
			return view;
		}
		
		class ViewHolder{
			ImageView coverImage;//封面图片
			ImageView sourceIcon;//视频源图片
			ImageView statusIcon;//状态图片：暂停、等待、下载中、完成
			LinearLayout statusLayout;
			TextView qualityLabel;//清晰度标签
			TextView titleLabel;//标题
			TextView sizeLabel;//下载文件大小
			TextView speedLabel;//下载状态信息
			ProgressBar progressBar;//下载进度条
			CheckBox selectBox;
		}
	}
	
	  private BroadcastReceiver connectivityReceiver;

	@Override
	public void onDestroyView(){
		  // Unregisters the listener and the receiver that onCreateView registered, so a recreated
		  // view registers them once again; the null check keeps a second call from unregistering
		  // twice.
		  getDownloadManager().unregisterListener(downloadListener);
		  if (null != connectivityReceiver){
			  getActivity().unregisterReceiver(connectivityReceiver);
			  connectivityReceiver = null;
		  }
		  super.onDestroyView();
	  }
	  
	/**
	 * Refreshes the host's storage info; the host must be a DownloadActivity or the cast throws
	 * ClassCastException.
	 */
	@Override
	protected void refreshHost() {
		activity = (DownloadActivity) getActivity();
		if (activity != null){
			activity.refreshStorageInfo();
		}
	}

	@Override
	public void onResume(){
		// Re-reads the host before the base onResume runs.
		activity = (DownloadActivity) getActivity();
		super.onResume();
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			/**
			 * 添加下载监听
			 */
			getDownloadManager().registerListener(downloadListener);
			// A new DAO is made each time the view is built.
			videoDao = new DownloadDao(getActivity());
	        activity = (DownloadActivity) getActivity();
			// videos is replaced by a fresh list from the DAO; it becomes the adapter's backing
			// list below, and reloadVideos later refills this same object.
			videos = videoDao.queryUnfinished();

			/**
			 * 开始下载任务
			 */
			Bundle data = getArguments();
			
			// A DownloadVideo passed under "download-video" is queued as a task keyed by its path
			// and saved under its key plus file extension.
			if (data != null){
				DownloadVideo video = (DownloadVideo) data.getSerializable("download-video");
				getDownloadManager().addTask(video.getPath(), video.getHeaders(), video.getKey()+video.getFileExtension(), 2);
			}
	        View view = inflater.inflate(R.layout.fragment_download, container, false);
	        listView = (ListView)view.findViewById(R.id.listView);
			listView.setEmptyView(view.findViewById(android.R.id.empty));
	        // Rows use item_listview_loading, and the base adapter fills lblTitle with each
	        // video's toString() before getView sets the title.
	        adapter = new DownloadAdapter(activity, R.layout.item_listview_loading, R.id.lblTitle, videos);
	        listView.setAdapter(adapter);
	        // Tasks the library finished while no list was registered are applied as their event would be.
	        for (DownloadVideo video : new ArrayList<DownloadVideo>(videos)){
	        	DownloadTask task = getDownloadManager().getTask(video.getPath());
	        	// The loop walks a copy because the updater removes a video finished at 100
	        	// percent from videos, which would break iteration over the original list.
	        	if (task.state == DownloadEvent.STATE_FINISHED)
	        		new DownloadStateUpdater((DownloadStateListener) downloadListener, new DownloadEvent(task.state, task.url, task.getProgress(), 0, task.totalLength, task.downloadLength)).run();
	        }
	        listView.setOnItemClickListener(new DownloadingItemClickListener(this));
			connectivityReceiver = new ConnectivityReceiver(this);
			// Every broadcast for the connectivity action redraws the list until onDestroyView
			// unregisters the receiver.
			getActivity().registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	        return view;
	}
}
