/*
 * Hands an implementation an Android Context together with a ConfigSink to fill.
 */
package com.app.callbacks;

import android.content.Context;

public interface ContextCallback {

    void onAttach(Context context, ConfigSink configSink);
}
