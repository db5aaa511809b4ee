/*
 * Menu screen shown inside an OptionsTabFragment in one of two modes, picked by the is_animated
 * argument. The mode sets the title, the change-tab label and icon, and which own-creations or
 * precast-creations fragment or create activity each button opens. Navigation goes through the
 * parent fragment, which onCreateView looks up and casts, so this fragment must be nested in an
 * OptionsTabFragment before any click.
 */
package club.dalsatro.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.animated.CreateAnimatedDalsatroActivity;
import club.dalsatro.app.activities.normal.CreateNormalDalsatroActivity;
import club.dalsatro.app.fragments.animated.OwnCreationsAnimatedFragment;
import club.dalsatro.app.fragments.animated.PrecastCreationsAnimatedFragment;
import club.dalsatro.app.fragments.base.BaseFragment;
import club.dalsatro.app.fragments.normal.OwnCreationsNormalFragment;
import club.dalsatro.app.fragments.normal.PrecastCreationsNormalFragment;
import club.dalsatro.app.fragments.tabs.OptionsTabFragment;
import club.dalsatro.app.utils.Log;

public class OptionsFragment extends BaseFragment {
    /**
     * Argument key shared by newInstance and processArguments.
     */
    private static final String IS_ANIMATED = "is_animated";

    public static OptionsFragment newInstance(boolean isAnimated) {

        OptionsFragment fragment = new OptionsFragment();

        Bundle args = new Bundle();
        args.putBoolean(IS_ANIMATED, isAnimated);
        fragment.setArguments(args);

        return fragment;
    }

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivChangeTab)
    ImageView ivChangeTab;
    @BindView(R.id.tvChangeTab)
    TextView tvChangeTab;

    private OptionsTabFragment parent;

    /**
     * Stays false when the arguments are missing, so the screen then falls back to the standard
     * mode.
     */
    private boolean isAnimated = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The cast throws if the parent is another fragment type; with no parent, parent stays
        // null and the click handlers cannot navigate.
        parent = (OptionsTabFragment) getParentFragment();

        if (getArguments() != null) {
            processArguments(getArguments());
        } else Log.e("Missing Arguments");

        // The change-tab control names the other mode: in animated mode it shows the first-tab
        // title and standard icon, otherwise the animated label and icon.
        if (isAnimated) {
            tvTitle.setText(R.string.animated_dalsatro);
            tvChangeTab.setText(R.string.first_tab_title);
            ivChangeTab.setImageResource(R.drawable.ic_standard_semojis);
        } else {
            tvTitle.setText(R.string.app_name);
            tvChangeTab.setText(R.string.animated_dalsatro);
            ivChangeTab.setImageResource(R.drawable.ic_animated_semojis);
        }

        return view;
    }

    private void processArguments(Bundle b) {
        isAnimated = b.getBoolean(IS_ANIMATED);
    }

    @OnClick(R.id.bOwnCreations)
    public void clickedOwnCreation() {
        if (isAnimated) {
            parent.navigateTo(OwnCreationsAnimatedFragment.newInstance());
        } else {
            parent.navigateTo(OwnCreationsNormalFragment.newInstance());
        }
    }

    @OnClick(R.id.bPrecastCreations)
    public void clickedPrecastCreations() {
        if (isAnimated) {
            parent.navigateTo(PrecastCreationsAnimatedFragment.newInstance());
        } else {
            parent.navigateTo(PrecastCreationsNormalFragment.newInstance());
        }
    }

    @OnClick(R.id.bCreateNewOne)
    public void clickedCreateNewOne() {
        Intent i = new Intent(getActivity(), isAnimated ? CreateAnimatedDalsatroActivity.class : CreateNormalDalsatroActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.bChangeTab)
    public void clickedChangeTab() {
        // Tab index of the opposite mode: animated switches to 0 and standard to 1, matching the
        // label set in onCreateView.
        parent.changeTab(isAnimated ? 0 : 1);
    }
}
