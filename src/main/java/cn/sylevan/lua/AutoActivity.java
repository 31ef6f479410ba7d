package cn.sylevan.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AutoActivity extends Activity{
	private LinearLayout layoutContent;
	/**
	 * One entry per started task; its size is the denominator of the progress label and the set
	 * that onDestroy cancels.
	 */
	private List<AsyncTask<String, Void, LuaResult>> tasks = new ArrayList<AsyncTask<String,Void,LuaResult>>();
	/**
	 * Only touched from onPostExecute on the main thread; countFinished counts every completed
	 * task whatever its outcome, while the other counters each count one kind of outcome.
	 */
	int countFinished = 0;
	int countError = 0;
	int countEmpty = 0;
	int countSlow = 0;
	private TextView lblProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features must be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.activity_auto);
		
		lblProgress = (TextView)findViewById(R.id.lblProgress);
		
		setProgressBarVisibility(true);
		setProgressBarIndeterminate(false);
		
		layoutContent = (LinearLayout)findViewById(R.id.layoutContent);
		
		for(final Site site : Data.sites){
			TextView tvTitle = new TextView(this);
			tvTitle.setText(site.getName());
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			layoutContent.addView(tvTitle);
			
			View viewLine = new View(this);
			viewLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			viewLine.setBackgroundColor(Color.GRAY);
			layoutContent.addView(viewLine);
			
			for(final Video video : site.getVideos()){
				String url = video.getUrl();
				// Paste entries get no row and no task, so they are also left out of the progress
				// total.
				if(url.startsWith("paste://")){
					continue;
				}
				TextView tvVideoName = new TextView(this);
				tvVideoName.setText("\u2022 " + video.getName());
				layoutContent.addView(tvVideoName);
				
				// Holds the spinner while the task runs and afterwards either one error line or
				// the result table; it is final so the task can reach it.
				final LinearLayout videoResultLayout = new LinearLayout(this);
				videoResultLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				videoResultLayout.setOrientation(LinearLayout.VERTICAL);
				videoResultLayout.setPadding(10, 10, 10, 10);
				layoutContent.addView(videoResultLayout);
				
				final ProgressBar bar = new ProgressBar(this);
				bar.setIndeterminate(true);
				
				AsyncTask<String, Void, LuaResult> task = new AsyncTask<String, Void, LuaResult>(){

					@Override
					protected LuaResult doInBackground(String... params) {
						long start = System.currentTimeMillis();
						// Timing covers only this call; a null result is passed on and counted as
						// an error in onPostExecute.
						LuaResult result = LuaManager.newInstance(AutoActivity.this).resolve(params[0], 7);
						if(result != null){
							result.setTimeConsumed(System.currentTimeMillis() - start);
						}
						return result;
					}
					
					@Override
					protected void onPreExecute() {
						// Runs on the main thread inside executeOnExecutor, so the spinner shows
						// even while the task still waits behind earlier ones.
						videoResultLayout.addView(bar);
					}
					
					@Override
					protected void onPostExecute(final LuaResult result) {
						videoResultLayout.removeView(bar);
						
						countFinished++;
						
						// Each failing check adds one error line, refreshes the label and returns,
						// so a video shows at most one message and bumps exactly one failure
						// counter.
						if(result == null){
							countError++;
							videoResultLayout.addView(createErrorMessageView("解析过程中发生错误"));
							updateProgressUI();
							return;
						}
						try{
							result.validate();
						}catch (JSONException e) {
							Log.e("imove", e.getMessage());
							countError++;
							videoResultLayout.addView(createErrorMessageView("解析结果格式不正确"));
							updateProgressUI();
							return;
						}
						if(result.isEmpty()){
							countEmpty++;
							videoResultLayout.addView(createErrorMessageView("解析结果为空"));
							updateProgressUI();
							return;
						}
						// Every segment of every format and quality must have a URL of at least 10
						// characters; the first bad one rejects the whole result, e.g. a
						// 6-character URL in the second format fails it even if every other URL is
						// fine.
						for(int i = 0; i < LuaManager.FORMATS.length; i++){
							for(int j = 0; j < LuaManager.QUALITIES.length; j++){
								List<VideoSegment> segments = result.getSegments(LuaManager.FORMATS[i], LuaManager.QUALITIES[j]);
								for(VideoSegment segment : segments){
									if(segment.getUrl() == null || segment.getUrl().length() == 0){
										countError++;
										videoResultLayout.addView(createErrorMessageView("解析结果地址为空:" + LuaManager.FORMATS[i] + LuaManager.QUALITY_NAMES[j]));
										updateProgressUI();
										return;
									}
									if(segment.getUrl().length() < 10){
										countError++;
										videoResultLayout.addView(createErrorMessageView("解析结果过短:" + LuaManager.FORMATS[i] + LuaManager.QUALITY_NAMES[j]));
										updateProgressUI();
										return;
									}
								}
							}
						}
						
						TableLayout tableLayout = new TableLayout(AutoActivity.this);
						for(int i = 0; i < LuaManager.FORMATS.length; i++){
							TableRow tableRow = new TableRow(AutoActivity.this);
							TextView tv = new TextView(AutoActivity.this);
							tv.setText(LuaManager.FORMATS[i]);
							tableRow.addView(tv);
							for(int j = 0; j < LuaManager.QUALITIES.length; j++){
								List<VideoSegment> segments = result.getSegments(LuaManager.FORMATS[i], LuaManager.QUALITIES[j]);
								Button button = new Button(AutoActivity.this);
								// "h": first segment carries headers, "f": split into several segments
								StringBuilder sb = new StringBuilder();
								if(!segments.isEmpty() && !segments.get(0).getHeaders().isEmpty()){
									sb.append("h");
								}
								if(segments.size() > 1){
									sb.append("f");
								}
								button.setText(LuaManager.QUALITY_NAMES[j] + sb.toString());
								// A combination with no segments still gets a cell, only disabled,
								// so the columns line up across rows.
								button.setEnabled(!segments.isEmpty());
								tableRow.addView(button);

								
								// Copies of the loop counters, since the click listener can only
								// capture final locals.
								final int formatIndex = i;
								final int qualityIndex = j;
								button.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(AutoActivity.this, VideoActivity.class);
										// The result travels in its string form; the two indices
										// point into LuaManager.FORMATS and LuaManager.QUALITIES.
										intent.putExtra("lua-result", result.toString());
										intent.putExtra("format-index", formatIndex);
										intent.putExtra("quality-index", qualityIndex);
										intent.putExtra("site", site.getName());
										intent.putExtra("video", video.getName());
										intent.putExtra("page-url", video.getUrl());
										startActivity(intent);
									}
								});
							}
							tableLayout.addView(tableRow);
						}
						videoResultLayout.addView(tableLayout);
						TextView tvResolveTime = new TextView(AutoActivity.this);
						tvResolveTime.setText("解析耗时" + result.getResolveTime() + "ms");
						// Colour bands: up to 5000 ms is gray, up to 10000 ms orange, and anything
						// above is red and counted as slow; e.g. 7200 ms is orange but not slow.
						if(result.getResolveTime() <= 5000){
							tvResolveTime.setTextColor(Color.GRAY);
						}else if(result.getResolveTime() <= 10000){
							tvResolveTime.setTextColor(Color.rgb(0xff, 0x99, 0));
						}else{
							countSlow++;
							tvResolveTime.setTextColor(Color.RED);
						}
						videoResultLayout.addView(tvResolveTime);
						
						updateProgressUI();
					}
					
					private View createErrorMessageView(String errorMessage){
						TextView tvErrorMsg = new TextView(AutoActivity.this);
						tvErrorMsg.setText(errorMessage);
						tvErrorMsg.setPadding(10, 10, 10, 10);
						tvErrorMsg.setTextColor(Color.RED);
						return tvErrorMsg;
					}
				};
				// The serial executor runs the tasks one at a time in submission order. Adding to
				// tasks right after this is early enough for the label, because onPostExecute is
				// posted to the main thread and cannot run before onCreate returns.
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, url);
				tasks.add(task);
			}
		}
	}

	/**
	 * Called after each task finishes; every task is already in the list by then, so the total is
	 * the full number of videos checked.
	 */
	final void updateProgressUI() {
		lblProgress.setText("测试: " + countFinished + "/" + tasks.size() + "   错: " + countError + "   空: " + countEmpty + "   慢: " + countSlow);
	}
	
	@Override
	protected void onDestroy() {
		for(AsyncTask<String, Void, LuaResult> task : tasks){
			// cancel(true) interrupts work in progress, and a cancelled task gets no
			// onPostExecute, so no result views are added after destroy.
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
