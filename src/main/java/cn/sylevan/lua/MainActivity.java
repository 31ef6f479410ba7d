/*
 * Runs a manual test screen for Lua-based video address resolution. On start it checks for Lua
 * script updates and downloads a JSON list of sites and videos into Data.sites, keeping both test
 * buttons disabled until the list has been parsed. The user then picks a site and a video, and the
 * page URL is resolved on a background thread with a format bitmask built from the checkboxes.
 * After a result passes validation, each button in a format-by-quality grid is enabled only when
 * the result has segments for that pair, and tapping one opens VideoActivity. The fields site,
 * video, luaResult, formatParam and resolveStartTime are written during this pick-and-resolve flow
 * and read by the grid buttons and the result display.
 */
package cn.sylevan.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	TextView lblVideoInfo;
	TextView lblTime;
	Button btnTest;
	Button btnAutoTest;
	TextView lblUpdate;
    CheckBox chkMp4;
    CheckBox chkFlv;
    CheckBox chkM3u8;
    private TextView lblLuaVersion;

    /**
     * Rows are indexed by FORMATS and columns by quality. The fill loop creates QUALITIES.length
     * buttons per row but labels them from QUALITY_NAMES, so QUALITY_NAMES needs at least that
     * many entries.
     */
    Button[][] buttons = new Button[LuaManager.FORMATS.length][LuaManager.QUALITY_NAMES.length];
    /**
     * One gray status label per format, placed at the end of its row; after a resolve it shows
     * whether that format was requested.
     */
    TextView[] labels = new TextView[LuaManager.FORMATS.length];
    
	Video video;
	Site site;
	ProgressDialog progressDialog;
	LuaManager luaManager;
	LuaResult luaResult;
	/**
	 * Bitwise OR of the FORMATS_BITS entries for the checked boxes. For example, mp4 and m3u8
	 * checked gives FORMATS_BITS[0] | FORMATS_BITS[2]; the same value later drives the per-format
	 * labels.
	 */
	int formatParam;
	/**
	 * Milliseconds taken just before resolve starts; zeroed when a new video is picked.
	 */
	long resolveStartTime;
	
	private TableLayout table;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		btnTest = (Button) findViewById(R.id.btnTest);
		btnAutoTest = (Button) findViewById(R.id.btnAutoTest);
        lblVideoInfo = (TextView) findViewById(R.id.lblVideoInfo);
        lblTime = (TextView) findViewById(R.id.lblTime);
        lblUpdate = (TextView) findViewById(R.id.lblUpdate);
        lblLuaVersion = (TextView) findViewById(R.id.lblLuaVersion);
        chkMp4 = (CheckBox) findViewById(R.id.chkMp4);
        chkFlv = (CheckBox) findViewById(R.id.chkFlv);
        chkM3u8 = (CheckBox) findViewById(R.id.chkM3u8);
        table = (TableLayout) findViewById(R.id.table);
        
		btnTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				promptForVideo();
			}
		});
		
		btnAutoTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle(R.string.app_name);
				builder.setMessage("将自动测试全部视频网站的视频，且每个视频都解析所有格式？");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
				        Intent intent = new Intent(MainActivity.this, AutoActivity.class);
				        startActivity(intent);
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
				
			}
		});
		
        lblLuaVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("本地Lua脚本版本");

				StringBuilder sb = new StringBuilder();
	            // Each entry must have "file" and "version" strings. A JSONException ends the loop
	            // early, but the lines collected so far are still shown.
	            JSONArray ja = luaManager.getLocalVerionInfo();
	            try {
	            	for (int i=0; i<ja.length(); i++) {
	            		JSONObject jo = ja.getJSONObject(i);
	            		sb.append(jo.getString("file") + ": " + jo.getString("version") + "\n");
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				builder.setMessage(sb.toString());
				
				builder.setPositiveButton("检查更新", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// 检查更新
						AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>(){
							@Override
							protected void onPreExecute() {
								// Reuses the activity-wide progress dialog created in onCreate.
								progressDialog.setMessage("正在检查Lua脚本更新...");
								progressDialog.show();
							}

							@Override
							protected void onPostExecute(Integer result) {
								if (progressDialog!=null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// A null count means doInBackground hit an HTTP or IO error; that
								// case gets the same toast as zero updates.
								if (result!=null && result>0) {
									Toast.makeText(MainActivity.this, "更新了" + result + "个Lua脚本", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MainActivity.this, "没有需要更新的Lua脚本", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							protected Integer doInBackground(Void... params) {
								try {
									DefaultHttpClient hc = new DefaultHttpClient();
									return luaManager.checkUpdates(hc);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								return null;
							}
						};
						task.execute();

					}});
				builder.setNegativeButton("关闭", null);
				builder.show();
			}
		});

        // A single dialog shared by the update check, the video list fetch and resolving; the back
        // button can dismiss it, but touching outside cannot.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true); 
		
        // Each row holds the format name, one disabled button per quality, then the status label.
        for (int i=0; i<LuaManager.FORMATS.length; i++) {
        	TableRow row = new TableRow(this);
        	TextView label = new TextView(this);
        	label.setText(LuaManager.FORMATS[i]);
        	row.addView(label);
        	
        	for (int j=0; j<LuaManager.QUALITIES.length; j++) {
        		// Copied into finals so each click listener captures its own cell indices.
        		final int formatIndex = i;
        		final int qualityIndex = j;
        		
        		buttons[i][j] = new Button(this);
        		buttons[i][j].setText(LuaManager.QUALITY_NAMES[j]);
        		buttons[i][j].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, VideoActivity.class);
				        // The grid buttons are enabled only after a validated resolve, so
				        // luaResult, site and video are set whenever this runs.
				        intent.putExtra("lua-result", luaResult.toString());
				        intent.putExtra("format-index", formatIndex);
				        intent.putExtra("quality-index", qualityIndex);
				        intent.putExtra("site", site.getName());
				        intent.putExtra("video", video.getName());
				        intent.putExtra("page-url", video.getUrl());
				        startActivity(intent);
					}
				});
        		// Stays disabled until a resolve's onPostExecute finds segments for this format
        		// and quality.
        		buttons[i][j].setEnabled(false);
        		row.addView(buttons[i][j]);
        		
			}
        	
        	labels[i] = new TextView(this);
        	labels[i].setTextColor(Color.GRAY);
        	row.addView(labels[i]);
        	table.addView(row);
        }

		// Must come before the tasks below, because the startup update check calls luaManager.
		luaManager = LuaManager.getInstance(this);
        luaManager.init();

        // 检查Lua脚本更新
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>(){
			@Override
			protected void onPreExecute() {
				lblUpdate.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Integer result) {
				lblUpdate.setVisibility(View.GONE);
				// doInBackground returns -1 on error, so failures and zero updates both skip the
				// toast.
				if (result>0) {
					Toast.makeText(MainActivity.this, "更新了" + result + "个Lua脚本", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					DefaultHttpClient hc = new DefaultHttpClient();
					return luaManager.checkUpdates(hc);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -1;
			}
		};
		// Runs on the thread pool so the update check does not queue ahead of the video list fetch
		// below.
		Util.executeParallel(task);
		
		// 获取视频列表
        AsyncTask<Void, Void, String> videoListTask = new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				// The list is rebuilt from scratch. If the fetch or the parse fails, both buttons
				// stay disabled, so promptForVideo is never reached with an unloaded list.
				Data.sites.clear();
				
				btnTest.setEnabled(false);
				btnAutoTest.setEnabled(false);
				
				progressDialog.setMessage("正在获取视频列表...");
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				if (progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result==null) {
					Toast.makeText(MainActivity.this, "无法获取视频列表", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Expected shape: an array of {name, videos: [{name, url}]}. A parse error
						// keeps the sites added so far but leaves the buttons disabled.
						JSONArray ja = new JSONArray(result);
						for (int i=0; i<ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Site site = new Site(jo.getString("name"));
							Data.sites.add(site);
							
							JSONArray vas = jo.getJSONArray("videos");
							for (int j=0; j<vas.length(); j++) {
								JSONObject vao = vas.getJSONObject(j);
								Video video = new Video(vao.getString("name"), vao.getString("url"));
								site.addVideo(video);
							}
						}
						
						btnTest.setEnabled(true);
						btnAutoTest.setEnabled(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// Only a 200 response returns its body, decoded as UTF-8; any other status or
				// exception makes this return null.
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet("http://lua.example/videos.json");
				try {
					HttpResponse response = httpclient.execute(httpget);
					int statusCode = response.getStatusLine().getStatusCode();
					if (HttpStatus.SC_OK == statusCode) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						return result;
					} else {
						// The body of a non-200 response is read and ignored, and the method then
						// falls through to return null.
						EntityUtils.toString(response.getEntity());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		Util.executeParallel(videoListTask);
	}
	
	final void promptForVideo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择视频网站");
        
        // Dialog items follow the order of Data.sites, so a chosen index maps straight back into
        // that list.
        String[] sites = new String[Data.sites.size()];
        for (int i=0; i<sites.length; i++) {
        	sites[i] = Data.sites.get(i).getName();
        }
        builder.setItems(sites, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The site is stored as soon as it is chosen, even if the video dialog is then
				// dismissed without a choice.
				site = Data.sites.get(which);
		        final List<Video> videos = site.getVideos();

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		        builder.setTitle(site.getName());
		        
		        String[] videoArray = new String[videos.size()];
		        for (int i=0; i<videoArray.length; i++) {
		        	videoArray[i] = videos.get(i).getName();
		        }
				builder.setItems(videoArray, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						video = videos.get(which);
						if (video.getUrl().startsWith("paste://")) {
							ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
							if (cm.getPrimaryClip()==null || cm.getPrimaryClip().getItemCount()<=0) {
							    Toast.makeText(MainActivity.this, "请先将要解析的视频地址复制到剪贴板", Toast.LENGTH_SHORT).show();
							    return;
							}
							
							String url = cm.getPrimaryClip().getItemAt(0).coerceToText(MainActivity.this).toString();
							
							if(!url.startsWith("http://")) {
							    Toast.makeText(MainActivity.this, "请先将要解析的视频地址复制到剪贴板", Toast.LENGTH_SHORT).show();
							    return;
							}
							
							// Replaces the chosen entry with a new Video that keeps the list name
							// and uses the clipboard URL.
							video = new Video(video.getName(), url);
						}
						// Clears the previous result, labels and grid before resolving, so nothing
						// stale stays clickable while the new request runs or if it fails.
						resolveStartTime = 0;
						luaResult = null;
				        lblVideoInfo.setText("");
				        lblTime.setText("");
				        for (int i=0; i<LuaManager.FORMATS.length; i++) {
				        	labels[i].setText("");
				        }
					        
				        for (int i=0; i<LuaManager.FORMATS.length; i++) {
				        	for (int j=0; j<LuaManager.QUALITIES.length; j++) {
				        		buttons[i][j].setEnabled(false);
				        	}
				        }
				        
				        AsyncTask<String, Void, LuaResult> task = new AsyncTask<String, Void, LuaResult>(){
							@Override
							protected void onPreExecute() {
								progressDialog.setMessage("正在解析视频地址...");
								progressDialog.show();
							}

							@Override
							protected void onCancelled() {
							}

							@Override
							protected LuaResult doInBackground(String... params) {
								String pageUrl = params[0];
								LuaResult result = null;
								// The bitmask is rebuilt from the checkboxes on every resolve;
								// with no boxes checked it stays 0.
								formatParam = 0;
								if (chkMp4.isChecked()) {
									formatParam |= LuaManager.FORMATS_BITS[0];
								}
								if (chkFlv.isChecked()) {
									formatParam |= LuaManager.FORMATS_BITS[1];
								}
								if (chkM3u8.isChecked()) {
									formatParam |= LuaManager.FORMATS_BITS[2];
								}
								// Taken right before resolve, so the elapsed time shown later also
								// covers validation and the wait for the UI thread.
								resolveStartTime = System.currentTimeMillis();
								LuaResult lr = luaManager.resolve(pageUrl, formatParam);
								
								// 验证格式
								if (lr != null) {
									try {
										lr.validate();
									} catch (JSONException e) {
										Log.e("imove", e.getMessage());
										return result;
									}
									// luaResult is assigned only after validation passes; on a
									// null result or a validation failure it stays null from the
									// reset above.
									luaResult = lr;
							    	result = lr;
								}
								return result;
							}

							@Override
							protected void onPostExecute(LuaResult lr) {
								if (progressDialog!=null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// Null covers both a failed resolve and a failed validation. On
								// success the elapsed time is now minus resolveStartTime; for
								// example, a start at 1000 and display at 1350 shows 350ms.
								if (lr==null) {
						        	Toast.makeText(MainActivity.this, "解析过程中发生错误或结果格式不正确", Toast.LENGTH_SHORT).show();
								} else {
									// 显示时间
									lblTime.setText("解析耗时" + (System.currentTimeMillis()-resolveStartTime) + "ms");

									// 显示视频信息
									lblVideoInfo.setText(site.getName() + "/" + video.getName() + "/" + video.getUrl());
									
									for (int i=0; i<LuaManager.FORMATS.length; i++) {
										// A nonzero AND with the format's bit means that format
										// was requested.
										if ((formatParam & LuaManager.FORMATS_BITS[i])>0) {
											labels[i].setText("已请求");
										} else {
											labels[i].setText("未请求");
										}
									}

									for (int i=0; i<LuaManager.FORMATS.length; i++) {
							        	for (int j=0; j<LuaManager.QUALITIES.length; j++) {
							        		// Each button's enabled state follows whether this
							        		// format and quality pair has any segments; the list
							        		// returned is used directly with isEmpty.
							        		List<VideoSegment> segments = lr.getSegments(LuaManager.FORMATS[i], LuaManager.QUALITIES[j]);
							        		buttons[i][j].setEnabled(!segments.isEmpty());
							        	}
									}
								}
							}
				        };
				        // Uses plain execute, not Util.executeParallel.
				        task.execute(video.getUrl());
					}
				});
				builder.show();
			}
        });
        builder.show();
	}

}
