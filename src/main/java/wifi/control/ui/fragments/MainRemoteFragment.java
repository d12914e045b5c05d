/*
 * Hosts a tabbed remote screen made of a toolbar, a ViewPager filled by an adapter from the host
 * RemoteActivity, and a TabLayout whose icons are tinted as tabs change. The nested
 * RemoteTabFragment is the base for each tab page. It runs a fixed setup order in onCreateView,
 * wires held-down repeat behaviour, stays registered with the activity as a remote event listener
 * from attach to destroy, and reports itself as the current tab when visible. Tab pages send work
 * to the device only through offer, which hands a RemoteCommandExecutor to the activity. The host
 * must be a RemoteActivity, because every call to it is cast.
 */
package wifi.control.ui.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cynolio.wifi.TrackInfo;

import wifi.control.R;
import wifi.control.activity.BaseActivity;
import wifi.control.activity.RemoteActivity;
import wifi.control.events.RemoteCommandExecutor;
import wifi.control.events.RemoteEventListener;
import wifi.control.events.RepeatListener;
import wifi.control.ui.lists.ActivitySectionsPagerAdapter;

public class MainRemoteFragment extends Fragment {

    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_main_remote, container, false);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The child fragment manager is passed because the tab pages are nested inside this
        // fragment.
        ActivitySectionsPagerAdapter pagerAdapter = ((RemoteActivity) getActivity()).getSectionsPagerAdapter(getChildFragmentManager());
        mViewPager = layout.findViewById(R.id.content_main_pager);
        mViewPager.setAdapter(pagerAdapter);

        setupTabs(layout);
        return layout;
    }

    private void setupTabs(View layout) {
        TabLayout tabLayout = layout.findViewById(R.id.tabs);
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so icons can only be set
        // after this call.
        tabLayout.setupWithViewPager(mViewPager);
        ((RemoteActivity) getActivity()).setupTabsIcons(layout, tabLayout);
        // Restores the tab the activity reports as active. The listener below is added afterwards,
        // so it is not told of this selection.
        mViewPager.setCurrentItem(((RemoteActivity) getActivity()).getActiveTabIndex());
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The superclass call moves the pager to the tapped tab. Dropping it would leave
                // the tab and the page out of step.
                super.onTabSelected(tab);
                int selectedColor = ContextCompat.getColor(getActivity(), R.color.tabSelectedIconColor);

                Drawable drawable = tab.getIcon();
                if (drawable != null) {
                    // SRC_IN keeps the icon's shape and replaces its colour. Tabs without an icon
                    // are skipped.
                    drawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                int unselectedColor = ContextCompat.getColor(getActivity(), R.color.tabUnselectedIconColor);

                Drawable drawable = tab.getIcon();
                if (drawable != null) {
                    // Uses the same tint as onTabSelected but with the unselected colour, so only
                    // the selected tab shows the selected colour.
                    drawable.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                }
            }
        });
    }

    /**
     * Base class for each pager page. Subclasses supply the view in onTabSetup and may hook
     * onTabPrepare, onTabStop, onSizeChanged, onControlClick and the action methods, whose
     * defaults do nothing or return false.
     */
    public static abstract class RemoteTabFragment extends Fragment implements RemoteEventListener, SearchView.OnQueryTextListener {

        protected boolean viewCreated = false;

        public abstract View onTabSetup(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

        protected void onTabPrepare(BaseActivity activity) {
        }

        protected void onTabStop(BaseActivity activity) {
        }

        protected void onSizeChanged(View layout, int width, int height) {
        }

        protected void setupLayoutObserverForView(final View view) {
            final ViewTreeObserver vto = view.getViewTreeObserver();
            // Adding a listener to a dead observer would throw, so in that case onSizeChanged is
            // not called for this view.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so it fires once per registration,
                        // and the layout pass caused by resizing in onSizeChanged does not loop
                        // back here. The observer is fetched again because the captured one may no
                        // longer be alive.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        onSizeChanged(view, view.getWidth(), view.getHeight());
                    }
                });
            }
        }


        @Override
        public void onStop() {
            // The subclass hook runs before the superclass stop.
            onTabStop((BaseActivity) getActivity());
            super.onStop();
        }

        protected final void resizeView(View view, int width, int height) {
            try {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                params.height = height;
                view.setLayoutParams(params);
                view.invalidate();
            } catch (Exception e) {
                // Failures, such as a view that has no layout params yet, are printed and the
                // resize is skipped.
                e.printStackTrace();
            }
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView do its default handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        protected final void offer(RemoteCommandExecutor executor) {
            // When the fragment is detached there is no activity, so the command is dropped.
            if (getActivity() != null) {
                ((RemoteActivity) getActivity()).executeRemoteCommand(executor);
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // onTabSetup must return a ViewGroup, or this cast fails.
            ViewGroup view = (ViewGroup) onTabSetup(inflater, container, savedInstanceState);
            viewCreated = true;

            onTabPrepare((BaseActivity) getActivity());

            // Runs last, on the finished view tree, so every repeatable view in it is reached.
            setupTouchListener(view);

            return view;
        }

        // Clickable views tagged "repeatable" resend their command while held down
        private void setupTouchListener(ViewGroup viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                String tag = "";
                if (view.getTag() != null && view.getTag() instanceof String) {
                    tag = (String) view.getTag();
                }
                // The children of a matching view are not visited, so they get no repeat listener
                // from here.
                if (view.isClickable() && tag.equals("repeatable")) {
                    view.setOnTouchListener(new RepeatListener(200, 100, (RemoteActivity) getActivity()));
                } else if (view instanceof ViewGroup) {
                    setupTouchListener((ViewGroup) view);
                }
            }
        }

        @Override
        public void onRemoteSwitch() {

        }

        @Override
        public void onChannelUpdate(TrackInfo trackInfo) {

        }

        public boolean handlesAction(int widgetId) {
            return false;
        }

        public boolean handleAction(MenuItem item) {
            return false;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // A tab that becomes visible reports itself to the activity as the current tab. Hidden
            // tabs do nothing.
            if (isVisibleToUser && getActivity() != null) {
                ((RemoteActivity) getActivity()).setCurrentTab(this);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Registers for remote events. onDestroy removes the same listener.
            if (getActivity() != null) {
                ((RemoteActivity) getActivity()).addRemoteEventListener(this);
                // Covers a tab that is already visible when it attaches, since setUserVisibleHint
                // may have run earlier while there was no activity.
                if (getUserVisibleHint()) {
                    ((RemoteActivity) getActivity()).setCurrentTab(this);
                }
            }
        }

        @Override
        public void onDestroy() {
            if (getActivity() != null) {
                ((RemoteActivity) getActivity()).removeRemoteEventListener(this);
            }
            super.onDestroy();
        }

        public void onControlClick(View view) {

        }
    }
}
