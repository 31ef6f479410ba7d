/*
 * Frees DetailActivity's screen orientation when the overlay view is not visible and the device is
 * currently in portrait. Otherwise it leaves the orientation setting unchanged.
 */
package cn.sylevan.video.client;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import cn.sylevan.video.client.util.OrientationUtil;

class DetailOrientationUnlockRunnable implements Runnable {

    final DetailActivity owner;

    DetailOrientationUnlockRunnable(DetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.overlayView.getVisibility() != View.VISIBLE && OrientationUtil.isOrientation(owner, Configuration.ORIENTATION_PORTRAIT)) {
            // SCREEN_ORIENTATION_UNSPECIFIED is the platform value that leaves the orientation
            // choice to the system.
            OrientationUtil.setOrientation(owner, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
