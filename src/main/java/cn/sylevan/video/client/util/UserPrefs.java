/*
 * Keeps the signed-in account's fields in the private "imove_preference" file and reports whether
 * an account is saved and what its display name is. Having an account means only that the
 * show_name key exists.
 */
package cn.sylevan.video.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

    public static void saveAccount(Context context, String accountNum,
                                   String nickName, String faceUrl,
                                   String showName) {
        SharedPreferences sp = context.getSharedPreferences(
                "imove_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("nick_name", nickName);
        editor.putString("account_num", accountNum);
        editor.putString("face_url", faceUrl);
        // Editor.putString with a null value removes the key, so saving a null showName makes
        // hasAccount report false.
        editor.putString("show_name", showName);
        editor.commit();
    }

    public static boolean hasAccount(Context context) {
        android.content.SharedPreferences sp = context
                .getSharedPreferences("imove_preference",
                        Context.MODE_PRIVATE);
        return sp.contains("show_name");
    }

    /**
     * Returns null when no show_name is stored; otherwise returns the stored value, because
     * contains is checked before the lookup.
     */
    public static String getShowName(Context context) {
        String showName = null;
        android.content.SharedPreferences sp = context
                .getSharedPreferences("imove_preference",
                        Context.MODE_PRIVATE);
        if(sp.contains("show_name")) {
            showName = sp.getString("show_name", "");
        }
        return showName;
    }

}
