/*
 * Supplies the remote screen's pager with its tabs. getCount and getPageTitle read TITLES, and
 * getItem builds a new fragment for each position, so the order of TITLES must match the order of
 * the switch.
 */
package wifi.control.ui.lists;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import wifi.control.ui.fragments.AppsFragment;
import wifi.control.ui.fragments.ChannelsFragment;
import wifi.control.ui.fragments.MediaControlsFragment;
import wifi.control.ui.fragments.OtherControlsFragment;

/**
 * The remote screen's four tabs: media keys, other keys, channels and apps.
 */
public class ActivitySectionsPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Remote", "Keys", "Channels", "Apps"};

    public ActivitySectionsPagerAdapter(FragmentManager fm) {
        // The tabs learn that they are the current one through setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 3, and any position not listed, gives AppsFragment.
        switch (position) {
            case 0:
                return new MediaControlsFragment();
            case 1:
                return new OtherControlsFragment();
            case 2:
                return new ChannelsFragment();
            default:
                return new AppsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 to 3 are valid; any other position throws
        // ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }
}
