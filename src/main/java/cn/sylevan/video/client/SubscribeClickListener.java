/*
 * Opens SubscribeActivity from the user tab. The intent uses the application context and starts
 * through the fragment, which must be attached, since getActivity() is called on each click.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

class SubscribeClickListener implements View.OnClickListener{
    final UserFragment fragment;

    SubscribeClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity().getApplicationContext(), SubscribeActivity.class);
        fragment.startActivity(intent);
    }
}
