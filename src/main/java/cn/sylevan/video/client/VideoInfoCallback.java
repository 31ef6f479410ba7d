/*
 * Turns the video-detail JSON into playback for CyberPlayerActivity using only the first series
 * entry. A live channel's page URL goes to playLiveStream. Other channels send it to a
 * LoadResolverTask made on the activity. An empty series shows a toast with code 805 and keeps the
 * screen, while errors end in showErrorAndFinish.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.widget.Toast;

import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.util.HttpJsonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VideoInfoCallback extends HttpJsonTask {
    final CyberPlayerActivity activity;

    VideoInfoCallback(CyberPlayerActivity activity, Context context, int titleResid) {
        super(context, titleResid);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(JSONObject root) {
        try {
            // A missing video, channel-id, series or web-page key throws JSONException and reaches
            // the catch below.
            JSONObject video = root.getJSONObject("video");
            int channelId = video.getInt("channel-id");
            JSONArray series = video.getJSONArray("series");
            // Only an empty array skips playback; extra parts after the first are ignored.
            if (series.length() > 0) {
                JSONObject firstPart = series.getJSONObject(0);
                String pageUrl = firstPart.getString("web-page");
                // Live channels play the page URL directly; others resolve it first through
                // LoadResolverTask.
                if (ContentStore.findChannelById(activity, channelId).isLive()) {
                    activity.playLiveStream(pageUrl);
                } else {
                    activity.new LoadResolverTask(activity).execute(new String[]{pageUrl});
                }
            } else {
                // Formats code 805 into the message, so an empty series is told apart from the 806
                // error path.
                String message = String.format(activity.getString(R.string.player_cannot_play_param),
                    Integer.valueOf(805));
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Malformed JSON fails as a server error does.
            e.printStackTrace();
            // The whole root is passed on, though onError doesn't read it.
            onError(root);
        }
    }

    @Override
    protected void onError(JSONObject err) {
        // Any server error goes to showErrorAndFinish with code 806.
        activity.showErrorAndFinish(2000, 806);
    }
}
