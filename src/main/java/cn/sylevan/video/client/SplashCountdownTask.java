/*
 * Ticks the splash countdown once a second through the activity's handler. It shows positive
 * values and reposts itself until the counter drops below zero.
 */
package cn.sylevan.video.client;

class SplashCountdownTask implements Runnable {
    SplashCountdownTask(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.countdown > 0) {
            activity.timeLabel.setText(new StringBuilder().append(activity.countdown)
                    .toString());
        }
        // For example, starting from 3 the label shows 3, 2 and 1. The run at 0 shows nothing,
        // decrements to -1 and stops.
        activity.countdown--;
        if (activity.countdown >= 0) {
            activity.handler.postDelayed(activity.countdownRunnable, 1000L);
        }
    }

    final SplashActivity activity;
}
