/*
 * Handles the splash screen's channel request. On success it stores the whole response under the
 * key LeftMenuFragment parses and sets channelsLoaded. It opens the main screen only if the splash
 * delay and the sources request are done too, so whichever of the three finishes last opens it. On
 * failure it stops the countdown and shows a dialog that ends the activity.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.json.JSONObject;

import cn.sylevan.video.client.util.HttpJsonTask;

class SplashChannelCallback extends HttpJsonTask {
    SplashChannelCallback(SplashActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(JSONObject result) {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(
                "PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
        // commit() writes synchronously, so the value is saved before the main screen can read it.
        prefs.edit().putString("pref-channels", result.toString()).commit();
        activity.channelsLoaded = true;
        if (activity.delayElapsed && activity.sourcesLoaded) {
            activity.openMain();
        }
    }

    @Override
    protected void onError(JSONObject result) {
        if (!activity.isFinishing()) {
            // Removing the countdown runnable and hiding its label keeps the timer from ticking
            // behind the dialog.
            activity.handler.removeCallbacks(activity.countdownRunnable);
            activity.timeLabel.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("无法连接到网络");
            builder.setPositiveButton(R.string.ok, new ErrorDialogOkListener(this));
            builder.setCancelable(false);
            builder.show();
        }
    }

    final SplashActivity activity;
}
