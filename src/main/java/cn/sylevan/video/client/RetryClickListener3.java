package cn.sylevan.video.client;

import android.view.View;

/**
 * Runs a fresh search again when the error view is tapped.
 */
class RetryClickListener3 implements View.OnClickListener {
    final SearchVideosTask task;

    RetryClickListener3(SearchVideosTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.activity.search(true);
    }
}
