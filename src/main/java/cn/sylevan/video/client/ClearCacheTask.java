/*
 * Deletes cached image files and the app's cache files off the main thread while a loading dialog
 * is shown. The dialog is stored in SettingsActivity.clearCacheDialog, so the pre-execute,
 * completion and cancellation steps all work on the same dialog. Completion and cancellation each
 * dismiss it and show a toast. The activity is reached through the chain of owning listeners.
 */
package cn.sylevan.video.client;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import cn.sylevan.video.client.widget.LoadingDialog;

class ClearCacheTask extends AsyncTask<Void, Void, Void> {
    ClearCacheTask(ClearCacheConfirmListener owner) {
        super();
        this.owner = owner;
        // The dialog text is read up front, and onPreExecute shows no dialog if it is null.
        message = this.owner.owner.activity.getString(R.string.download_delete_msg);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return clearCache(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onCacheCleared(result);
    }

    protected void onCacheCleared(Void result) {
        super.onPostExecute(result);
        // Acts only if the dialog is still showing, and the field is cleared afterwards so a later
        // run starts with no dialog recorded.
        if (owner.owner.activity.clearCacheDialog != null
        && owner.owner.activity.clearCacheDialog.isShowing()) {
            try {
                owner.owner.activity.clearCacheDialog.dismiss();
                Toast.makeText(owner.owner.activity, "缓存已清除", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {}
            owner.owner.activity.clearCacheDialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No dialog is shown if the activity is finishing, so clearCacheDialog stays null and the
        // post-execute step skips dismissal.
        if (message != null && !owner.owner.activity.isFinishing()) {
            owner.owner.activity.clearCacheDialog = LoadingDialog.show(
                    owner.owner.activity, message, true);
        }
    }

    protected Void clearCache(Void... params) {
        // First pass: only the entries directly inside the image-cache folder under the image
        // library's cache directory are deleted, and the folder itself is kept. File.delete does
        // not remove a subdirectory that still has content.
        File imageCacheDir = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(owner.owner.activity), "image-cache");
        if (imageCacheDir != null && imageCacheDir.exists()
        && imageCacheDir.isDirectory()) {
            File[] files = imageCacheDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }

        // Second pass: the direct children of the app's internal cache directory are removed, then
        // the directory itself, which File.delete removes only if it is empty by then.
        File cacheDir = owner.owner.activity.getCacheDir();
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles();
            for (File file : files) {
                file.delete();
            }
            cacheDir.delete();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Unlike completion, cancellation dismisses without checking isShowing and leaves the
        // field set.
        if (owner.owner.activity.clearCacheDialog != null) {
            try {
                owner.owner.activity.clearCacheDialog.dismiss();
                Toast.makeText(owner.owner.activity, "取消操作", Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {}
        }
    }

    private String message;
    private final ClearCacheConfirmListener owner;
}
