// Stand-in for the Umeng feedback agent, without network: feedback is written in a dialog and kept on the phone.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;

public class FeedbackAgent {

	private final Context context;
	private final SharedPreferences store;

	public FeedbackAgent(Context context) {
		this.context = context;
		store = context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
	}

	/** Logs the feedback kept so far; with no server there are no replies to fetch. */
	public void sync() {
		Log.i("FeedbackAgent", store.getAll().size() + " feedback messages kept");
	}

	/** Shows the feedback form; sending keeps the text under the time it was sent. */
	public void startFeedbackActivity() {
		final EditText text = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle("意见反馈")
				.setView(text)
				.setPositiveButton("发送", (dialog, which) -> {
					if (text.length() > 0)
						store.edit().putString(String.valueOf(System.currentTimeMillis()), text.getText().toString()).commit();
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
