/*
 * When DetailActivity's video is prepared, sets the seek bar's range to the duration and shows the
 * controller holder. It then queues handler message 1.
 */
package cn.sylevan.video.client;

import android.view.View;

import cn.sylevan.player.media.MVideoView;

class PreparedListener implements MVideoView.OnPreparedListener {

    final DetailActivity owner;

    PreparedListener(DetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(int type, int code, int arg) {
        owner.positionBar.setMax(owner.videoView.getDuration());
        // Removing message 1 first leaves a single pending copy, due 3000 ms after preparation.
        owner.handler.removeMessages(1);
        owner.controllerHolder.setVisibility(View.VISIBLE);
        // 显示控制条并重新开始自动隐藏定时器
        owner.handler.sendEmptyMessageDelayed(1, 3000L);
    }
}
