/*
 * Remote control for the dongle stored by DongleStore. Each button, and releasing the seek bar,
 * builds a JSON object with a "COMMAND" key and hands it, with the dongle's IP and 3000, to a task
 * that runs it; with no stored dongle a toast is shown instead. While the screen is resumed,
 * PollTask reposts itself on the main-thread handler and runs DongleStatusPoller. StatusHandler
 * turns each status message into view updates, picks the next poll interval, counts apparent
 * disconnects and starts ProgressTask, which advances the shown time between slow polls. onPause
 * stops this cycle and onResume starts it fresh.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylevan.net.StatusClient;
import cn.sylevan.video.client.domain.ImDongle;
import cn.sylevan.video.client.util.DongleStore;
import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ControllerActivity extends Activity {
	StatusClient requestHelper;
	/**
	 * playState picks PAUSE or RESUME in mPlayResum; initViews sets it to STATE_PLAYING, while the
	 * play/pause icon follows the polled "playing" flag instead.
	 */
	int playState;
	final int STATE_PLAYING = 1;
	final int STATE_PAUSED = 2;

	private TextView dongleIdView;

	private String videoName;
	private TextView titleView;

	private TextView playTimeView;
	/**
	 * pollStartTime and lastMessageTime feed the disconnect test in StatusHandler; lastMessageTime
	 * is set on each status message before ProgressTask can be posted, which ProgressTask relies
	 * on.
	 */
	Date pollStartTime;

	private TextView totalTimeView;
	SeekBar progressBar;
	SeekBar volumeBar;

	/**
	 * Milliseconds, as formatTime divides by 1000; duration also becomes the seek bar's max.
	 */
	private int position;
	private int duration;

	private int maxVolume;
	int volume;

	private ImageView coverImage;
	ImageButton playPauseButton;
	boolean playing;

	int disconnectCount;
	/**
	 * Cleared after the first status that sets the volume bar, so the bar takes the device volume
	 * once per activity instance; onResume does not reset it.
	 */
	private boolean initialVolumeSet = true;

	private Date lastMessageTime;
	/**
	 * Used three ways: as the slow poll period, as the margin before the end below which polling
	 * turns fast, and as the gap that marks the device as disconnected.
	 */
	private final int SLOW_INTERVAL = 10000;
	private int pollInterval = 1000;

	private ProgressTask progressTask = new ProgressTask();
	private PollTask pollTask;

	/**
	 * Created while the activity is constructed on the main thread, so this handler and every
	 * Runnable it posts run there, which the view updates and formatTime's shared builder depend
	 * on.
	 */
	Handler handler = new StatusHandler(this);
	private StringBuilder formatBuilder = new StringBuilder();
	private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_controller);
		initViews();
		requestHelper = new StatusClient();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ImDongle dongle = DongleStore.loadDongle(getBaseContext());

		if(dongle != null) {
			this.dongleIdView.setText(dongle.getId());
		} else {
			this.dongleIdView.setText("未连接");
		}

		// Resets the poll state, then posts a fresh PollTask one second out; the previous task was
		// cancelled in onPause.
		pollStartTime = null;
		lastMessageTime = null;
		pollInterval = 1000;
		playing = false;

		pollTask = new PollTask();
		handler.postDelayed(pollTask, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel() stops the old task from reposting itself, and removeCallbacks drops its queued
		// post and any queued ProgressTask, so nothing polls or ticks while paused.
		if(handler != null && pollTask != null) {
			pollTask.cancel();
			handler.removeCallbacks(pollTask);
			handler.removeCallbacks(progressTask);
		}
		pollStartTime = null;
	}

	private void initViews() {
		ImoveTitleBar titleBar = (ImoveTitleBar) findViewById(R.id.titleBar);
		titleBar.setTitle("控制器");
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
		titleBar.removeAllActions();
		titleBar.addAction(new ImoveTitleBar.TitleBarAction(R.drawable.ic_menu, new ScanClickListener(this)));

		titleView = (TextView) findViewById(R.id.name);
		coverImage = (ImageView) findViewById(R.id.imgCover);
		playTimeView = (TextView) this.findViewById(R.id.lblPlayTime);
		totalTimeView = (TextView) this.findViewById(R.id.lblPlayTotalTime);

		progressBar = (SeekBar) this.findViewById(R.id.barProgress);
		progressBar.setOnSeekBarChangeListener(new ProgressSeekListener());
		volumeBar = (SeekBar) this.findViewById(R.id.barVolumeProgress);

		playPauseButton = (ImageButton) this.findViewById(R.id.imgPlayPause);

		dongleIdView = (TextView) findViewById(R.id.lblDongleId);
		playState = STATE_PLAYING;
	}

	/**
	 * Each command method follows this pattern: it loads the dongle at tap time, and a
	 * JSONException from put is only printed, after which the task still runs with the object as
	 * built.
	 */
	public void volUp(View view) {
		ImDongle dongle = DongleStore.loadDongle(getBaseContext());
		if (dongle != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("COMMAND", "VOL_UP");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new VolumeSyncTask(this, dongle.getIp(), 3000).execute(obj);
		} else {
			Toast.makeText(this, R.string.dongle_no_connected_device, Toast.LENGTH_SHORT).show();
		}

	}

	public void volDown(View view) {
		ImDongle dongle = DongleStore.loadDongle(getBaseContext());
		if (dongle != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("COMMAND", "VOL_DOWN");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new ControllerVolumeDownTask(this, dongle.getIp(), 3000).execute(obj);
		} else {
			Toast.makeText(this, R.string.dongle_no_connected_device, Toast.LENGTH_SHORT).show();
		}
	}

	public void mPreSeries(View view) {
		ImDongle dongle = DongleStore.loadDongle(getBaseContext());
		if (dongle != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("COMMAND", "PLAY_PREVIOUS");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new PollResetTask(this, dongle.getIp(), 3000).execute(obj);
		} else {
			Toast.makeText(this, R.string.dongle_no_connected_device, Toast.LENGTH_SHORT).show();
		}
	}

	public void mNextSeries(View view) {
		ImDongle dongle = DongleStore.loadDongle(getBaseContext());
		if (dongle != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("COMMAND", "PLAY_NEXT");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new ControllerPlayNextTask(this, dongle.getIp(), 3000).execute(obj);
		} else {
			Toast.makeText(this, R.string.dongle_no_connected_device, Toast.LENGTH_SHORT).show();
		}
	}

	public void mPlayResum(View view) {
		ImDongle dongle = DongleStore.loadDongle(getBaseContext());
		if (dongle != null) {
			// The choice rests on playState, not on playing: while playState is STATE_PLAYING, a
			// tap sends PAUSE whatever the device reports.
			if (playState == STATE_PLAYING) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("COMMAND", "PAUSE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ControllerPauseTask(this, dongle.getIp(), 3000).execute(obj);

			} else {
				JSONObject obj = new JSONObject();
				try {
					obj.put("COMMAND", "RESUME");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ControllerResumeTask(this, dongle.getIp(), 3000).execute(obj);

			}
		} else {
			Toast.makeText(this, R.string.dongle_no_connected_device, Toast.LENGTH_SHORT).show();
		}
	}

	public void mFastForward(View view) {
		ImDongle dongle = DongleStore.loadDongle(getBaseContext());
		if (dongle != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("COMMAND", "FF");
				obj.put("seconds", CyberPlayerActivity.SEEK_STEP_SECONDS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new ControllerFastForwardTask(this, dongle.getIp(), 3000).execute(obj);
		} else {
			Toast.makeText(this, R.string.dongle_no_connected_device, Toast.LENGTH_SHORT).show();
		}
	}

	public void mPlayBack(View view) {
		ImDongle dongle = DongleStore.loadDongle(getBaseContext());
		if (dongle != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("COMMAND", "FB");
				obj.put("seconds", CyberPlayerActivity.SEEK_STEP_SECONDS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new ControllerRewindTask(this, dongle.getIp(), 3000).execute(obj);
		} else {
			Toast.makeText(this, R.string.dongle_no_connected_device, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the activity weakly so queued messages don't keep a finished activity reachable; if it
	 * has been collected, the message is dropped. Only what 1, with a JSONObject status in obj, is
	 * handled.
	 */
	static class StatusHandler extends Handler {
		WeakReference<ControllerActivity> activityRef;
		StatusHandler(ControllerActivity activity) {
			activityRef = new WeakReference<ControllerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ControllerActivity activity = activityRef.get();
			if(activity == null) {
				return;
			}

			if(msg.what != 1) { // 请求轮询
				return;
			}

			// A missing key read with getString, getInt or getBoolean throws JSONException, which
			// ends this update at that point and keeps the view changes already made.
			JSONObject object = (JSONObject) msg.obj;

			try {
				// Removing the queued ProgressTask first keeps at most one local progress chain,
				// restarted below from this message's position.
				activity.handler.removeCallbacks(activity.progressTask);
				activity.lastMessageTime = new Date();
				boolean connected = true;
				// The device counts as disconnected only when a poll start time exists and
				// the gap since it exceeds SLOW_INTERVAL (10000 ms).
				if (activity.pollStartTime != null && activity.lastMessageTime.getTime() > activity.pollStartTime.getTime() + activity.SLOW_INTERVAL) {
					connected = false;
				}

				// 视频状态信息
				activity.videoName = object.getString("video_name");
				if(object.has("sub_title")) {
					activity.videoName += " - " + object.getString("sub_title");
				}
				activity.titleView.setText(activity.videoName);
				if(!TextUtils.isEmpty(object.getString("image_url"))) {// 请求封面图
					ImageLoader.getInstance().display(activity, object.getString("image_url"), activity.coverImage, R.drawable.ic_stub, false);
				}
				activity.position = object.getInt("current_position");
				activity.duration = object.getInt("duration");
				activity.playTimeView.setText(activity.formatTime(activity.position));
				activity.totalTimeView.setText(activity.formatTime(activity.duration));

				if (TextUtils.isEmpty(activity.titleView.getText().toString()) || activity.position == activity.duration) {//如果播放完毕、停止播放，都置为默认封面
					activity.coverImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_controller_cover));
					activity.titleView.setText("");
				}

				activity.progressBar.setMax(activity.duration);
				// A bar the user is dragging is not overwritten; its final value is sent on
				// release by ProgressSeekListener.
				if (!activity.progressBar.isPressed()) {
					activity.progressBar.setProgress(activity.position);
				}

				activity.maxVolume = object.getInt("max_volume");
				activity.volumeBar.setMax(activity.maxVolume);
				activity.volume = object.getInt("volume");
				if (activity.initialVolumeSet && !activity.volumeBar.isPressed()) {
					activity.volumeBar.setProgress(activity.volume);
					activity.initialVolumeSet = false;
				}

				activity.playing = object.getBoolean("playing");
				if (activity.playing) {
					activity.playPauseButton.setImageResource(R.drawable.btn_pause_normal);
				} else {
					activity.playPauseButton.setImageResource(R.drawable.btn_play_normal);
				}

				// slow polling while playing far from the end, fast polling otherwise
				int pollingRate = (activity.playing && activity.duration > 0 && activity.position < activity.duration - activity.SLOW_INTERVAL) 
						? activity.SLOW_INTERVAL : 1000;
				activity.setPollInterval(pollingRate);

				// This is also true whenever duration is 0 and position is 0 or -1.
				if(activity.position >= activity.duration - 1000) {
					// playback has reached the end
					activity.pollStartTime = null;
				}

				// 判断盒子是否拔出
				if (connected || !object.getString("has_previous").equals("false") || activity.position != -1) {
					activity.disconnectCount = 0;
				} else {
					activity.disconnectCount++;
					if (activity.disconnectCount == 5) {
						String message = "爱猫设备已失去连接，是否重试？";
						new AlertDialog.Builder(activity)
						.setMessage(message)
						.setPositiveButton("确定", new ControllerRetryClickListener(this, activity))
						.setNegativeButton("取消", new ExitDialogClickListener(this, activity))
						.create().show();
					}
				}

				// Local progress runs only on slow polling; at 1000 ms each message updates the
				// time itself. The first local step comes 500 ms after the message.
				if (activity.playing && activity.pollInterval > 1000) {
					// advance the shown progress locally between slow polls
					activity.handler.postDelayed(activity.progressTask, 500);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Estimates the position as the last polled position plus the time since that message. It
	 * stops when the next poll is due within FAST_INTERVAL or playback is paused, and reposts
	 * itself every 200 ms while at least two steps remain. With pollInterval 10000: at diff 500 it
	 * reposts; at diff 9700 it updates but 10000 > 10100 fails, so the chain ends.
	 */
	private class ProgressTask implements Runnable {
		final int FAST_INTERVAL = 200;

		@Override
		public void run() {
			long diff = new Date().getTime() - lastMessageTime.getTime();
			if (pollInterval < diff + FAST_INTERVAL || !playing) {
				return;
			}
			if (pollInterval > diff + FAST_INTERVAL * 2) {
				handler.postDelayed(this, FAST_INTERVAL);
			}
			// The label is clamped to duration, but the bar gets the raw sum: position 598000 plus
			// diff 3000 shows duration on the label and passes 601000 to the bar, which
			// ProgressBar limits to its max.
			int pos = (int) (diff + position);
			if (pos > duration) {
				playTimeView.setText(formatTime(duration));
			} else {
				playTimeView.setText(formatTime(pos));
			}
			progressBar.setProgress(pos);
		}
	}

	/**
	 * Formats milliseconds as MM:SS, or H:MM:SS from one hour up. For example, 3725000 gives 3725
	 * s and "1:02:05", and 65000 gives "01:05". Integer division turns -1 into "00:00".
	 */
	private String formatTime(int pos) {
		int totalSeconds = pos / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// The Formatter writes into formatBuilder, so clearing it makes the output hold only this
		// call's text; toString copies it before the next call reuses the builder.
		formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
				formatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Each run reposts itself at the current pollInterval unless cancelled, then runs
	 * DongleStatusPoller on ImApplication's executor. The cadence therefore does not depend on how
	 * long a request takes, and an interval changed by a reply applies from the following repost.
	 */
	class PollTask implements Runnable {
		final ControllerActivity activity = ControllerActivity.this;
		private boolean cancelled = false;

		private PollTask() {
		}

		@Override
		public void run() {
			if (!cancelled) {
				handler.postDelayed(this, pollInterval);
			}
			ImApplication.getInstance().execute(new DongleStatusPoller(this));
		}
		public void cancel() {
			cancelled = true;
		}
	};

	/**
	 * A longer interval is only stored and used at the task's next repost. A shorter one restarts
	 * polling at once: a switch from 10000 to 1000 ms polls now rather than after the pending 10 s
	 * delay.
	 */
	final void setPollInterval(int pollInterval) {
		if (pollInterval < this.pollInterval) {
			// The PollTask for a lower rate polling might have been scheduled, which needs to be cancelled and re-scheduled
			this.pollInterval = pollInterval;
			restartPolling();
		} else {
			this.pollInterval = pollInterval;
		}
	}

	/**
	 * Replaces the task with a fresh one posted to run immediately; does nothing before onResume
	 * has created a task.
	 */
	private void restartPolling() {
		if(pollTask != null) {
			pollTask.cancel();
			handler.removeCallbacks(pollTask);
			pollTask = new PollTask();
			handler.post(pollTask);
		}
	}

	class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
		final ControllerActivity activity = ControllerActivity.this;

		private ProgressSeekListener() {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * Sends SEEK_TO with the bar's progress, which shares the milliseconds of the polled
		 * duration set as its max.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			ImDongle dongle = DongleStore.loadDongle(getBaseContext());
			if (dongle != null) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("COMMAND", "SEEK_TO");
					obj.put("position", progressBar.getProgress());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ControllerSeekTask(this, dongle.getIp(), 3000).execute(obj);
			} else {
				Toast.makeText(ControllerActivity.this, R.string.dongle_no_connected_device, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
