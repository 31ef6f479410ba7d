/*
 * Opens SettingsActivity from the user tab. The intent is built on the application context but
 * started through the fragment, so the fragment must be attached to an activity.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final UserFragment fragment;

    SettingsClickListener(UserFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity().getApplicationContext(), SettingsActivity.class);
        fragment.startActivity(intent);
    }
}
