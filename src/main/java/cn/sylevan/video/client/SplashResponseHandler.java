/*
 * Handles the splash list response: while the fragment is attached and the body is not null, it
 * saves the raw JSON in default shared preferences, parses each entry's image URL and start time,
 * and asks the fragment to download every parsed image.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.sylevan.video.client.domain.ImSplashItem;
import cn.sylevan.video.client.util.HttpJsonTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SplashResponseHandler extends HttpJsonTask {
    final RecommendFragment fragment;

    SplashResponseHandler(RecommendFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        if (this.fragment.getActivity() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity());
            if (json != null) {
                // The raw text is stored before parsing, so it is kept even if the entries below
                // fail to parse; commit writes synchronously.
                prefs.edit().putString("splashJSON", json.toString()).commit();
                List<ImSplashItem> splashes = new ArrayList<ImSplashItem>();
                // A parse error stops at the bad entry but keeps the earlier ones: if the third
                // lacks start-time, the first two are still downloaded.
                try {
                    JSONArray splashArray = json.getJSONArray("splashes");
                    if (splashArray != null) {
                        int len = splashArray.length();
                        for (int i = 0; i < len; ++i) {
                            ImSplashItem item = new ImSplashItem();
                            JSONObject itemJson = splashArray.getJSONObject(i);
                            item.setImageUrl(itemJson.getString("image"));
                            item.setStartTime(itemJson.getLong("start-time"));
                            splashes.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (ImSplashItem item : splashes) {
                    // Images already on disk are skipped by the download task.
                    this.fragment.downloadSplash(item.getImageUrl());
                }
            }
        }
    }
}
