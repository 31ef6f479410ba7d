/*
 * Turns a tapped channel in the left menu grid into a content fragment and passes it to the owning
 * LeftMenuFragment. The two fixed ids added by LeftMenuFragment get dedicated fragments, and every
 * other id gets a ChannelFragment for that id.
 */
package cn.sylevan.video.client;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImChannel;

class ChannelItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    ChannelItemClickListener(LeftMenuFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The grid's adapter holds ImChannel items, so the cast matches this grid.
        ImChannel channel = (ImChannel) parent.getItemAtPosition(position);
        Fragment fragment = null;
        if (channel.getId() == 1001) {
            fragment = new RecommendFragment();
        } else if (channel.getId() == 1002) {
            fragment = new TopicsFragment();
        } else {
            fragment = ChannelFragment.newInstance(channel.getId());
        }
        if (fragment != null) {
            owner.showFragment(fragment);
        }
    }

    final LeftMenuFragment owner;
}
