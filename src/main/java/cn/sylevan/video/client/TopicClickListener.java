/*
 * Opens TopicVideosActivity for the tapped topic, passing the topic's id under "topicId".
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImTopic;

class TopicClickListener implements AdapterView.OnItemClickListener {
	final TopicsFragment fragment;

	TopicClickListener(TopicsFragment topicsFragment) {
		this.fragment = topicsFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(fragment.getActivity(), TopicVideosActivity.class);
		// The topic is read from the fragment's adapter by the clicked position, not from the
		// AdapterView passed in.
		intent.putExtra("topicId", ((ImTopic) fragment.adapter.getItem(position)).getId());
		fragment.startActivity(intent);
	}
}
