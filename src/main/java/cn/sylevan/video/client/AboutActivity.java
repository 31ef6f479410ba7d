/*
 * Builds the About screen: a back-mode title bar titled "关于", a disclaimer rendered from an HTML
 * string resource, and this package's label, version name and last update date read from the
 * package manager.
 */
package cn.sylevan.video.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import cn.sylevan.video.client.widget.ImoveTitleBar;

public class AboutActivity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ImoveTitleBar titleBar = (ImoveTitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
		titleBar.setTitle("关于");
		
		TextView lblDisclaimer = (TextView) findViewById(R.id.lblDisclaimer);
		lblDisclaimer.setText(Html.fromHtml(getString(R.string.imove_declaration)));
		
		// If the lookup fails, the stack trace is printed and packageInfo stays null, so the name,
		// version and update labels keep what the layout defines.
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			String versionName = packageInfo.versionName;
			int resId = packageInfo.applicationInfo.labelRes;
			String appName = getString(resId);

			TextView labelAppName = (TextView) findViewById(R.id.lblAppName);
			TextView labelVersionName = (TextView) findViewById(R.id.lblVersionName);
			labelAppName.setText(appName);
			labelVersionName.setText(versionName);
			
			// lastUpdateTime exists only from Gingerbread on, so older releases keep 0 and get the
			// "未知" text with the label's visibility left as the layout sets it; a known time is
			// formatted as yyyy-MM-dd and the label is made visible.
			long lastUpdate = 0;
			int sdkVer = Build.VERSION.SDK_INT;
			if (sdkVer >= Build.VERSION_CODES.GINGERBREAD) {
				lastUpdate = packageInfo.lastUpdateTime;
			}
			TextView labelLastUpdate = (TextView) findViewById(R.id.lblLastUpdateTime);
			if (lastUpdate != 0) {
				labelLastUpdate.setText("上次更新时间：" + DateFormat.format("yyyy-MM-dd", lastUpdate));
				labelLastUpdate.setVisibility(View.VISIBLE);
			} else {
				labelLastUpdate.setText("上次更新时间：未知");
			}
		}
	}
}
