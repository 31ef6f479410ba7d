/*
 * Handles player errors for DetailActivity. Error type 1 only switches the decoder and leaves
 * playback open. Any other type shows a toast with the state code and runs CleanupTask on the UI
 * thread.
 */
package cn.sylevan.video.client;

import android.widget.Toast;

import cn.sylevan.player.media.MVideoView;

class DetailErrorListener implements MVideoView.OnErrorListener {

    final DetailActivity owner;

    DetailErrorListener(DetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(int what, int state) {
        switch (what) {
            case 1:
                // 硬解出错时改用软解
                owner.videoView.setDecodeMode(false);
                break;
            default:
                // The player_cannot_play_param string is used as a format pattern, with the state
                // code as its only argument.
                String errMsg = String.format(owner.getString(R.string.player_cannot_play_param), state);
                Toast.makeText(owner, errMsg, Toast.LENGTH_SHORT).show();
                owner.runOnUiThread(new CleanupTask(this));
                break;
        }
        // Both branches return false.
        return false;
    }
}
