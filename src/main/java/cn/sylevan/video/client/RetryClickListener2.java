package cn.sylevan.video.client;

import android.view.View;

class RetryClickListener2 implements View.OnClickListener {
    final RecommendResponseHandler responseHandler;

    RetryClickListener2(RecommendResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onClick(View v) {
        this.responseHandler.fragment.loadRecommends();
    }
}
