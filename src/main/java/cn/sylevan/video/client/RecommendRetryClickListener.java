/*
 * Retry button handler: a click starts a fresh recommendations request through the fragment held
 * by the failed response handler.
 */
package cn.sylevan.video.client;

import android.view.View;

class RecommendRetryClickListener implements View.OnClickListener {
    final RecommendResponseHandler responseHandler;

    RecommendRetryClickListener(RecommendResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onClick(View v) {
        this.responseHandler.fragment.loadRecommends();
    }
}
