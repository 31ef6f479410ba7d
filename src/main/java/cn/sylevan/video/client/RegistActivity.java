/*
 * Registration screen that sets up a back-mode title bar, keeps its four input fields in
 * package-visible fields, and hands the activity to RegistCommitClickListener on the submit
 * button.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import cn.sylevan.video.client.widget.ImoveTitleBar;

public class RegistActivity extends Activity {
	EditText nameEdit,passwordEdit;
	EditText rePasswordEdit,emailEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		ImoveTitleBar titleBar=(ImoveTitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
		titleBar.setTitle(R.string.regist_title);
		nameEdit=(EditText) findViewById(R.id.txtName);
		passwordEdit=(EditText) findViewById(R.id.txtPassword);
		rePasswordEdit=(EditText) findViewById(R.id.txtRePassword);
		emailEdit=(EditText) findViewById(R.id.txtEmail);
		// The listener gets the activity itself, through which it can reach these package-visible
		// fields.
		findViewById(R.id.btnRegistCommit).setOnClickListener(new RegistCommitClickListener(this));
	}

	
}
