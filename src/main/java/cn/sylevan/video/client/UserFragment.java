/*
 * User screen with an avatar, title-bar actions and a two-page pager of history and favorites.
 * onActivityCreated fills the shared title bar, wires the tab strip, creates both child fragments
 * and posts the pager setup. setupPager then binds the adapter, tab titles and pager references.
 * Tab listeners, the pager listener and the edit action all share selectedTab and the two
 * child-fragment fields. onResume reloads both lists and refreshes the login state behind the
 * avatar. The adapter replaces the child fields with the fragments the pager actually hosts.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylevan.video.client.util.UserPrefs;
import cn.sylevan.video.client.widget.CViewPager;
import cn.sylevan.video.client.widget.ImoveTitleBar;

/**
 * Listeners in this package read and write its package-private fields directly, so field names and
 * meanings are shared with them.
 */
public class UserFragment extends Fragment {
    HistoryFragment historyFragment;
    FavoriteFragment favoriteFragment;
    ImoveTitleBar titleBar;
    ImageView avatarView;
    private boolean loggedIn;
    private UserPagerAdapter pagerAdapter;
    CViewPager viewPager;
    LinearLayout tabStrip;
    /**
     * Index into both tabStrip children and pager pages; starts on history.
     */
    int selectedTab = 0;
    /**
     * Drawn under the selected tab's text; its bounds are set once in setupTabs.
     */
    Drawable indicator;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar = (ImoveTitleBar) getActivity().findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.user_title);
        titleBar.setLeftButtonMode(ImoveTitleBar.MODE_MENU);
        // The title bar belongs to the activity, so actions left by another screen are cleared
        // before these three are added.
        titleBar.removeAllActions();
        titleBar.addAction(new ImoveTitleBar.TitleBarAction(R.drawable.ic_user_settings,
                new SettingsClickListener(this)));
        titleBar.addAction(new ImoveTitleBar.TitleBarAction(R.drawable.ic_action_subscribe,
                new SubscribeClickListener(this)));
        titleBar.addAction(new ImoveTitleBar.TitleBarAction(R.drawable.ic_edit,
                new EditClickListener(this)));

        setupTabs();

        // New instances each time; onResume depends on these fields being set here first.
        historyFragment = new HistoryFragment();
        favoriteFragment = new FavoriteFragment();

        // Runs after setupTabs because it writes titles into tabStrip children, and after both
        // child fragments exist because the adapter returns them. Posted: the pages go into the
        // activity's fragment manager, which can't run them inside the transaction showing this.
        getView().post(new Runnable() {
            @Override
            public void run() {
                setupPager();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means layout params declared on the XML root are ignored.
        View view = inflater.inflate(R.layout.fragment_user, null);
        avatarView = (ImageView) view.findViewById(R.id.imgAvatar);
        // Without an account the avatar opens the login screen.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loggedIn)
                    startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        return view;
    }

    /**
     * Picks the user picture when an account exists, otherwise the default avatar.
     */
    private void updateAvatar() {
        if (loggedIn) {
            avatarView.setImageResource(R.drawable.ic_main_pic_user);
        } else {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        historyFragment.reloadHistory();
        favoriteFragment.refreshFavorites();
        // Re-read on each resume, so returning from LoginActivity updates the avatar and the click
        // behavior.
        loggedIn = UserPrefs.hasAccount(getActivity());
        updateAvatar();
    }

    private void setupPager() {
        pagerAdapter = new UserPagerAdapter(getFragmentManager());
        viewPager = (CViewPager) getActivity().findViewById(R.id.pager);
        // A limit of 2 keeps both pages alive, so switching tabs never destroys one.
        viewPager.setOffscreenPageLimit(2); // we have two tabs.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

        // Assumes tabStrip has at least getCount() children, each a TextView.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setText(pagerAdapter.getPageTitle(i));
        }

        historyFragment.setViewPager(viewPager);
        favoriteFragment.setPager(viewPager);
    }

    private void setupTabs() {
        indicator = getResources().getDrawable(R.drawable.strip_02);
        // setCompoundDrawables draws with the drawable's own bounds, so without this the indicator
        // would have zero size.
        indicator.setBounds(0, 0, indicator.getMinimumWidth(), indicator.getMinimumHeight());

        tabStrip = (LinearLayout) getActivity().findViewById(R.id.layoutHistoryFavorite);

        // The child index doubles as the pager position, so strip order must match the adapter's
        // pages.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnClickListener(new TabClickListener(this, i));
        }
    }

    /**
     * True while either page is editing or selecting; TabClickListener then ignores tab clicks.
     */
    final boolean isEditMode() {
        return historyFragment.isInEditMode() || favoriteFragment.isSelecting();
    }

    public class UserPagerAdapter extends FragmentStatePagerAdapter {
        public UserPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the fields as they are at the time of the call; positions other than 0 and 1
            // get null.
            switch (i) {
                case 0:
                    return historyFragment;
                case 1:
                    return favoriteFragment;
                default:
                    return null;
            }
        }

        /**
         * The fields follow the pages the pager shows: after a recreation these are the ones the
         * adapter restored, not the ones onActivityCreated made.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Any position other than 0 is cast to FavoriteFragment; getCount limits positions to
            // 0 and 1.
            if (position == 0) {
                historyFragment = (HistoryFragment) fragment;
                historyFragment.setViewPager(viewPager);
            } else {
                favoriteFragment = (FavoriteFragment) fragment;
                favoriteFragment.setPager(viewPager);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages; the tab loop and the setupPager title loop both depend on this
            // count.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.user_tab_history);
                case 1:
                    return getString(R.string.user_tab_favorite);
                default:
                    return null;
            }
        }
    }
}
