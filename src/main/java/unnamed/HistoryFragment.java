/*
 * Shows a history screen as a three-page pager with a custom tab strip. onViewCreated asks the
 * presenter which of the city, intercity and delivery types are enabled and then calls setupTabs.
 * setupTabs builds the pager adapter and adds one tab for each enabled type. The pager always has
 * three pages, but tabs exist only for the enabled types, so each tab click selects a fixed page
 * index rather than its own tab position. Views are looked up through findViewCached, and its map
 * is cleared in onDestroyView.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HistoryFragment extends AppFragment<BookingPresenter> {

    /**
     * These flags are set from the presenter in onViewCreated before setupTabs reads them; they
     * decide which tabs exist and which page opens first.
     */
    public boolean hasIntercityTab;
    public boolean hasDeliveryTab;
    public boolean hasCityTab;
    /**
     * Lazily created map from view id to View; it stays null until the first lookup.
     */
    public HashMap viewCache;
    /**
     * Fixed in the constructor and returned by getLayoutResId.
     */
    public final int layoutId;

    @Inject
    public HistoryFragment() {

        this.layoutId = com.mivitra.applecabs.driver.R.layout.history_frag;

    }

    @Override
    public int getLayoutResId() {
        return layoutId;
    }

    /**
     * Requires the fragment's view to exist: before that, findViewCached returns null and the
     * checkNotNull calls throw.
     */
    public final void setupTabs() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(childFragmentManager);

        ViewPager pager = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        Intrinsics.checkNotNull(pager);
        // A limit of 3 covers every page of the three-page adapter, so pages stay loaded when tabs
        // switch.
        pager.setOffscreenPageLimit(3);
        ViewPager pager2 = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        Intrinsics.checkNotNull(pager2);
        pager2.setAdapter(tabPagerAdapter);
        com.mivitra.lib.ui.ViewPager pager3 = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        Intrinsics.checkNotNull(pager3);
        // Swiping is turned off, so pages change only through tab clicks or the initial selection
        // below.
        pager3.setAllowSwipe(false);

        if (hasCityTab) {
            TabLayout.Tab newTabCity = ((TabLayout) findViewCached(R.id.tabLayout)).newTab().setText(getString(com.mivitra.applecabs.driver.R.string.book_city));
            Intrinsics.checkNotNullExpressionValue(newTabCity, "tabLayout.newTab().setTe\u2026ring(R.string.book_city))");
            // Inflated with the tab layout as parent for layout params but not attached;
            // setCustomView attaches it to the tab.
            View view = getLayoutInflater().inflate(com.mivitra.applecabs.driver.R.layout.tab_menu_type_item, (TabLayout) findViewCached(R.id.tabLayout), false);
            Intrinsics.checkNotNullExpressionValue(view, "view");

            // Selects the city tab and shows the first page.
            final class CityTabListener extends Lambda implements Function1 {
                public final TabLayout.Tab tab;

                public CityTabListener(TabLayout.Tab tab) {
                    super(1);
                    this.tab = tab;
                }

                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    tab.select();
                    ViewPager pager = (com.mivitra.lib.ui.ViewPager) HistoryFragment.this.findViewCached(R.id.pager);
                    Intrinsics.checkNotNullExpressionValue(pager, "pager");
                    // Page 0 is built as ReceiptFragment by the adapter.
                    pager.setCurrentItem(0);
                }
            }
            UiUtils.setClickListener(view, new CityTabListener(newTabCity));
            newTabCity.setCustomView(view);
            ((TabLayout) findViewCached(R.id.tabLayout)).addTab(newTabCity);
        }

        if (hasDeliveryTab) {
            TabLayout.Tab newTabDelivery = ((TabLayout) findViewCached(R.id.tabLayout)).newTab().setText(getString(com.mivitra.applecabs.driver.R.string.book_delivery));
            Intrinsics.checkNotNullExpressionValue(newTabDelivery, "tabLayout.newTab().setTe\u2026(R.string.book_delivery))");

            View view = getLayoutInflater().inflate(com.mivitra.applecabs.driver.R.layout.tab_menu_type_item, (TabLayout) findViewCached(R.id.tabLayout), false);
            Intrinsics.checkNotNullExpressionValue(view, "view");

            // Selects the delivery tab and shows the second page.
            final class DeliveryTabListener extends Lambda implements Function1 {
                public final TabLayout.Tab tab;

                public DeliveryTabListener(TabLayout.Tab tab) {
                    super(1);
                    this.tab = tab;
                }

                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    tab.select();
                    ViewPager pager = (com.mivitra.lib.ui.ViewPager) HistoryFragment.this.findViewCached(R.id.pager);
                    Intrinsics.checkNotNullExpressionValue(pager, "pager");
                    // Page 1 is DeliveryReceiptFragment. If the city tab is absent, this tab is at
                    // position 0 but still shows page 1.
                    pager.setCurrentItem(1);
                }
            }
            UiUtils.setClickListener(view, new DeliveryTabListener(newTabDelivery));
            newTabDelivery.setCustomView(view);
            ((TabLayout) findViewCached(R.id.tabLayout)).addTab(newTabDelivery);
        }
        if (hasIntercityTab) {
            TabLayout.Tab newTabIntercity = ((TabLayout) findViewCached(R.id.tabLayout)).newTab().setText(getString(com.mivitra.applecabs.driver.R.string.book_intercity));
            Intrinsics.checkNotNullExpressionValue(newTabIntercity, "tabLayout.newTab().setTe\u2026R.string.book_intercity))");

            View view = getLayoutInflater().inflate(com.mivitra.applecabs.driver.R.layout.tab_menu_type_item, (TabLayout) findViewCached(R.id.tabLayout), false);
            Intrinsics.checkNotNullExpressionValue(view, "view");

            // Selects the intercity tab and shows the third page.
            final class IntercityTabListener extends Lambda implements Function1 {
                public final TabLayout.Tab tab;

                public IntercityTabListener(TabLayout.Tab tab) {
                    super(1);
                    this.tab = tab;
                }

                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    tab.select();
                    ViewPager pager = (com.mivitra.lib.ui.ViewPager) HistoryFragment.this.findViewCached(R.id.pager);
                    Intrinsics.checkNotNullExpressionValue(pager, "pager");
                    // Page 2 is built as ReceiptListFragment.
                    pager.setCurrentItem(2);
                }
            }
            UiUtils.setClickListener(view, new IntercityTabListener(newTabIntercity));
            newTabIntercity.setCustomView(view);
            ((TabLayout) findViewCached(R.id.tabLayout)).addTab(newTabIntercity);
        }

        // Opens the page of the first enabled type in the order city, delivery, intercity; if none
        // is enabled, the pager keeps its default page.
        if (hasCityTab) {
            ViewPager pager4 = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
            Intrinsics.checkNotNullExpressionValue(pager4, "pager");
            pager4.setCurrentItem(0);
        } else if (hasDeliveryTab) {
            ViewPager pager5 = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
            Intrinsics.checkNotNullExpressionValue(pager5, "pager");
            pager5.setCurrentItem(1);
        } else if (hasIntercityTab) {
            ViewPager pager6 = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
            Intrinsics.checkNotNullExpressionValue(pager6, "pager");
            pager6.setCurrentItem(2);
        }

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // The presenter is fetched again before each read, and checkNotNull throws if there is
        // none.
        BookingPresenter mPresenter = getPresenter();
        Intrinsics.checkNotNull(mPresenter);
        hasCityTab = ((BookingPresenter) mPresenter).isCityEnabled();

        mPresenter = getPresenter();
        Intrinsics.checkNotNull(mPresenter);
        hasIntercityTab = ((BookingPresenter) mPresenter).isIntercityEnabled();

        mPresenter = getPresenter();
        Intrinsics.checkNotNull(mPresenter);
        hasDeliveryTab = ((BookingPresenter) mPresenter).isDeliveryEnabled();

        // Runs after all three flags are set, so the tabs match the presenter's answers.
        setupTabs();
    }

    @Override
    public void clearViewCache() {
        // Reads the field once; null means no lookup has happened yet, so there is nothing to
        // clear.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for an id, or looks it up under the root view and caches it. It
     * returns null without caching when the view hierarchy does not exist. An id that is not found
     * caches null, which looks like a miss and triggers a fresh lookup next time.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps views from the old hierarchy from being
        // returned when the view is recreated.
        clearViewCache();
    }

    /**
     * Maps pager positions to fragments: 1 gives DeliveryReceiptFragment, 0 gives ReceiptFragment,
     * and any other index gives ReceiptListFragment.
     */
    public final class TabPagerAdapter extends BasePagerAdapter<Fragment> {
        @Override
        public Fragment createFragment(int i) {
            if (i == 1) {
                return new DeliveryReceiptFragment();
            }
            return i != 0 ? new ReceiptListFragment() : new ReceiptFragment();
        }

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            Intrinsics.checkNotNullParameter(fragmentManager, "mFragmentManager");
        }

        @Override
        public int getCount() {
            // The count stays at three whatever the enabled flags say; disabled types only lose
            // their tab.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Titles are empty; tab labels come from the tabs built in setupTabs.
            return "";
        }
    }

}
