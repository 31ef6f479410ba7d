/*
 * Pauses DetailActivity's playback when connectivity changes to a mobile network and the user has
 * not allowed mobile playback. A dialog then lets the user resume or leave. Other broadcasts, or a
 * player that is not playing, are ignored.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import cn.sylevan.video.client.util.NetworkUtil;

class NetworkChangeReceiver extends BroadcastReceiver {

    final DetailActivity owner;

    NetworkChangeReceiver(DetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // MODE_MULTI_PROCESS makes the shared preferences reread the file, so a value written
            // by another process is seen. A missing key counts as not allowed.
            SharedPreferences shared = owner.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
            boolean prefEnable3g = shared.getBoolean("prefEnable3G", false);
            boolean switchedTo3G = !prefEnable3g && NetworkUtil.isMobileNetwork(owner.getApplicationContext());
            // Setting the play icon before pausing keeps the button showing the action the next
            // tap performs.
            if (switchedTo3G && owner.videoView.isPlaying()) {
                owner.playPauseButton.setImageResource(R.drawable.btn_play_normal);
                owner.videoView.pause();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(owner);
                alertDialog.setMessage(owner.getString(R.string.detail_switchto3G));
                alertDialog.setPositiveButton("继续播放", new ReceiverResumeListener(this));
                // The positive button resumes through ReceiverResumeListener. The negative one
                // finishes the activity through ReceiverExitListener.
                alertDialog.setNegativeButton(R.string.cancel, new ReceiverExitListener(this));
                alertDialog.create().show();
            }
        }
    }
}
