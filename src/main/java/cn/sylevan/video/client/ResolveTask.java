/*
 * Resolves a video page URL in the background for download and offers its qualities. onPreExecute
 * shows a cancellable loading dialog. doInBackground asks LuaManager to resolve the URL, and
 * onPostExecute dismisses the dialog and builds a sorted list of qualities that each have exactly
 * one mp4 or flv segment. Picking an entry hands the result to QualityChoiceListener. A null
 * result or an empty list shows the player_cannot_download toast.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.lua.LuaResult;
import cn.sylevan.lua.VideoOption;
import cn.sylevan.lua.VideoSegment;
import cn.sylevan.video.client.widget.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ResolveTask extends AsyncTask<String, Void, LuaResult> {

    final DetailActivity owner;
    /**
     * This constructor URL is passed on as the title argument of QualityChoiceListener. The URL
     * actually resolved comes from execute's first parameter.
     */
    private final String url;

    ResolveTask(DetailActivity owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    /**
     * progressDialog is set in onPreExecute and dismissed when the result arrives.
     */
    private LoadingDialog progressDialog;

    @Override
    protected LuaResult doInBackground(String... params) {
        return resolveUrl(params);
    }

    @Override
    protected void onPostExecute(LuaResult result) {
        showQualityChoices(result);
    }

    @Override
    protected void onPreExecute() {
        // Cancelling this dialog triggers ResolveCancelListener, which cancels the task.
        progressDialog = LoadingDialog.show(owner, R.string.msg_loading, true);
        progressDialog.setOnCancelListener(new ResolveCancelListener(this));
        super.onPreExecute();
    }

    /**
     * Returns null on any exception. Only params[0] is read, so execute needs at least one
     * argument.
     */
    protected LuaResult resolveUrl(String... params) {
        LuaResult result = null;
        try {
            String url = params[0];
            LuaManager manager = LuaManager.getInstance(owner);
            result = manager.resolve(url, 6);

            // A null or empty result is reported through MobclickAgent but still returned. The UI
            // step then decides what to show.
            if (result == null || result.isEmpty()) {
                String err = "Could not download this video: " + url;
                MobclickAgent.reportError(owner, err);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    protected void showQualityChoices(final LuaResult result) {
        // Any exception from dismissing the dialog is ignored, so the result is still handled.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            //Suppress
        }
        if (result != null) {
            ArrayList<String> qualities = new ArrayList<String>();

            List<VideoOption> options = result.getOptions();
            // The options are sorted in place by the quality-and-format string, which fixes the
            // order of names in the dialog.
            Collections.sort(options, new OptionComparator(this));
            for (int i = 0; i < options.size(); i++) {
                VideoOption option = options.get(i);
                int quality = option.getQuality();

                List<VideoSegment> mp4s = result.getSegments("mp4", quality);
                List<VideoSegment> flvs = result.getSegments("flv", quality);

                // A quality qualifies only if its mp4 list or its flv list has exactly one
                // segment. Counts of zero or several leave it out.
                if (mp4s.size() == 1 || flvs.size() == 1) {
                    String qualityName = LuaManager.getQualityNameByQuality(quality);
                    // Several options can share a quality, for example in mp4 and flv, so the name
                    // is added only once.
                    if (!qualities.contains(qualityName)) {
                        qualities.add(qualityName);
                    }
                }
            }

            if (qualities.isEmpty()) {
                Toast.makeText(owner, R.string.player_cannot_download, Toast.LENGTH_SHORT).show();
                return;
            }

            ArrayAdapter adapter = new ArrayAdapter(owner, android.R.layout.simple_list_item_1, qualities);

            AlertDialog.Builder dialog = new AlertDialog.Builder(owner);
            dialog.setTitle("请选择清晰度");
            // The checked index -1 means nothing is preselected. The list and result are handed
            // over so a click can map its index back to a quality.
            dialog.setSingleChoiceItems(adapter, -1, new QualityChoiceListener(this, qualities, result, url));
            dialog.setCancelable(true);
            dialog.show();
        } else {
            Toast.makeText(owner, R.string.player_cannot_download, Toast.LENGTH_SHORT).show();
        }
    }
}
