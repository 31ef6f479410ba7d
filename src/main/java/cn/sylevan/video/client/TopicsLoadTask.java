/*
 * Handles one reply from the topics endpoint. On success it hides the failure view, advances the
 * fragment's page, disables paging at the last page, appends the topics, and attaches or refreshes
 * the adapter. Malformed JSON rolls the page back and goes through onError. onError disables
 * paging, and only when no page has loaded does it show the failure view with a retry.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.view.ViewGroup;

import cn.sylevan.video.client.util.HttpJsonTask;
import cn.sylevan.video.client.domain.ImTopic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopicsLoadTask extends HttpJsonTask {
	final TopicsFragment fragment;

	TopicsLoadTask(TopicsFragment fragment, Context context, int msgResId) {
		super(context, msgResId);
		this.fragment = fragment;
	}

	@Override
	protected void onSuccess(JSONObject object) {
		fragment.netFailView.hide();
		// The page advances before parsing; a malformed page takes it back and fails as a load does.
		fragment.page++;
		try {
			int pages = object.getJSONObject("pager").getInt("pages");
			// For example, with 2 pages the second reply sets page to 2 and scrolling stops.
			if (fragment.page >= pages) {
				fragment.loadMoreHelper.disable();
			}

			JSONArray array = object.getJSONArray("topics");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				// All seven fields are read with get*, so a missing field throws and sends the
				// whole page to the catch block.
				ImTopic topic = new ImTopic(jsonObject.getInt("id"), jsonObject.getString("name"), jsonObject
						.getString("cover-image"), jsonObject.getString("corner-icon"), jsonObject
						.getString("description"), jsonObject.getInt("fav-count"), jsonObject
						.getLong("create-time"));
				fragment.topics.add(topic);
			}

			if (fragment.listView.getAdapter() == null) {
				// An inner-class instance needs its enclosing fragment, so it is made with the
				// fragment.new syntax.
				fragment.adapter = fragment.new TopicAdapter(getContext(), R.layout.item_topic, fragment.topics);
				fragment.listView.setAdapter(fragment.adapter);
			} else {
				fragment.adapter.notifyDataSetChanged();
			}

			fragment.loadMoreHelper.stopLoading();

		} catch (JSONException e) {
			e.printStackTrace();
			fragment.page--;
			onError(object);
		}
	}

	@Override
	protected void onError(JSONObject object) {
		fragment.loadMoreHelper.disable();
		// This is still true after the rollback for a bad first page, so a malformed first reply
		// also offers a retry.
		if (fragment.page == 0) {
			fragment.netFailView.show((ViewGroup) fragment.listView.getParent(), new TopicsRetryClickListener(this));
		}
	}
}
