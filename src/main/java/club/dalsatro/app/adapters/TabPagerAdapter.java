/*
 * Supplies the four pages of a tabbed pager and builds the custom view for each tab. The page
 * count is the length of the icon array, so each icon index lines up with the fragment that
 * getItem returns for the same position. getTabView inflates the custom_tab layout and sets the
 * icon. It removes the padding on the first two tabs and loads the second tab's raw resource
 * through Glide.
 */
package club.dalsatro.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import club.dalsatro.app.R;
import club.dalsatro.app.fragments.tabs.FirstTabFragment;
import club.dalsatro.app.fragments.tabs.FourthTabFragment;
import club.dalsatro.app.fragments.tabs.SecondTabFragment;
import club.dalsatro.app.fragments.tabs.ThirdTabFragment;
import club.dalsatro.app.glide.GlideApp;

public class TabPagerAdapter extends SmartFragmentStatePagerAdapter {
    /**
     * Order matters here: index i holds the icon for tab i, and the array's length sets the number
     * of pages.
     */
    private final int[] imageResId = {
            R.drawable.ic_tab_icon_1,
            R.raw.ic_tab_icon_2,
            R.drawable.ic_tab_icon_3,
            R.drawable.ic_tab_icon_4};
    private final Context context;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    public View getTabView(int position) {
        // The layout is inflated without a parent, so the layout parameters on the root of
        // custom_tab are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        ImageButton ibButton = view.findViewById(R.id.ivIcon);
        // The first two tabs lose all padding so their icons fill the button, while tabs 2 and 3
        // keep the layout's padding.
        if (position == 0 || position == 1) {
            ibButton.setPadding(0, 0, 0, 0);
        }

        // the second tab icon is a raw resource, loaded through Glide
        if (position == 1) {
            // Glide loads asynchronously, so this icon may appear after the view has already been
            // returned.
            GlideApp.with(context)
                    .load(imageResId[position])
                    .into(ibButton);
        } else {
            ibButton.setImageResource(imageResId[position]);
        }
        return view;
    }

    @Override
    public Fragment getItem(int position) {
        // Each case must match an index in imageResId. getCount returns 4, so the pager asks only
        // for positions 0 to 3.
        switch (position) {
            case 0:
                return FirstTabFragment.newInstance();
            case 1:
                return SecondTabFragment.newInstance();
            case 2:
                return ThirdTabFragment.newInstance();
            case 3:
                return FourthTabFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return imageResId.length;
    }
}
