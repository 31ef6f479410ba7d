/*
 * Parses the "comments" array of a successful response into CommentItem objects and gives them to
 * the comment adapter. The tab list switches to that adapter only if the comment sub-tab is the
 * one currently checked.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sylevan.video.client.util.HttpJsonTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CommentLoader extends HttpJsonTask {
	CommentLoader(DetailActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(JSONObject json) {
		List comments = new ArrayList();
		try {
			JSONArray commentsArray = json.getJSONArray("comments");
			for (int i = 0; i < commentsArray.length(); i++) {
				JSONObject commentJson = commentsArray.getJSONObject(i);
				// CommentItem is an inner class of DetailActivity, so each item is created through
				// the activity instance.
				DetailActivity.CommentItem comment = activity.new CommentItem();
				comment.setId(commentJson.getString("id"));
				comment.setUser(commentJson.getString("user"));
				comment.setTitle(commentJson.getString("title"));
				comment.setContent(commentJson.getString("content"));
				comment.setDate(commentJson.getString("date"));
				comments.add(comment);
			}

			// An empty array returns early, so the adapter keeps whatever items it had before.
			if (comments.isEmpty())
				return;
			activity.commentAdapter.setItems(comments);
			// The list changes only when the checked radio button's label equals the comment tab
			// string, so a user viewing another tab is not moved.
			RadioGroup subTabGroup = (RadioGroup)activity.tabList.findViewById(R.id.rgSubHeaderBase);
			for (int i = 0; i < subTabGroup.getChildCount(); i++) {
				RadioButton button = (RadioButton)subTabGroup.getChildAt(i);
				if (button.isChecked() && button.getText().equals(activity.getString(R.string.detail_tab_comment)))
					activity.tabList.setAdapter(activity.commentAdapter);
			}

		} catch (JSONException e) {
			// A missing key or wrong type in any entry aborts the whole parse, and the items read
			// so far are dropped.
			e.printStackTrace();
		}
	}

	final DetailActivity activity;
}
