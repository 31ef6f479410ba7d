/*
 * Plays one video in full screen, from a local file, a live stream or a web page whose stream is
 * resolved in the background, and shows the controller, buffering and time widgets. onCreate picks
 * the source and PlayMode from the launch intent and the stored history. The playLocalFile,
 * playLiveStream and playResolved methods each set the mode, refresh the controls and start
 * MVideoView. The lifecycle methods pause, resume and close the player and hold a wake lock while
 * the activity is in front. Swipes at the screen edges change the music volume or the window
 * brightness, and saveHistory stores the playback position.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.lua.LuaResult;
import cn.sylevan.lua.VideoOption;
import cn.sylevan.lua.VideoSegment;
import cn.sylevan.player.media.MVideoView;
import cn.sylevan.player.proxy.StreamInfo;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.ImHistoryItem;
import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.util.OrientationUtil;
import cn.sylevan.video.client.widget.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CyberPlayerActivity extends Activity {

    /**
     * Delay before PlayerHandler hides the volume and brightness tip once a touch ends.
     */
    private static final long hideDelayMillis = 500;
    public enum PlayMode {ONLINE, LIVE, OFFLINE}

    MVideoView videoView = null;

    // For download
    private int videoId = -1;
    /**
     * Start position passed to the player, and the value saveHistory stores when it is non-zero.
     */
    int historyPosition = 0;
    int totalTime = 0;

    private ImHistoryItem historyItem = null;
    /**
     * Set only when the activity is launched with a "DownloadVideo" extra; saveHistory does
     * nothing without it.
     */
    private DownloadVideo downloadVideo = null;

    private BroadcastReceiver networkReceiver;

    private String liveUrl = null;
    /**
     * True while the user drags the seek bar, so playback progress does not move the thumb.
     */
    boolean seeking = false;

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Lets onResume skip the first call, because onCreate has already started playback.
     */
    private boolean firstResume = true;

    // Controllers
    private ImageButton backButton;

    ImageButton playPauseButton;
    private ImageButton fastForwardButton;
    private ImageButton fastRewindButton;
    private TextView sourceTypeView;
    PlayMode playMode;

    RelativeLayout controllerHolder;
    private TextView titleView;
    SeekBar positionBar;
    TextView timeView;
    TextView durationView;
    ProgressBar bufferProgress;
    TextView bufferText;

    private LinearLayout controlLayout;

    public static int ERROR_CODE_UNSUPPORTED = 101;
    public static int SEEK_STEP_SECONDS = 60;

    Handler handler;

    /**
     * The source is chosen in this order: a local path, a page URL to resolve, the intent's data
     * URI, and last a video id.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before any layout or field setup; returning here leaves videoView,
        // wakeLock and networkReceiver null, which the null checks in onResume, onPause and
        // onDestroy allow for.
        if (!MVideoView.isSupportCPU(this)) {
            Toast.makeText(this, R.string.player_cpu_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_cyber_player);

        OrientationUtil.setOrientation(this, 0);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen is kept on while the lock is held; onResume acquires it and onPause releases
        // it.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "imove");

        backButton = (ImageButton) findViewById(R.id.btnBack);
        playPauseButton = (ImageButton) findViewById(R.id.btnPlayPause);
        fastForwardButton = (ImageButton) findViewById(R.id.btnFastForward);
        fastRewindButton = (ImageButton) findViewById(R.id.btnFastRewind);
        controllerHolder = (RelativeLayout) findViewById(R.id.layoutControllerHolder);
        titleView = (TextView) findViewById(R.id.lblTitle);
        positionBar = (SeekBar) findViewById(R.id.barVideoPosition);
        timeView = (TextView) findViewById(R.id.lblVideoTime);
        durationView = (TextView) findViewById(R.id.lblDuration);
        bufferProgress = (ProgressBar) findViewById(R.id.proVideoBuffer);
        bufferText = (TextView) findViewById(R.id.lblVideoBuffer);

        /**
         * 创建视频实例
         */
        videoView = (MVideoView)findViewById(R.id.videoView);
        sourceTypeView = (TextView)findViewById(R.id.lblSourceType);
        controlLayout = (LinearLayout)findViewById(R.id.controlLayout);

        /**
         * 注册listener
         */
        videoView.setOnPreparedListener(new PlayerPreparedListener(this));
        videoView.setOnCompletionListener(new CompletionFinishListener(this));
        videoView.setOnErrorListener(new PlayErrorListener(this));
        videoView.setOnPlayingBufferCacheListener(new BufferingListener(this));
        videoView.setOnPlayProgressListener(new PlayProgressListener(this));

        handler = new PlayerHandler(this);

        videoView.setOnTouchListener(new TouchToggleListener(this));
        positionBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        backButton.setOnClickListener(new CloseClickListener(this));
        playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
        fastForwardButton.setOnClickListener(new SeekForwardClickListener(this));
        fastRewindButton.setOnClickListener(new SeekBackClickListener(this));

        downloadVideo = (DownloadVideo)getIntent().getSerializableExtra("DownloadVideo");
        String name;
        String localPath;
        String pageUrl;
        // A DownloadVideo extra takes precedence; otherwise each value comes from a separate
        // intent extra, and any of them may be null.
        if (downloadVideo != null) {
            videoId = downloadVideo.getVideoId();
            name = downloadVideo.getVideoName();
            localPath = downloadVideo.getLocalPath();
            pageUrl = downloadVideo.getOriginalPath();
        } else {
            videoId = getIntent().getIntExtra("video-id", -1);
            name = getIntent().getStringExtra("video-name");
            localPath = getIntent().getStringExtra("video-stream-url");
            pageUrl = getIntent().getStringExtra("video-page-url");
        }

        historyItem = ContentStore.findHistoryByVideoId(this, videoId);
        if (historyItem != null) {
            // If the user is playing a different item, the history position
            // would be useless
            if (downloadVideo == null || downloadVideo.getItemIndex() == historyItem.getPlayingItemIndex()) {
                // A position within 5 units of the end restarts from zero; for example, a total of
                // 3600 and a stored time of 3598 leave 2, so historyPosition stays 0.
                int remain = Math.abs(historyItem.getTotalTime() - historyItem.getHistoryTime());
                if (remain < 5)
                    historyPosition = 0;
                else
                    historyPosition = historyItem.getHistoryTime();
            }
        } else {
            historyPosition = getIntent().getIntExtra("position", 0);
        }

        // The live flag wins over a local path; a local path alone means OFFLINE, and anything
        // else is ONLINE.
        playMode = PlayMode.ONLINE;
        if (getIntent().getBooleanExtra("video-isLive", false)) {
            playMode = PlayMode.LIVE;
        } else if (localPath != null) {
            playMode = PlayMode.OFFLINE;
        }

        refreshControls();

        if (localPath != null) {
            playLocalFile(localPath, historyPosition);
        } else if (pageUrl != null) {
            // The String[] is passed as the whole varargs array, so doInBackground can cast its
            // params back to String[].
            new LoadResolverTask(this).execute(new String[]{pageUrl});
        } else if (getIntent().getData() != null) {
            playLocalFile(getIntent().getData().getPath(), 0);
        } else {
            // When only an id is known, the video info is fetched instead; with an id of -1 or 0
            // nothing is played.
            if (videoId > 0) {
                new VideoInfoCallback(this, this, R.string.msg_loading).execute(new String[]{"http://video-v4.player.example:8080/v4/videos/info?id="
                        + videoId + "&series-page-size=50"});
            }
        }

        titleView.setText(name);

        initGestureControls();

        // The receiver is registered last; onDestroy unregisters it only if it was set.
        networkReceiver = new PlayerNetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * finishDelayMillis is the delay in milliseconds before the activity finishes. For example,
     * 2000 closes it after two seconds.
     */
    void showErrorAndFinish(int finishDelayMillis, int errCode) {
        // The player_cannot_play_param string is formatted with the error code, for example 802
        // when a page cannot be resolved.
        String errmsg = String.format(getString(R.string.player_cannot_play_param), errCode);
        Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
        handler.postDelayed(new FinishRunnable(this), finishDelayMillis);
    }

    /**
     * A missing file only shows a toast; the activity stays open with nothing playing.
     */
    private void playLocalFile(String localPath, int position) {
        playMode = PlayMode.OFFLINE;
        refreshControls();

        // 文件不存在
        File videoFile = new File(localPath);
        if (!videoFile.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
        } else {
            videoView.start(localPath, position);
        }
    }

    /**
     * liveStreamUrl must include the scheme that the replace removes, or the proxy gets the scheme
     * inside dest.
     */
    void playLiveStream(String liveStreamUrl) {
        playMode = PlayMode.LIVE;
        refreshControls();

        // The stream is routed through a local decrypting proxy. The scheme is stripped and the
        // host replaced before it goes into dest. The result is kept so onResume can restart the
        // stream. The host's address is the setting live.stream.ip (a system property).
        liveUrl = "http://127.0.0.1:28082/decry/proxy?dest=" + liveStreamUrl.replaceAll("http://", "").replaceAll("livestream.player.example", System.getProperty("live.stream.ip", "203.0.113.154"));
        videoView.start(liveUrl, 0, null, true);
    }

    /**
     * LIVE hides the whole seek and skip row. The source label is hidden for ONLINE and reads live
     * or offline otherwise.
     */
    private void refreshControls() {
        int controlVisibility = playMode == PlayMode.LIVE ? View.GONE : View.VISIBLE;
        controlLayout.setVisibility(controlVisibility);

        String typeName = "";
        if (playMode == PlayMode.ONLINE) {
            sourceTypeView.setVisibility(View.GONE);
        } else {
            sourceTypeView.setVisibility(View.VISIBLE);
            if (playMode == PlayMode.LIVE) {
                typeName = "直播";
            } else if (playMode == PlayMode.OFFLINE) {
                typeName = "离线";
            }
        }
        sourceTypeView.setText(typeName);
    }

    /**
     * Only the first segment for the chosen type and quality is played, so the list must not be
     * empty; onResolved checks this before calling.
     */
    private void playResolved(String pageUrl, LuaResult result, String fileType, int qualityId) {
        playMode = PlayMode.ONLINE;
        refreshControls();

        List<VideoSegment> segments = result.getSegments(fileType, qualityId);
        String streamUrl = segments.get(0).getUrl();
        Map<String, String> headers = segments.get(0).getHeaders();

        // Headers 不为空时需要经过代理
        if (headers != null && !headers.isEmpty()) {
            StreamInfo si = new StreamInfo();
            si.setPageUrl(pageUrl);
            si.setStreamUrl(streamUrl);
            si.setHeaders(headers);

            streamUrl = "http://127.0.0.1:10195/media/proxy?json=" + Uri.encode(si.toJson());
        }

        videoView.start(streamUrl, historyPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();

        // LIVE restarts from liveUrl because onPause reset the player; the other modes resume and
        // switch the button to its pause icon.
        if (videoView != null && !firstResume) {
            if (playMode == PlayMode.LIVE) {
                videoView.start(liveUrl, 0, null, true);
            } else {
                videoView.resumeFromBackground();
                playPauseButton.setImageResource(R.drawable.btn_pause_normal);
            }
        }
        firstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        if(videoView != null) {
            // A live stream is reset rather than paused, since there is no position to come back
            // to.
            if (playMode == PlayMode.LIVE) {
                videoView.reset();
            } else {
                videoView.pauseToBackground();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.close();
        }

        if (networkReceiver != null) {
            // The field is cleared so the receiver is never unregistered twice.
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Holds the activity only weakly, so delayed messages do not keep a finished activity in
     * memory; a collected activity makes messages no-ops.
     */
    static class PlayerHandler extends Handler {
        WeakReference<CyberPlayerActivity> activityRef;

        PlayerHandler(CyberPlayerActivity activity) {
            activityRef = new WeakReference<CyberPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CyberPlayerActivity activity = activityRef.get();
            if (activity == null)
                return;

            switch (msg.what) {
                case 1: // Hide controller
                    if (activity.controllerHolder.isShown()) {
                        activity.hideView(activity.controllerHolder);
                    }
                    break;
                // Message 5 is the one onTouchEvent sends after a touch ends.
                case 5: // Hide volume tip
                    activity.volumeLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * A cancellable loading dialog is shown first; resolveUrl runs on the worker thread and
     * onResolved on the UI thread with its result.
     */
    class LoadResolverTask extends AsyncTask<Object, Object, Object> {
        private String videoUrl;
        private LoadingDialog progressDialog;
        private Context context;

        public LoadResolverTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = LoadingDialog.show(CyberPlayerActivity.this, "视频正在展开中", true);
            progressDialog.setOnCancelListener(new TaskCancelListener(this));

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return resolveUrl((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResolved((LuaResult) result);
        }

        protected LuaResult resolveUrl(String... params) {
            this.videoUrl = params[0];

            LuaResult luaResult = null;
            try {
                // Any exception is turned into a null result, so onResolved handles a failure and
                // an empty result alike.
                luaResult = LuaManager.getInstance(context).resolve(videoUrl, 7);
                if (luaResult == null || luaResult.isEmpty()) {
                    // Failures are only reported to analytics here; the user sees the error in
                    // onResolved.
                    MobclickAgent.reportError(CyberPlayerActivity.this, "Could not resolve this video: " + videoUrl);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                luaResult = null;
            }

            return luaResult;
        }

        protected void onResolved(LuaResult result) {
            if (progressDialog != null)
                progressDialog.dismiss();

            if (result == null || result.isEmpty()) {
                showErrorAndFinish(2000, 802);
            } else {
                ArrayList<String> qualityList = new ArrayList<String>();

                List<VideoOption> ops = result.getOptions();
                // The options are sorted by QualityComparator, then mapped to quality names
                // without duplicates, keeping the sorted order; the first name is the quality that
                // plays.
                Collections.sort(ops, new QualityComparator(this));
                for (int i = 0; i < ops.size(); i++) {
                    VideoOption op = ops.get(i);
                    String quality = LuaManager.getQualityNameByQuality(op.getQuality());
                    if (!qualityList.contains(quality))
                        qualityList.add(quality);
                }

                if (qualityList.isEmpty()) {
                    // Unlike the 802 error paths, this one leaves the activity open.
                    Toast.makeText(CyberPlayerActivity.this, "暂时无法播放此视频", Toast.LENGTH_SHORT).show();
                    return;
                }

                int qualityId = LuaManager.getQualityByName(qualityList.get(0));

                // Formats are tried in order: m3u8, then mp4, then flv. If all are empty, the
                // video can't be played and the error is shown.
                String fileType = "m3u8";
                List<VideoSegment> segments = result.getSegments(fileType, qualityId);
                if (segments.isEmpty()) {
                    fileType = "mp4";
                    segments = result.getSegments(fileType, qualityId);
                }
                if (segments.isEmpty()) {
                    fileType = "flv";
                    segments = result.getSegments(fileType, qualityId);
                }

                if (segments.isEmpty())
                    showErrorAndFinish(2000, 802);
                else
                    playResolved(videoUrl, result, fileType, qualityId);
            }
        }
    }

    //-----------------------------------------------------------------------
    // Gestures
    //-----------------------------------------------------------------------

    private LinearLayout volumeLayout;
    private ImageView operationImage;
    private TextView volumeText;

    /**
     * 声音管理器
     */
    private AudioManager audioManager;

    /**
     * 最大声音
     */
    private int maxVolume;

    /**
     * 当前声音
     */
    private int startVolume = -1;

    /**
     * 当前亮度
     */
    private float startBrightness = -1f;

    /**
     * 手势检测
     */
    private GestureDetector gestureDetector;

    private NumberFormat percentFormat = NumberFormat.getInstance();

    /**
     * 初始化手势控制
     */
    private void initGestureControls() {
        percentFormat.setMaximumFractionDigits(0);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeLayout = (LinearLayout) findViewById(R.id.layoutVolume);
        volumeText = (TextView)findViewById(R.id.lblVolume);
        operationImage = (ImageView)findViewById(R.id.imvOperation);
        gestureDetector = new GestureDetector(this, new GestureListener());
    }

    /**
     * onDoubleTap returns true to claim double taps, so GestureDetector treats them as handled
     * without any action.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * 双击
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // A scroll that starts in the right fifth of the screen changes the volume, one in the
            // left fifth changes the brightness, and one in the middle does nothing. The fraction
            // is the upward travel over the display height; for example, a height of 1000 and a
            // drag up of 250 give 0.25, and a downward drag gives a negative value.
            float startX = e1 != null ? e1.getX() : 0, startY = e1 != null ? e1.getY() : 0;
            int currentY = (int) (e2 != null ? e2.getRawY() : 0);
            Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();

            if (startX > windowWidth * 4.0 / 5)// 右边滑动
                adjustVolume((startY - currentY) / windowHeight);
            else if (startX < windowWidth / 5.0)// 左边滑动
                adjustBrightness((startY - currentY) / windowHeight);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures go to the detector first. Otherwise ACTION_UP clears both baselines, so the
        // next swipe starts from the current level, and schedules hiding the tip.
        if (gestureDetector.onTouchEvent(event))
            return true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                startVolume = -1;
                startBrightness = -1f;
                handler.sendEmptyMessageDelayed(5, hideDelayMillis);
                break;
        }

        return true;
    }

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    private void adjustVolume(float percent) {
        // The baseline is read once per swipe, so each scroll event applies the total drag since
        // the finger went down instead of adding up steps.
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
        }

        operationImage.setBackgroundResource(R.drawable.shengyin_da04);
        volumeLayout.setVisibility(View.VISIBLE);
        // For example, with a maximum of 15, a start of 5 and 0.25, index = 3 + 5 = 8, shown as
        // 53%.
        int index = (int) (percent * maxVolume) + startVolume;
        if (index > maxVolume)
            index = maxVolume;
        else if (index < 0)
            index = 0;

        // 变更声音
        String value = percentFormat.format((float) index / maxVolume * 100);
        volumeText.setText(value + "%");
        // Flags 0 change the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void adjustBrightness(float percent) {
        if (startBrightness < 0) {
            // A negative window brightness means the window follows the system setting, so a swipe
            // then starts from 0.5.
            startBrightness = getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0)
                startBrightness = 0.5f;
            if (startBrightness < 0.01f)
                startBrightness = 0.01f;
        }

        operationImage.setBackgroundResource(R.drawable.liangdu);
        volumeLayout.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // For example, 0.5 plus 0.25 gives 0.75, shown as 75%. The value is kept between 0.01 and
        // 1.0.
        lpa.screenBrightness = startBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        String value = percentFormat.format(lpa.screenBrightness * 100);
        volumeText.setText(value + "%");
        getWindow().setAttributes(lpa);
    }

    /**
     * Only downloaded videos are recorded. An existing history item is updated in place, and a
     * zero total or position does not overwrite the stored value.
     */
    final void saveHistory() {
        if (downloadVideo != null) {
            if (historyItem == null) {
                historyItem = new ImHistoryItem();
                historyItem.setVideoId(videoId);
                historyItem.setTitle(downloadVideo.getVideoName());
                historyItem.setImagePath(downloadVideo.getPicUrl());
            }

            historyItem.setVideoQuality(downloadVideo.getVideoQuality());
            historyItem.setLastPlayedTime(System.currentTimeMillis());

            List<ImHistoryItem> items = ContentStore.loadHistory(this);

            if (totalTime != 0)
                historyItem.setTotalTime(totalTime);
            if (historyPosition != 0)
                historyItem.setHistoryTime(historyPosition);

            historyItem.setSourceId(downloadVideo.getVideoSourceId());
            historyItem.setIconUrl(downloadVideo.getVideoSourceIcon());
            historyItem.setPlayingItemIndex(downloadVideo.getItemIndex());
            historyItem.setPageUrl(downloadVideo.getOriginalPath());

            // An older entry for the same video id is dropped, and the updated item is added at
            // the end of the list. The loop breaks right after remove, so the for-each iterator
            // never advances over the changed list.
            for (ImHistoryItem item : items) {
                if (item.getVideoId() == historyItem.getVideoId()) {
                    items.remove(item);
                    break;
                }
            }

            items.add(historyItem);
            ContentStore.saveHistory(this, items);
        }
    }

    /**
     * The view is made visible before its slide-in animation starts.
     */
    void showView(final View layout) {
        layout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.videocontroller_in);
        layout.startAnimation(anim);
    }

    /**
     * The view is hidden at once, and the slide-out animation plays on it.
     */
    void hideView(final View layout) {
        layout.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.videocontroller_out);
        layout.startAnimation(anim);
    }
}
