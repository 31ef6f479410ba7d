/*
 * Refreshes the left menu header each time the sliding menu opens. With no account stored it shows
 * the default avatar and the prompt string, and otherwise it shows the user picture and the
 * display name from UserPrefs.
 */
package cn.sylevan.video.client;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import cn.sylevan.video.client.util.UserPrefs;

class SlidingMenuOpenListener implements SlidingMenu.OnOpenListener {
    SlidingMenuOpenListener(LeftMenuFragment owner, SlidingMenu menu) {
        super();
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void onOpen() {
        // Checked on every open, so the header reflects any account change made while the menu was
        // closed.
        if (!UserPrefs.hasAccount(menu.getContext())) {
            owner.avatarView.setImageResource(R.drawable.ic_default_avatar);
            owner.userNameView.setText(R.string.user_my_prompt);
        } else {
            owner.avatarView.setImageResource(R.drawable.ic_main_pic_user);
            String userName = UserPrefs
                    .getShowName(owner.getActivity());
            owner.userNameView.setText(userName);
        }
    }

    final LeftMenuFragment owner;
    private final SlidingMenu menu;
}
