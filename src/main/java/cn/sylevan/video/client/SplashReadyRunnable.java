package cn.sylevan.video.client;

/**
 * Marks the splash delay as over and opens the main screen if both network steps already
 * finished.
 */
class SplashReadyRunnable implements Runnable {
    SplashReadyRunnable(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.delayElapsed = true;
        if (activity.channelsLoaded && activity.sourcesLoaded) {
            activity.openMain();
        }
    }

    final SplashActivity activity;
}
