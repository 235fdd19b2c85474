package app.payment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The two pages of IndicatorPagerActivity's login pager, in the order added: the guide page, then
 * the permission page, on which the activity hides its indicator.
 */
public final class IndicatorPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public IndicatorPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments.add(new PlaceholderFragment2());
        this.fragments.add(new BlankFragment());
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }
}
