package cn.sylevan.video.client;

import java.util.List;

/**
 * Posts the favorites to the owner's handler as message code 1; the handler decides what that
 * code means, so the list is passed as the message object.
 */
class PostMessageTask implements Runnable {
    final FavoriteFragment.ActionModeCallback outer;
    private final List favorites;

    PostMessageTask(FavoriteFragment.ActionModeCallback outer, List favorites) {
        this.outer = outer;
        this.favorites = favorites;
    }

    @Override
    public void run() {
        outer.owner.handler.obtainMessage(1, favorites).sendToTarget();
    }
}
