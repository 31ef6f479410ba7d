/*
 * Click listener that only closes the popup it was given; the share panel's dismiss button uses
 * it.
 */
package cn.sylevan.video.client.util;

import android.view.View;
import android.widget.PopupWindow;

class DismissClickListener implements View.OnClickListener {
    private final PopupWindow window;

    DismissClickListener(PopupWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();
    }
}
