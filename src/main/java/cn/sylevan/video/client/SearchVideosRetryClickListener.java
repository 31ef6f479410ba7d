/*
 * Retries a failed search from the failure view's button by calling search(true) on the task's
 * activity.
 */
package cn.sylevan.video.client;

import android.view.View;

class SearchVideosRetryClickListener implements View.OnClickListener {
    final SearchVideosTask task;

    SearchVideosRetryClickListener(SearchVideosTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.activity.search(true);
    }
}
