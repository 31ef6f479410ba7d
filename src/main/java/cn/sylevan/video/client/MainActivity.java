/*
 * Main screen that shows RecommendFragment as content and LeftMenuFragment behind a sliding menu;
 * switchContent swaps the content fragment. On creation it may show a one-time disclaimer, runs
 * the update check and feedback sync, and, only when launched with fromSplash set, starts a setup
 * thread, a download setup thread, a connectivity receiver, the ProxyServer and DecryService.
 * onDestroy stops these, stops and shuts down all downloads, and resets stored download states.
 * Back must be pressed twice within two seconds to finish.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ict.decryproxy.service.DecryService;
import cn.sylevan.player.proxy.ProxyServer;
import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;

import com.download.sdk.core.DownloadManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;

public class MainActivity extends SlidingFragmentActivity {

	/**
	 * Static, so the last press time is shared by all instances of this activity in the process.
	 */
	public static long lastBackPressed=0;

	private SlidingMenu slidingMenu;

	 private ProxyServer mediaServer;

	 private BroadcastReceiver connectivityReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Returns at once when the stored preference says the disclaimer was already accepted.
		showDeclaration(getString(R.string.imove_declaration), this,true);
		RecommendFragment recommendFragment=new RecommendFragment();
		if(getSupportActionBar()!=null){ 
			getSupportActionBar().hide(); 
		} 
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.update(this);
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		setContentView(R.layout.activity_main);
		getSupportFragmentManager().beginTransaction().replace(R.id.layoutRoot, recommendFragment).commit();
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftMenuFragment()).commit();
		slidingMenu=getSlidingMenu();
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		setSlidingActionBarEnabled(false);

		
		//启动media server
		if(getIntent().getBooleanExtra("fromSplash", false)){
			StartupRunnable setupTask=new StartupRunnable(this);
			(new Thread(setupTask)).start();
			registerConnectivityReceiver();
			try {
				mediaServer = new ProxyServer(this);
				
			} catch (IOException e) {
				Log.e("VideoClient", "Couldn't start media server", e);
			}

		

			final Intent decryServiceIntent = new Intent(this, DecryService.class);
			startService(decryServiceIntent);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		 try {
			 // Errors while stopping are logged and swallowed so the rest of the cleanup still
			 // runs.
			 if (mediaServer != null) {
	         mediaServer.stop();
			 }
		 } catch (Throwable t) {
				Log.e("VideoClient", "Couldn't stop media server", t);
		 }
		
		stopService(new Intent(this, DecryService.class));

		// Downloads are stopped first; then every stored record whose state is not 3 is set to 0
		// and saved.
		DownloadManager.getInstance(this.getApplicationContext()).stopAll();
		DownloadManager.getInstance(this.getApplicationContext()).shutdown();
		DownloadDao daoDownload = new DownloadDao(this);
		for (DownloadVideo downloadVideo : daoDownload.queryAll()) {
			if (downloadVideo.getState() != 3) {
				downloadVideo.setState(0);
				daoDownload.update(downloadVideo);
			}
		}
		// Null if never registered or already removed; unregisterReceiver throws for a receiver
		// that is not registered.
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void registerConnectivityReceiver() {
		// Also starts DownloadSetupRunnable on its own thread before registering for connectivity
		// changes.
		DownloadSetupRunnable r=new DownloadSetupRunnable(this);
		new Thread(r).start();
		connectivityReceiver = new MainNetworkChangeReceiver(this);
		registerReceiver(connectivityReceiver, 
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.layoutRoot, fragment)
		.commit();
			// Closes the sliding menu so the new fragment is visible.
			slidingMenu.showContent();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed=false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			long current=System.currentTimeMillis();
				// Example: presses at 10000 and 11500 ms finish the activity; presses at 10000 and
				// 12500 ms only show the hint again and store 12500.
				if(current-lastBackPressed<2000)
					finish();
				else {
					Toast.makeText(this, R.string.msg_back_key_again, Toast.LENGTH_SHORT).show();
					lastBackPressed=current;
				}
			processed = true;
		}
		// Back is always consumed here; other keys get the default handling.
		return processed?true:super.onKeyUp(keyCode, event);
	}
	
	
	public void showDeclaration(String msg,Activity parent,boolean eulaRequired) {
		// The preference defaults to true, so the dialog appears until acceptDeclaration stores
		// false.
		if(!shouldShowDeclaration(this))
			return;
		
		AlertDialog.Builder builder=new AlertDialog.Builder(parent);
		View layout=View.inflate(this, R.layout.view_disclaimer, null);
		TextView msgLabel=(TextView) layout.findViewById(R.id.lblDisclaimer);
		Spanned spanned=Html.fromHtml(msg);
		msgLabel.setText(spanned);
		builder.setView(layout);
		builder.setTitle(R.string.disclaimer);
		// Not cancelable, so the dialog can only be left through the positive button's listener.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DeclarationDismissListener(this, eulaRequired));
		builder.show();
	}
	
	 private boolean shouldShowDeclaration(Context context){
		 boolean should=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("declaration_preference", true);
		 return should;
	 }
	 
	 final void acceptDeclaration(){
		 SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
		 editor.putBoolean("declaration_preference", false);
		 editor.commit();
	 }
}
