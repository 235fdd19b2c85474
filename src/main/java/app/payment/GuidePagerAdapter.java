/*
 * Pager adapter over four fragments created once in the constructor, so each position keeps
 * returning the same instance.
 */
package app.payment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class GuidePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments.add(new PlaceholderFragment());
        this.fragments.add(new DetailFragment());
        this.fragments.add(new LayoutFragment());
        this.fragments.add(new PlaceholderFragment2());
    }

    @Override
    public final Fragment getItem(int position) {
        // A position outside 0 to 3 throws IndexOutOfBoundsException from the list.
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }
}
