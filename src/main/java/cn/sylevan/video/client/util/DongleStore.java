/*
 * Keeps one ImDongle in the shared preferences file "PREF_CROSS_PROCESS" as a JSON string under
 * the key "dongle". saveDongle writes the dongle's id and ip, and loadDongle reads them back. Both
 * methods open the file in multi-process mode, so another process of the app reads the same value.
 */
package cn.sylevan.video.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sylevan.video.client.domain.ImDongle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据保存于文件中
 *
 */
public class DongleStore {
    /**
     * 从文件XML读取
     */
    public static ImDongle loadDongle(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
        // Returns null when nothing was saved, or when the stored text is not a JSON object with
        // both "id" and "ip" values.
        if (pref.contains("dongle")) {
            try {
                JSONObject json = new JSONObject(pref.getString("dongle", null));
                return new ImDongle(json.getString("id"), json.getString("ip"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 向SharedPreferences存入"dongle"
     */
    public static void saveDongle(Context ctx, ImDongle dongle) {
        try {
            SharedPreferences pref = ctx.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = pref.edit();

            JSONObject json = new JSONObject();
            json.put("id", dongle.getId());
            json.put("ip", dongle.getIp());

            editor.putString("dongle", json.toString());
            // commit writes before returning, so a loadDongle call right after this sees the new
            // value.
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
