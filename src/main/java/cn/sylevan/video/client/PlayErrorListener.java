package cn.sylevan.video.client;

import cn.sylevan.player.media.MVideoView;

class PlayErrorListener implements MVideoView.OnErrorListener {

    final CyberPlayerActivity owner;

    PlayErrorListener(CyberPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(int type, int code) {
        // Type 1 only switches decode mode and leaves the player open; every other type is
        // reported with the error code, and the player closes 2000 ms later.
        switch (type) {
            case 1:
                // fall back to software decoding
                owner.videoView.setDecodeMode(false);
                break;
            default:
                owner.showErrorAndFinish(2000, code);
                break;
        }
        // Returning false tells the player the error was not consumed.
        return false;
    }
}
