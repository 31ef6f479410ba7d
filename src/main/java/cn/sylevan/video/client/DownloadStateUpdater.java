/*
 * Applies one download event to the matching DownloadVideo. It maps the library state to the
 * stored 0–4 state code and copies progress and lengths. It then writes the record through the
 * fragment's DownloadDao, refreshes storage info and redraws the list.
 */
package cn.sylevan.video.client;

import android.util.Log;

import cn.sylevan.video.client.domain.DownloadVideo;

import com.download.sdk.core.task.listener.DownloadEvent;

class DownloadStateUpdater implements Runnable{
	final DownloadStateListener listener;
	private final DownloadEvent event;
	DownloadStateUpdater(DownloadStateListener listener, DownloadEvent event) {
		this.listener = listener;
		this.event = event;
	}

	@Override
	public void run() {
	    // Events are matched to rows by file path; an event whose path is not in the list is
	    // logged and dropped.
	    DownloadVideo video = listener.fragment.findVideoByPath(event.getPath());
	    if (video ==  null){
	    	Log.e("DownloadingFragment", "未找到对应的下载任务");
	    	return;
	    }
	    /**
	     * 设置任务状态，0,暂停  1,等待 2,下载中  3,完成 4,错误
	     */
	    int mState = 2;
	    // Started, connected, resumed and progress events keep the default code 2; any state not
	    // listed returns before anything is changed.
	    switch (event.getState()) {
		case DownloadEvent.STATE_PAUSED:
		case DownloadEvent.STATE_STOPPED:
			mState = 0;
			break;
		case DownloadEvent.STATE_ERROR:
			mState = 4;
			// Running out of space also sends message 20, which DownloadingHandler shows as a
			// toast.
			if (event.getErrorCode() == DownloadEvent.ERROR_NO_SPACE){
				listener.fragment.sendMessageWhat(20);
			}
			break;
		case DownloadEvent.STATE_FINISHED:
			// Only a finish at 100 percent sets code 3 and removes the video from the in-memory
			// list; a finish below 100 keeps code 2. The record is written to the database either
			// way.
			if (event.getProgress() == 100){
				mState = 3;
				listener.fragment.videos.remove(video);
			}
			break;
		case DownloadEvent.STATE_WAITING:
			mState = 1;
			break;
		case DownloadEvent.STATE_STARTED:
		case DownloadEvent.STATE_CONNECTED:
		case DownloadEvent.STATE_RESUMED:
		case DownloadEvent.STATE_PROGRESS:
			break;

		default:
			return;
		}
	    // Progress is copied only on progress and finish events; other events keep the last value.
	    if (event.getState() == DownloadEvent.STATE_PROGRESS || 
	    		event.getState() == DownloadEvent.STATE_FINISHED){
	    	video.setProgress(event.getProgress());
	    }
	    video.setState(mState);
	    video.setTotalLength(event.getTotalLength());
	    video.setDownloadLength(event.getDownloadLength());
	    listener.fragment.videoDao.update(video);
	    if (listener.fragment.activity != null){
	    	listener.fragment.activity.refreshStorageInfo();
	    }
	    listener.fragment.adapter.notifyDataSetChanged();
	}
}
