/*
 * Sends one request on a background thread and reports on the main thread whether the reply's
 * "success" field was true. doInBackground passes the first JSONObject argument to request, and
 * onPostExecute hands the outcome to dispatchResult, which calls onSuccess for true and onFailure
 * otherwise.
 */
package cn.sylevan.video.client.util;

import android.os.AsyncTask;

import cn.sylevan.net.StatusClient;

import org.json.JSONObject;

public abstract class BooleanRequestTask extends AsyncTask<JSONObject, Void, Boolean> {

    private String url;
    private int requestType;

    public BooleanRequestTask(String url, int requestType, int... loadingMsgId) {
        this.url = url;
        this.requestType = requestType;
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dispatchResult(result);
    }

    /**
     * Any exception here is printed and leaves the result false, so such failures reach onFailure.
     * That includes an empty params array, a network error, or a reply without a boolean "success"
     * field.
     */
    protected Boolean request(JSONObject... params) {
        boolean success = false;

        try {
            String result = new StatusClient().sendRequest(url, params[0], requestType);
            success = new JSONObject(result).getBoolean("success");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    protected void dispatchResult(Boolean result) {
        if (result) {
            onSuccess(result);
        } else {
            onFailure(result);
        }
    }

    protected abstract void onSuccess(boolean result);

    protected void onFailure(boolean result) {
        // do nothing
    }
}
