package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.sylevan.video.client.util.HttpJsonTask;

/**
 * Stores the source list from the response and sets the sourcesLoaded flag used to decide when to open
 * the main screen.
 */
class SplashSourcesCallback extends HttpJsonTask {
    SplashSourcesCallback(SplashActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(JSONObject result) {
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
        try {
            // If the response has no sources array, the failure is shown as onError shows it.
            JSONArray jsonSources = result.getJSONArray("sources");
            // Only the sources array is stored, not the full response.
            prefs.edit().putString("pref-sources", jsonSources.toString()).commit();
            activity.sourcesLoaded = true;
            if (activity.delayElapsed && activity.channelsLoaded) {
                activity.openMain();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(result);
        }
    }

    @Override
    protected void onError(JSONObject result) {
        // No dialog is shown once the activity is finishing, since showing it then could fail.
        if (!activity.isFinishing()) {
            activity.handler.removeCallbacks(activity.countdownRunnable);
            activity.timeLabel.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("无法连接到网络");
            builder.setPositiveButton(R.string.ok,
                    new ErrorDialogFinishListener(this));
            builder.setCancelable(false);
            builder.show();
        }
    }

    final SplashActivity activity;
}
