/*
 * Runs on the fragment's scheduler thread and, while the banner pager has pages, posts an empty
 * message so the fragment's handler steps it on.
 */
package cn.sylevan.video.client;

class AutoScrollTask implements Runnable{
    final RecommendFragment fragment;

    AutoScrollTask(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.bannerPager != null && fragment.bannerPager.getChildCount() > 0) {
            fragment.handler.obtainMessage().sendToTarget();
        }

    }
}
