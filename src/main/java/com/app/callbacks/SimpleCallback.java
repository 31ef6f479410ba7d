/*
 * Single-method callback with no arguments and no return value, so it carries no data.
 */
package com.app.callbacks;

public interface SimpleCallback {

    void onReady();
}
