/*
 * Pauses CyberPlayerActivity's video when connectivity changes to a mobile network. A broadcast
 * acts only when the play mode isn't OFFLINE, the cross-process flag prefEnable3G is false and
 * NetworkUtil reports a mobile network. Then a playing video is paused, the button shows the play
 * icon, and a dialog offers to continue through ResumeClickListener or cancel through
 * ExitClickListener. Both listeners get this receiver.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import cn.sylevan.video.client.util.NetworkUtil;

class PlayerNetworkChangeReceiver extends BroadcastReceiver{
    final CyberPlayerActivity activity;

    PlayerNetworkChangeReceiver(CyberPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action reaching this receiver is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // MODE_MULTI_PROCESS makes the preferences re-read from disk, so a value written by
            // another process is seen.
            SharedPreferences preferences = activity.getSharedPreferences(
                    "PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
            boolean mobile = activity.playMode != CyberPlayerActivity.PlayMode.OFFLINE &&
                    !preferences.getBoolean("prefEnable3G", false)
                            && NetworkUtil.isMobileNetwork(activity.getApplicationContext());
            if (mobile) {
                // Only a playing video shows the dialog, so further broadcasts while paused don't
                // stack new dialogs.
                if (activity.videoView.isPlaying()) {
                    activity.playPauseButton.setImageResource(R.drawable.btn_play_normal);
                    activity.videoView.pause();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.detail_switchto3G));
                    builder.setPositiveButton("继续播放", new ResumeClickListener(this));
                    builder.setNegativeButton(R.string.cancel, new ExitClickListener(this));
                    builder.create().show();
                }
            }
        }
    }
}
