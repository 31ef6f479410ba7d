/*
 * Ends the CyberPlayerActivity when playback completes, handing ERROR_CODE_UNSUPPORTED back as its
 * result.
 */
package cn.sylevan.video.client;

import cn.sylevan.player.media.MVideoView;

class CompletionFinishListener implements MVideoView.OnCompletionListener {

    final CyberPlayerActivity owner;

    CompletionFinishListener(CyberPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion() {
        // setResult comes before finish so the code is set before the activity finishes.
        owner.setResult(CyberPlayerActivity.ERROR_CODE_UNSUPPORTED);
        owner.finish();
    }
}
