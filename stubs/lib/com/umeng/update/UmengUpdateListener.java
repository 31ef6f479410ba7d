// Stand-in for the Umeng update check's listener.
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus: 0 an update, 1 none, 2 not checked off Wi-Fi. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
