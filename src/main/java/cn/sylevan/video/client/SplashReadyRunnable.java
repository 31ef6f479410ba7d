package cn.sylevan.video.client;

/**
 * Marks the channels step as done and opens the main screen if both network steps already
 * finished.
 */
class SplashReadyRunnable implements Runnable {
    SplashReadyRunnable(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.channelsLoaded = true;
        if (activity.sourcesLoaded && activity.navigated) {
            activity.openMain();
        }
    }

    final SplashActivity activity;
}
