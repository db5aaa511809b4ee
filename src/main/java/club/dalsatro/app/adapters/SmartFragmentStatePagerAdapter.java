/*
 * Extends FragmentStatePagerAdapter to remember which fragment is currently at each page position,
 * so code that holds the adapter can reach a live page fragment by index. An entry is added when
 * the pager instantiates a page and removed when the pager destroys it.
 */
package club.dalsatro.app.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    //Sparse array to keep registered Fragments into the adapter
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    SmartFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment it already holds for this position if there is one, and
        // otherwise creates one through getItem. Recording the result here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before super destroys the fragment, so getRegisteredFragment
        // returns null for any page the pager has released.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for any position that is not currently instantiated.
        return registeredFragments.get(position);
    }
}
