/*
 * Turns a tap on a recommended channel into a ChannelFragment for that channel, shown through the
 * host MainActivity.
 */
package cn.sylevan.video.client;

import android.view.View;

class CategoryClickListener implements View.OnClickListener {

    final RecommendFragment.ChannelAdapter adapter;
    private final RecommendFragment.Channel category;

    CategoryClickListener(RecommendFragment.ChannelAdapter adapter, RecommendFragment.Channel category) {
        this.adapter = adapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        // The channel id is held as text, so Integer.valueOf throws if it is not numeric. The cast
        // on the next line requires the fragment's activity to be a MainActivity.
        ChannelFragment target = ChannelFragment.newInstance(Integer.valueOf(category.getId()));
        ((MainActivity) adapter.fragment.getActivity()).switchContent(target);
    }
}
