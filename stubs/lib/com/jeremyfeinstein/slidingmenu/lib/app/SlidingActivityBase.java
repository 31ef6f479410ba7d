// Stand-in for the SlidingMenu library's interface of activities that host a sliding menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

	void setBehindContentView(int layoutResID);

	SlidingMenu getSlidingMenu();

	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
