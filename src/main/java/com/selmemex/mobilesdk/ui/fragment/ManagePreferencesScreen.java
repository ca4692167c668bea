/*
 * Hosts a two-page ViewPager whose page 0 is a purposes screen and page 1 a vendors screen, with
 * two tab labels and a sliding indicator above it. When the view is created, the fragment first
 * styles and labels the tabs from the shared ConsentSession, then builds the adapter and pages and
 * wires the tabs. Public methods route detail navigation, back handling and acceptance
 * notifications to the child screen at the relevant page index. Views are looked up through a
 * per-view cache that is emptied in onDestroyView. A purpose-details request that arrives before
 * the pager exists is parked in a field and replayed at the end of setup.
 */
package com.selmemex.mobilesdk.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.ConsentSession;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.configuration.CustomFontConfiguration;
import com.selmemex.mobilesdk.model.configuration.GlobalUIConfig;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.model.configuration.UiConfigTypes;
import com.selmemex.mobilesdk.styling.ViewStyler;
import com.selmemex.mobilesdk.views.adapter.PreferencesPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ManagePreferencesScreen extends BaseFragment {
    /**
     * Lazily created map from view id to the view found in the current root; it uses raw types
     * with boxed int keys. Entries are only valid for the current view hierarchy, which is why
     * onDestroyView clears it.
     */
    private HashMap cachedViews;
    /**
     * Page fragments in page order; index 0 must be the purposes screen and index 1 the vendors
     * screen, because the notify methods address pages by these fixed indexes.
     */
    private List<BaseFragment> fragmentList = new ArrayList();
    /**
     * Null until setupUi runs; every routing method checks it and does nothing while it is null.
     */
    private PreferencesPagerAdapter adapter;
    // Purpose details requested before the pager existed; opened once the UI is set up.
    private ManagePreferencesScreen.PurposeDetails purposeDetails;

    /**
     * Smooth-scrolls to the given page; does nothing before the view exists, because the cached
     * lookup then returns null.
     */
    public final void changeSide(int page) {
        ViewPager pager = (ViewPager)this.findCachedViewById(R.id.vpManagePreferences);
        if (pager != null) {
            pager.setCurrentItem(page, true);
        }

    }

    /**
     * Reports 0 when there is no view, which is the same index as the purposes page.
     */
    public final int getCurrentPage() {
        ViewPager pager = (ViewPager)this.findCachedViewById(R.id.vpManagePreferences);
        int currentPage;
        if (pager == null) {
            currentPage = 0;
        } else {
            currentPage = pager.getCurrentItem();
        }

        return currentPage;
    }

    /**
     * Uses the pager's presence as the sign that setupUi has run. A later request overwrites an
     * earlier stored one, so only the last request made before setup is replayed.
     */
    public final void waitAndGoToPurposeDetails(int id, int listOf, int position) {
        ViewPager pager = (ViewPager)this.findCachedViewById(R.id.vpManagePreferences);
        if (pager != null) {
            this.goToPurposeDetails(id, listOf, position);
        } else {
            this.purposeDetails = new ManagePreferencesScreen.PurposeDetails(id, listOf, position);
        }

    }

    /**
     * Dispatches to the child on the visible page: page 0 goes to the purposes screen, page 1 to
     * the vendors screen, and with no pager or any other page nothing is dispatched. The purpose
     * tab and the pending-request reset still happen in every case.
     */
    public final void goToPurposeDetails(final int id, final int listOf, final int position) {
        int pagerId = R.id.vpManagePreferences;
        ViewPager pager = (ViewPager)this.findCachedViewById(pagerId);
        Fragment item;
        PurposesParentScreen purposesScreen;
        VendorsParentScreen vendorsScreen;
        if (pager != null && pager.getCurrentItem() == 0) {
            PreferencesPagerAdapter pagerAdapter = this.adapter;
            if (pagerAdapter != null) {
                ViewPager currentPager = (ViewPager)this.findCachedViewById(pagerId);
                // Reads the pager again through the cache; the 0 fallback agrees with the branch
                // condition that already required page 0.
                item = pagerAdapter.getItem(currentPager == null ? 0 : currentPager.getCurrentItem());
            } else {
                item = null;
            }

            // The instanceof check makes a page of an unexpected type fall through silently
            // instead of throwing a ClassCastException.
            purposesScreen = (PurposesParentScreen)(item instanceof PurposesParentScreen ? item : null);
            if (purposesScreen != null) {
                purposesScreen.goToPurposeDetails(id, listOf, position);
            }
        } else {
            ViewPager vendorPager = (ViewPager)this.findCachedViewById(pagerId);
            if (vendorPager != null && vendorPager.getCurrentItem() == 1) {
                PreferencesPagerAdapter pagerAdapter = this.adapter;
                if (pagerAdapter != null) {
                    ViewPager currentPager = (ViewPager)this.findCachedViewById(pagerId);
                    // The 1 fallback mirrors the page-1 condition above.
                    item = pagerAdapter.getItem(currentPager == null ? 1 : currentPager.getCurrentItem());
                } else {
                    item = null;
                }

                vendorsScreen = (VendorsParentScreen)(item instanceof VendorsParentScreen ? item : null);
                if (vendorsScreen != null) {
                    vendorsScreen.goToPurposeDetails(id, listOf, position);
                }
            }
        }

        // Moves the indicator to the purpose tab even when the vendors page handled the request.
        if ((TextView)this.findCachedViewById(R.id.pmPurposeTab) != null) {
            TextView purposeTab = (TextView)this.findCachedViewById(R.id.pmPurposeTab);
            this.selectTab(purposeTab);
        }

        // Cleared so that the replay at the end of setupUi cannot open the same details a second
        // time.
        this.purposeDetails = null;
    }

    /**
     * With a single target value, the animator starts from the indicator's current x, so the
     * indicator slides over 100 ms to the tab's current left edge. Only its x changes; its width
     * stays as laid out.
     */
    private final void selectTab(View view) {
        Animator animator = ObjectAnimator.ofFloat(this.findCachedViewById(R.id.pmTabIndicator), "x", new float[]{view.getX()});
        animator.setDuration(100L);
        animator.start();
    }

    /**
     * true selects the purpose tab, false selects the vendor tab.
     */
    public final void setTabIndicator(boolean isPurposeTab) {
        TextView tab;
        if (isPurposeTab) {
            tab = (TextView)this.findCachedViewById(R.id.pmPurposeTab);
        } else {
            tab = (TextView)this.findCachedViewById(R.id.pmVendorTab);
        }

        this.selectTab(tab);
    }

    /**
     * Uses the visible page, not a fixed index. It returns false when no adapter exists or when
     * the vendors page is showing, since that item is not a PurposesParentScreen. Otherwise it
     * returns whatever the child's goBackFromDetails returns.
     */
    public final boolean goBackToPurposeList() {
        PreferencesPagerAdapter pagerAdapter = this.adapter;
        Fragment item;
        if (pagerAdapter != null) {
            ViewPager pager = (ViewPager)this.findCachedViewById(R.id.vpManagePreferences);
            item = pagerAdapter.getItem(pager == null ? 0 : pager.getCurrentItem());
        } else {
            item = null;
        }

        PurposesParentScreen screen = (PurposesParentScreen)(item instanceof PurposesParentScreen ? item : null);
        return screen != null ? screen.goBackFromDetails() : false;
    }

    /**
     * Mirror of goBackToPurposeList for the vendors page; the 1 fallback applies when the pager is
     * missing.
     */
    public final boolean goBackToVendorList() {
        PreferencesPagerAdapter pagerAdapter = this.adapter;
        Fragment item;
        if (pagerAdapter != null) {
            ViewPager pager = (ViewPager)this.findCachedViewById(R.id.vpManagePreferences);
            item = pagerAdapter.getItem(pager == null ? 1 : pager.getCurrentItem());
        } else {
            item = null;
        }

        VendorsParentScreen screen = (VendorsParentScreen)(item instanceof VendorsParentScreen ? item : null);
        return screen != null ? screen.goBackFromDetails() : false;
    }

    /**
     * The notify methods address pages by fixed index, 0 for purposes and 1 for vendors, whatever
     * page is visible. This lets an acceptance made on one page update the list on the other.
     */
    public void onPurposeAcceptedNotifyPurposeListScreen(Integer id, Integer listOf) {
        PreferencesPagerAdapter pagerAdapter = this.adapter;
        Fragment item;
        if (pagerAdapter != null) {
            item = pagerAdapter.getItem(0);
        } else {
            item = null;
        }

        PurposesParentScreen screen = (PurposesParentScreen)(item instanceof PurposesParentScreen ? item : null);
        if (screen != null) {
            screen.onPurposeAcceptedNotifyPurposeListScreen(id, listOf);
        }

    }

    /**
     * Same acceptance as above, forwarded to the vendors page at index 1.
     */
    public void onPurposeAcceptedNotifyVendorListScreen(Integer id, Integer listOf) {
        PreferencesPagerAdapter pagerAdapter = this.adapter;
        Fragment item;
        if (pagerAdapter != null) {
            item = pagerAdapter.getItem(1);
        } else {
            item = null;
        }

        VendorsParentScreen screen = (VendorsParentScreen)(item instanceof VendorsParentScreen ? item : null);
        if (screen != null) {
            screen.onPurposeAcceptedNotifyVendorListScreen(id, listOf);
        }

    }

    /**
     * Vendor acceptances are forwarded to the purposes page too, so its list reflects the change.
     */
    public void onVendorAcceptedNotifyPurposeListScreen(Integer id) {
        PreferencesPagerAdapter pagerAdapter = this.adapter;
        Fragment item;
        if (pagerAdapter != null) {
            item = pagerAdapter.getItem(0);
        } else {
            item = null;
        }

        PurposesParentScreen screen = (PurposesParentScreen)(item instanceof PurposesParentScreen ? item : null);
        if (screen != null) {
            screen.onVendorAcceptedNotifyPurposeListScreen(id);
        }

    }

    /**
     * Vendor acceptance forwarded to the vendors page at fixed index 1.
     */
    public void onVendorAcceptedNotifyVendorListScreen(Integer id) {
        PreferencesPagerAdapter pagerAdapter = this.adapter;
        Fragment item;
        if (pagerAdapter != null) {
            item = pagerAdapter.getItem(1);
        } else {
            item = null;
        }

        VendorsParentScreen screen = (VendorsParentScreen)(item instanceof VendorsParentScreen ? item : null);
        if (screen != null) {
            screen.onVendorAcceptedNotifyVendorListScreen(id);
        }

    }

    /**
     * Unlike goToPurposeDetails, every page other than 0 goes to the vendors branch. This includes
     * a missing pager, which falls back to index 1. The vendor tab is selected whenever it exists.
     */
    public final void goToVendorDetails(final int id, final int listOf) {
        int pagerId = R.id.vpManagePreferences;
        Fragment purposeItem;
        Fragment vendorItem;
        PurposesParentScreen purposesScreen;
        VendorsParentScreen vendorsScreen;
        ViewPager pager = (ViewPager)this.findCachedViewById(pagerId);
        if (pager != null && pager.getCurrentItem() == 0) {
            PreferencesPagerAdapter pagerAdapter = this.adapter;
            if (pagerAdapter != null) {
                pager = (ViewPager)this.findCachedViewById(pagerId);
                purposeItem = pagerAdapter.getItem(pager == null ? 0 : pager.getCurrentItem());
            } else {
                purposeItem = null;
            }

            purposesScreen = (PurposesParentScreen)(purposeItem instanceof PurposesParentScreen ? purposeItem : null);
            if (purposesScreen != null) {
                // On page 0 the purposes screen opens the vendor details itself, inside its own
                // page.
                purposesScreen.goToVendorDetails(id, listOf);
            }
        } else {
            PreferencesPagerAdapter pagerAdapter = this.adapter;
            if (pagerAdapter != null) {
                pager = (ViewPager)this.findCachedViewById(pagerId);
                // A missing pager with an adapter present falls back to index 1, the vendors page.
                vendorItem = pagerAdapter.getItem(pager == null ? 1 : pager.getCurrentItem());
            } else {
                vendorItem = null;
            }

            vendorsScreen = (VendorsParentScreen)(vendorItem instanceof VendorsParentScreen ? vendorItem : null);
            if (vendorsScreen != null) {
                vendorsScreen.goToVendorDetails(id, listOf);
            }
        }

        TextView vendorTab = (TextView)this.findCachedViewById(R.id.pmVendorTab);
        if (vendorTab != null) {
            this.selectTab(vendorTab);
        }
    }

    /**
     * Order matters here. The adapter is attached and given its pages before the tab listeners and
     * the replay, so the replayed goToPurposeDetails finds both the pager and its pages.
     */
    private final void setupUi() {
        ViewPager pager = (ViewPager)this.findCachedViewById(R.id.vpManagePreferences);
        if (pager != null) {
            pager.addOnPageChangeListener(new OnPageChangeListener() {
                // position is the index of the leftmost visible page while scrolling. The
                // indicator snaps to that page's tab on each callback rather than following
                // positionOffset, and each call starts a new 100 ms animation. Indexes other than
                // 0 and 1, or a missing tab, change nothing.
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    TextView tab;
                    if (position != 0) {
                        if (position != 1 || (TextView)ManagePreferencesScreen.this.findCachedViewById(R.id.pmVendorTab) == null) {
                            return;
                        }

                        tab = (TextView)ManagePreferencesScreen.this.findCachedViewById(R.id.pmVendorTab);
                        ManagePreferencesScreen.this.selectTab(tab);
                    } else {
                        if ((TextView)ManagePreferencesScreen.this.findCachedViewById(R.id.pmPurposeTab) == null) {
                            return;
                        }

                        tab = (TextView)ManagePreferencesScreen.this.findCachedViewById(R.id.pmPurposeTab);
                        ManagePreferencesScreen.this.selectTab(tab);
                    }

                }

                // Left empty; the scroll callback already moves the indicator, including for
                // programmatic page changes.
                public void onPageSelected(int position) {
                }

                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        // The child fragment manager makes the page fragments children of this fragment rather
        // than of the activity.
        this.adapter = new PreferencesPagerAdapter(this.getChildFragmentManager());
        ViewPager adapterPager = (ViewPager)this.findCachedViewById(R.id.vpManagePreferences);
        if (adapterPager != null) {
            adapterPager.setAdapter(this.adapter);
        }

        // fragmentList outlives the view, so clearing it keeps a recreated view from ending up
        // with four pages instead of two.
        this.fragmentList.clear();
        this.fragmentList.add(new PurposesParentScreen());
        this.fragmentList.add(new VendorsParentScreen());
        PreferencesPagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter != null) {
            pagerAdapter.setFragments(this.fragmentList);
        }

        TextView tab = (TextView)this.findCachedViewById(R.id.pmPurposeTab);
        if (tab != null) {
            tab.setOnClickListener(new OnClickListener() {
                // Switches to page 0, then calls startingState on the purposes screen now current,
                // so tapping the tab resets that page even when it was already visible.
                public final void onClick(View it) {
                    Fragment item;
                    ViewPager viewPager = (ViewPager)ManagePreferencesScreen.this.findCachedViewById(R.id.vpManagePreferences);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0);
                    }

                    PreferencesPagerAdapter currentAdapter = ManagePreferencesScreen.this.adapter;
                    if (currentAdapter != null) {
                        ViewPager currentPager = (ViewPager)ManagePreferencesScreen.this.findCachedViewById(R.id.vpManagePreferences);
                        // Reads the current item after the switch above has updated it, so this is
                        // normally 0.
                        item = currentAdapter.getItem(currentPager == null ? 0 : currentPager.getCurrentItem());
                    } else {
                        item = null;
                    }

                    PurposesParentScreen screen = (PurposesParentScreen)(item instanceof PurposesParentScreen ? item : null);
                    if (screen != null) {
                        screen.startingState();
                    }

                }
            });
        }

        tab = (TextView)this.findCachedViewById(R.id.pmVendorTab);
        if (tab != null) {
            tab.setOnClickListener(new OnClickListener() {
                // Vendor counterpart: switches to page 1 and calls startingState on the vendors
                // screen.
                public final void onClick(View it) {
                    Fragment item;
                    ViewPager viewPager = (ViewPager)ManagePreferencesScreen.this.findCachedViewById(R.id.vpManagePreferences);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(1);
                    }

                    PreferencesPagerAdapter currentAdapter = ManagePreferencesScreen.this.adapter;
                    if (currentAdapter != null) {
                        ViewPager currentPager = (ViewPager)ManagePreferencesScreen.this.findCachedViewById(R.id.vpManagePreferences);
                        item = currentAdapter.getItem(currentPager == null ? 1 : currentPager.getCurrentItem());
                    } else {
                        item = null;
                    }

                    VendorsParentScreen screen = (VendorsParentScreen)(item instanceof VendorsParentScreen ? item : null);
                    if (screen != null) {
                        screen.startingState();
                    }

                }
            });
        }

        // Replays a request stored by waitAndGoToPurposeDetails while the pager did not exist;
        // goToPurposeDetails then clears the field.
        ManagePreferencesScreen.PurposeDetails details = this.purposeDetails;
        if (details != null) {
            this.goToPurposeDetails(details.getId(), details.getListOf(), details.getPosition());
        }

    }

    /**
     * Reads three optional parts of the session in turn: colours, texts and fonts. Each part that
     * is null is skipped and leaves the layout's own values in place.
     */
    private final void applyVariables() {
        int viewId;
        ConsentSession session = ConsentSession.INSTANCE;
        UiConfig uiConfig = session.getUiConfig();
        if (uiConfig != null) {
            UiConfig it = uiConfig;
            viewId = R.id.pmMpTabLayout;
            if (this.findCachedViewById(viewId) != null) {
                ViewStyler.applyBackgroundColor(this.findCachedViewById(viewId), it.getBackgroundColor());
            }

            // Both tabs get the paragraph colour and then the accent colour through ViewStyler;
            // how the two combine on one TextView is decided there.
            viewId = R.id.pmVendorTab;
            if ((TextView)this.findCachedViewById(viewId) != null) {
                ViewStyler.applyTextColor((TextView)this.findCachedViewById(viewId), it.getParagraphFontColor());
            }

            if ((TextView)this.findCachedViewById(viewId) != null) {
                ViewStyler.applyAccentTextColor((TextView)this.findCachedViewById(viewId), it.getAccentFontColor());
            }

            viewId = R.id.pmPurposeTab;
            if ((TextView)this.findCachedViewById(viewId) != null) {
                ViewStyler.applyTextColor((TextView)this.findCachedViewById(viewId), it.getParagraphFontColor());
            }

            if ((TextView)this.findCachedViewById(viewId) != null) {
                ViewStyler.applyAccentTextColor((TextView)this.findCachedViewById(viewId), it.getAccentFontColor());
            }

            // The indicator's background uses the accent font colour, matching the accent applied
            // to the tab text.
            viewId = R.id.pmTabIndicator;
            if (this.findCachedViewById(viewId) != null) {
                ViewStyler.applyBackgroundColor(this.findCachedViewById(viewId), it.getAccentFontColor());
            }
        }

        LangLocalization localization = session.getLocalization();
        String description;
        TextView tab;
        if (localization != null) {
            LangLocalization it = localization;
            viewId = R.id.pmPurposeTab;
            tab = (TextView)this.findCachedViewById(viewId);
            if (tab != null) {
                tab.setText(it.getPurposes());
            }

            tab = (TextView)this.findCachedViewById(viewId);
            if (tab != null) {
                // A missing accessibility text becomes an empty string, so the content description
                // is always set to a non-null value.
                description = it.getAccessibilityPurposeList();
                if (description == null) {
                    description = "";
                }

                tab.setContentDescription(description);
            }

            viewId = R.id.pmVendorTab;
            tab = (TextView)this.findCachedViewById(viewId);
            if (tab != null) {
                tab.setText(it.getVendors());
            }

            tab = (TextView)this.findCachedViewById(viewId);
            if (tab != null) {
                description = it.getAccessibilityVendorList();
                if (description == null) {
                    description = "";
                }

                tab.setContentDescription(description);
            }
        }

        // Both tabs take the bold font name from the Android custom font settings. It falls back
        // to an empty string when the custom font or its bold name is null.
        Configuration configuration = session.getConfiguration();
        if (configuration != null) {
            String fontName;
            CustomFontConfiguration customFont;
            UiConfigTypes uiConfigTypes = configuration.getUiConfig();
            if (uiConfigTypes != null) {
                GlobalUIConfig globalUiConfig = uiConfigTypes.getGlobalUiConfig();
                if (globalUiConfig != null) {
                    TextView fontTab = (TextView)this.findCachedViewById(R.id.pmPurposeTab);
                    if (fontTab != null) {
                        customFont = globalUiConfig.getAndroidCustomFont();
                        // The assignment inside the condition runs only when customFont is
                        // non-null, so a null font configuration never reaches the getter.
                        if (customFont == null || (fontName = customFont.getAndroidBoldFontName()) == null) {
                            fontName = "";
                        }

                        ViewStyler.applyFontName(fontTab, fontName);
                    }

                    fontTab = (TextView)this.findCachedViewById(R.id.pmVendorTab);
                    if (fontTab != null) {
                        customFont = globalUiConfig.getAndroidCustomFont();
                        fontName = "";
                        if (customFont != null) {
                            String boldFontName = customFont.getAndroidBoldFontName();
                            if (boldFontName != null) {
                                fontName = boldFontName;
                            }
                        }

                        ViewStyler.applyFontName(fontTab, fontName);
                    }
                }
            }
        }

    }

    /**
     * Styling runs before setupUi because it touches only the tab views and needs neither the
     * adapter nor the pages.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.applyVariables();
        this.setupUi();
    }

    public int getLayout() {
        return R.layout.lr_privacy_manager_fragment_manage_preferences;
    }

    public void clearCachedViews() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }

    }

    /**
     * A null root returns null without caching anything, so calls made before the view exists
     * retry later. On a miss the id is looked up in the root and the result is stored; a null
     * result is stored too but reads as a miss next time, so it is searched again.
     */
    public View findCachedViewById(int viewId) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View cachedView = (View)this.cachedViews.get(viewId);
        View result;
        if (cachedView == null) {
            result = this.getView();
            if (result == null) {
                return null;
            }

            cachedView = result.findViewById(viewId);
            this.cachedViews.put(viewId, cachedView);
        }

        result = cachedView;
        return result;
    }

    /**
     * The cache is cleared after super, so lookups against a recreated view never return views
     * from the destroyed hierarchy.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    /**
     * Immutable holder for a pending purpose-details request, with value-based equality, hash and
     * text form over its three ints.
     */
    private static final class PurposeDetails {
        private final int id;
        private final int listOf;
        private final int position;

        public PurposeDetails(int id, int listOf, int position) {
            this.id = id;
            this.listOf = listOf;
            this.position = position;
        }

        public final int getId() {
            return this.id;
        }

        public final int getListOf() {
            return this.listOf;
        }

        public final int getPosition() {
            return this.position;
        }

        @Override
        public boolean equals(Object other) {
            // Identity short-circuit: the same instance is equal; otherwise all three fields must
            // match on another PurposeDetails.
            if (this != other) {
                if (other instanceof PurposeDetails) {
                    PurposeDetails details = (PurposeDetails) other;
                    if (this.id == details.id && this.listOf == details.listOf && this.position == details.position) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination, with int overflow wrapping silently. For
            // example, id 2, listOf 3 and position 4 give (2*31+3)*31+4 = 65*31+4 = 2019.
            return (this.id * 31 + this.listOf) * 31 + this.position;
        }

        @Override
        public String toString() {
            return "PurposeDetails(id=" + this.id + ", listOf=" + this.listOf + ", position=" + this.position + ")";
        }
    }
}
