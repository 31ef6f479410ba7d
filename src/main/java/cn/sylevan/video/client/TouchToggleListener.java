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
        // Shown controls are hidden and their pending hide cancelled; hidden ones are shown, with
        // a hide scheduled 3 seconds out.
        if (owner.controllerHolder.isShown()) {
            owner.handler.removeMessages(1);
            owner.hideView(owner.controllerHolder);
        } else {
            owner.showView(owner.controllerHolder);
            owner.handler.sendEmptyMessageDelayed(1, 3000L);
        }
        // Returning false lets the view keep handling the touch.
        return false;
    }
}
