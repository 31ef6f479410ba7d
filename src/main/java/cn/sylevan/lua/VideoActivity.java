/*
 * Plays the video segments of one parsed result, either directly or through a local proxy URL that
 * carries a JSON description of the stream. The launching intent supplies the format and quality
 * indices, the site and video names, the page URL and a JSON result. From these, LuaResult yields
 * the segment list, which fills a ListView. The shared segIndex is set by a list tap and read by
 * playWithProxy and updateTitle. The progress runnable is created when a player is prepared and
 * removed on error, completion, a new player choice and destroy. On start, segment 0 plays through
 * the proxy in the built-in VideoView.
 */
package cn.sylevan.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sylevan.player.proxy.ProxyServer;
import cn.sylevan.player.proxy.StreamInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends Activity {

    /**
     * Both indices select entries of LuaManager.FORMATS and LuaManager.QUALITIES or QUALITY_NAMES,
     * and default to -1 when the intent lacks the extra.
     */
    private int formatIndex;
    private int qualityIndex;

    private String siteName;
    private String videoName;

    VideoView videoView;
    private ListView listView;

    private ProxyServer mediaServer;

    private String pageUrl;

    TextView lblBuffer;
    TextView lblProgress;
    TextView lblProxy;

    /**
     * Position in the segment list of the segment being played; it starts at 0, so onCreate plays
     * the first segment.
     */
    int segIndex = 0;
    Handler progressUpdateHandler = new Handler();

    /**
     * Replaced with a new self-rescheduling runnable each time a player is prepared.
     */
    Runnable progressUpdateRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoView = (VideoView) findViewById(R.id.videoView);
        listView = (ListView) findViewById(R.id.list);
        lblBuffer = (TextView) findViewById(R.id.lblBuffer);
        lblProgress = (TextView) findViewById(R.id.lblProgress);
        lblProxy = (TextView) findViewById(R.id.lblProxy);

        formatIndex = getIntent().getIntExtra("format-index", -1);
        qualityIndex = getIntent().getIntExtra("quality-index", -1);

        siteName = getIntent().getStringExtra("site");
        videoName = getIntent().getStringExtra("video");

        pageUrl = getIntent().getStringExtra("page-url");

        // If the server cannot be created, mediaServer stays null, which onDestroy checks before
        // stopping it.
        try {
            mediaServer = new ProxyServer(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after the extras are read because the title is built from formatIndex, qualityIndex
        // and segIndex.
        updateTitle();

        try {
            JSONObject json = new JSONObject(getIntent().getStringExtra("lua-result"));
            LuaResult result = new LuaResult(json);
            // Segments are chosen by the format and quality names at the two indices; the list is
            // final because the adapter, the click listener and the dialog all capture it.
            final List<VideoSegment> segments = result.getSegments(LuaManager.FORMATS[formatIndex], LuaManager.QUALITIES[qualityIndex]);

            ArrayAdapter<VideoSegment> adapter = new ArrayAdapter<VideoSegment>(this, R.layout.item_video_segment, R.id.lblName, segments) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    VideoSegment seg = getItem(position);

                    View item = super.getView(position, convertView, parent);

                    TextView lblName = (TextView) item.findViewById(R.id.lblName);
                    // The label number is the item's position found by indexOf plus one, so the
                    // third segment shows 3 before its URL.
                    lblName.setText("第" + (segments.indexOf(seg) + 1) + "段. " + seg.getUrl());

                    return item;
                }
            };
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // segIndex is set before the dialog opens, so the later dialog callback and
                    // playWithProxy act on the tapped segment.
                    segIndex = position;
                    final VideoSegment seg = segments.get(segIndex);

                    final String[] items = {
                            "内置播放器(代理)",
                            "内置播放器",
                            "外部播放器(代理)",
                            "外部播放器",
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
                    builder.setTitle("选择播放器");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pending progress ticks are removed first so the old runnable stops
                            // updating labels; a new one starts when the next player is prepared.
                            progressUpdateHandler.removeCallbacks(progressUpdateRunnable);

                            // which follows the item order: 0 proxy in the VideoView, 1 the raw
                            // segment URL in the VideoView, 2 proxy in an external player, 3 the
                            // raw URL in an external player.
                            switch (which) {
                                case 0:
                                    videoView.stopPlayback();
                                    playWithProxy(segments, true);
                                    break;
                                case 1:
                                    videoView.stopPlayback();
                                    // The raw URL is played without the segment's headers, which
                                    // only the proxy route passes on.
                                    videoView.setVideoURI(Uri.parse(seg.getUrl()));

                                    updateTitle();
                                    lblProxy.setText("Proxy: OFF");
                                    break;
                                case 2:
                                    // The external routes leave the VideoView as it is and hand
                                    // the URL to another activity through ACTION_VIEW.
                                    playWithProxy(segments, false);
                                    break;
                                case 3:
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(seg.getUrl()), "video/*");
                                    startActivity(intent);

                                    lblProxy.setText("Proxy: OFF");
                                    break;
                            }
                        }
                    });
                    builder.show();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("mediaplay", "VideoView onError");

                    // Returning false from this listener makes VideoView go on to call the
                    // completion listener, which removes the progress callbacks as well.
                    mp.reset();

                    progressUpdateHandler.removeCallbacks(progressUpdateRunnable);

                    Toast.makeText(VideoActivity.this, "无法播放此视频: " + what, Toast.LENGTH_SHORT).show();
                    return false;
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    Log.d("mediaplay", "VideoView onPrepared");
                    mp.start();

                    // Each tick computes the percentage in float before truncating, e.g. position
                    // 30000 ms of duration 120000 ms gives 25; integer division would give 0.
                    progressUpdateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (videoView.isPlaying()) {
                                int progress = (int) (((float) mp.getCurrentPosition() / mp.getDuration()) * 100f);
                                lblProgress.setText("Progress: " + progress + "%");
                                Log.v("mediaplay", "progress: " + progress + "%");
                            }

                            // The tick reschedules itself every second whether or not the video is
                            // playing, so only removeCallbacks stops it.
                            progressUpdateHandler.postDelayed(progressUpdateRunnable, 1000);
                        }
                    };
                    // The first tick runs at once instead of after a one-second delay.
                    progressUpdateHandler.post(progressUpdateRunnable);

                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            lblBuffer.setText("Buffered: " + percent + "%");
                        }
                    });
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("mediaplay", "VideoView onCompletion");

                    progressUpdateHandler.removeCallbacks(progressUpdateRunnable);
                }
            });

            videoView.setMediaController(new MediaController(this));

            // Initial playback uses segIndex 0 through the proxy in the built-in view.
            playWithProxy(segments, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a StreamInfo from the page URL, the current segment URL and its index, and a copy of
     * its headers. The next segment's URL is added only if one exists: with 3 segments and
     * segIndex 2, none is set. The StreamInfo is sent as JSON in the query of a loopback URL on
     * port 10195. The inner flag selects the VideoView or an external player.
     */
    final void playWithProxy(List<VideoSegment> segments, boolean inner) {
        StreamInfo streamInfo = new StreamInfo();
        streamInfo.setPageUrl(pageUrl);
        streamInfo.setStreamUrl(segments.get(segIndex).getUrl());
        if (segIndex < segments.size() - 1) {
            streamInfo.setNextStreamUrl(segments.get(segIndex + 1).getUrl());
        }
        streamInfo.setIndex(segIndex);
        streamInfo.setHeaders(new HashMap<String, String>(segments.get(segIndex).getHeaders()));

        // Uri.encode escapes the JSON so it arrives as one query value.
        String url = "http://127.0.0.1:10195/media/proxy?json=" + Uri.encode(streamInfo.toJson());

        Log.d("mediaplay", "URL for proxy: " + url);

        if (inner) {
            videoView.setVideoURI(Uri.parse(url));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            startActivity(intent);
        }

        lblProxy.setText("Proxy: ON");
        videoView.requestFocus();
    }

    final void updateTitle() {
        // For segIndex 1 the title reads site/video/第2段/ followed by the format and quality name.
        getActionBar().setTitle(siteName + "/" + videoName + "/第" + (segIndex + 1) + "段/" + LuaManager.FORMATS[formatIndex] + LuaManager.QUALITY_NAMES[qualityIndex]);
    }

    @Override
    protected void onDestroy() {
        // Ticks are removed before the proxy server stops so no callback runs against a finished
        // activity.
        progressUpdateHandler.removeCallbacks(progressUpdateRunnable);
        if (mediaServer != null) {
            mediaServer.stop();
        }
        super.onDestroy();
    }
}
