package cn.sylevan.video.client;

import android.view.MotionEvent;
import android.view.View;

/**
 * Toggles the bottom controls on touch, with message 1 on the handler being the delayed auto-hide.
 */
class TouchToggleListener implements View.OnTouchListener {

    final CyberPlayerActivity owner;

    TouchToggleListener(CyberPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent me) {
        // When the controls are shown the pending hide is cancelled; when hidden, a hide is
        // scheduled 3 seconds out.
        if (owner.controllerHolder.isShown()) {
            owner.handler.removeMessages(1);
            owner.showView(owner.controllerHolder);
        } else {
            owner.hideView(owner.controllerHolder);
            owner.handler.sendEmptyMessageDelayed(1, 3000L);
        }
        // Returning false lets the view keep handling the touch.
        return false;
    }
}
