/*
 * Forwards playback completion to DetailActivity's handler as message 6, where the reaction to it
 * is decided.
 */
package cn.sylevan.video.client;

import cn.sylevan.player.media.MVideoView;

class CompletionListener implements MVideoView.OnCompletionListener {

    final DetailActivity owner;

    CompletionListener(DetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion() {
        owner.handler.sendEmptyMessage(6);
    }
}
