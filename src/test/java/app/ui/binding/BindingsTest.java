/*
 * Inflates the app's layouts through their generated bindings and checks that views and variables
 * are wired. View bindings throw on inflate or bind when a view is missing, so inflating them is
 * itself the check; data bindings are checked by class and by being found again on their root.
 * Other tests bind variables and check the views after pending bindings run, drive the flash
 * overlay with entries of set ages, and call the static binding adapters for flags and fonts. The
 * views are inflated with the app theme so that themed attributes resolve.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jaldavia.app.R;
import com.jaldavia.app.binding.BindingAdapters;
import com.jaldavia.app.databinding.ItemAddLocationHintBinding;
import com.jaldavia.app.databinding.ItemFavoriteLocationBinding;
import com.jaldavia.app.databinding.ItemFavoritesHeaderBinding;
import com.jaldavia.app.flash.MyFlashOverlay;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import binding.LocationListHeaderBinding;
import binding.LocationListItemBinding;

/**
 * The view and data bindings find the views of their layouts and set their variables on them.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /**
     * The app theme is applied because the layouts use themed attributes that do not resolve
     * without it.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final LayoutInflater inflater = LayoutInflater.from(context);

    @Test
    public void eachBindingFindsTheViewsOfItsLayout() {
        // view bindings: bind throws on the first view it cannot find
        FragmentMapOptionsBinding map = FragmentMapOptionsBinding.inflate(inflater, null, false);
        // The map container holds the map view, and the included footer is bound as a nested
        // binding.
        assertNotNull(map.frameTwo.findViewById(R.id.map));
        assertNotNull(map.includedOne.subtitleView);
        assertNotNull(ExpandedPagerBinding.inflate(inflater).headerTitleView);
        FrameToolbarBinding.inflate(inflater);
        PagerLayoutBinding.inflate(inflater);
        RecyclerToolbarBinding.inflate(inflater);
        SingleTextBinding.inflate(inflater, null, false);
        ToolbarOnlyBinding.inflate(inflater);
        ViewFlipperBinding.inflate(inflater);
        // These layouts are included elsewhere, so they are inflated and then bound to their root
        // rather than inflated by the binding.
        IncludedRowBinding.bind(inflater.inflate(R.layout.included_row, null));
        IncludedHeaderBinding.bind(inflater.inflate(R.layout.included_header, null));
        IncludedButtonsBinding buttons = IncludedButtonsBinding.bind(inflater.inflate(R.layout.included_buttons, null));
        assertNotNull(buttons.imageView);
        ScrollingDetailBinding detail = ScrollingDetailBinding.inflate(inflater);
        for (View view : new View[]{detail.offerLayout, detail.titleText, detail.descriptionText, detail.purchaseButton,
                detail.closeButton, detail.restoreButton, detail.priceText, detail.purchaseProgress, detail.restoreProgress}) {
            assertNotNull(view);
        }

        // data bindings: DataBindingUtil returns the layout's binding, kept on its root
        Object[][] layouts = {
                {R.layout.search_recycler, SearchListBinding.class},
                {R.layout.item_current_location, LocationTextBinding.class},
                {R.layout.item_favorite_location, ItemFavoriteLocationBinding.class},
                {R.layout.item_favorites_header, ItemFavoritesHeaderBinding.class},
                {R.layout.item_add_location_hint, ItemAddLocationHintBinding.class},
                {R.layout.content_details, ContentDetailsBinding.class},
                {R.layout.icon_text, IconTextBinding.class},
                {R.layout.percent_text, PercentTextBinding.class},
                {R.layout.scroll_text, ScrollTextBinding.class},
                {R.layout.single_text2, SingleTextBinding2.class},
                {R.layout.slider, SliderBinding.class},
        };
        for (Object[] layout : layouts) {
            // Each layout id is expected to produce the binding class paired with it in the table.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, (Integer) layout[0], null, false);
            assertEquals(layout[1], binding.getClass());
            // The binding is stored on its root view, so looking up that view returns the same
            // binding object.
            assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        }
        SearchListBaseBinding search = SearchListBaseBinding.inflate(inflater);
        assertNotNull(search.searchView);
        assertNotNull(search.recyclerView);
        ContentDetailsBinding content = DataBindingUtil.inflate(inflater, R.layout.content_details, null, false);
        for (View view : new View[]{content.detailsLayout, content.numberView, content.sunriseView, content.sunsetView,
                content.windView, content.expandableText}) {
            assertNotNull(view);
        }
        IconTextBinding iconText = DataBindingUtil.inflate(inflater, R.layout.icon_text, null, false);
        assertNotNull(iconText.iconView);
        SliderBinding slider = DataBindingUtil.inflate(inflater, R.layout.slider, null, false);
        assertNotNull(slider.imageView);
        assertNotNull(slider.pageIndicator);
        assertNotNull(slider.viewPager);
    }

    @Test
    public void favoriteRowShowsItsLocationAndTheDeleteViewWhileSwiped() {
        FrameLayout list = new FrameLayout(context);
        // Inflating with attach set to true adds the row to the list at once.
        LocationListItemBinding row = DataBindingUtil.inflate(inflater, R.layout.item_favorite_location, list, true);
        assertSame(row.getRoot(), list.getChildAt(0));
        // The delete view is the row's first child and sits beside the content view.
        View deleteView = ((ViewGroup) row.getRoot()).getChildAt(0);
        TextView name = (TextView) row.contentView;

        row.setLocation(new JaldaViaLocation("2745912", "Utrecht", 52.09, 5.12, "NL", null));
        // Data binding applies a new variable on a later frame, so the main looper is idled before
        // the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Utrecht", name.getText().toString());
        // Binding a place also sets its flag as the left compound drawable.
        assertNotNull(name.getCompoundDrawables()[0]);
        // Until the row is swiped, the delete view stays hidden.
        assertEquals(View.GONE, deleteView.getVisibility());

        // the location list sets the swipe variable through its id
        assertTrue(row.setVariable(10, true));
        // Bindings are applied at once here instead of on the next frame.
        row.executePendingBindings();
        assertEquals(View.VISIBLE, deleteView.getVisibility());
        row.setVariable(10, false);
        row.executePendingBindings();
        // Turning the swipe off hides the delete view again.
        assertEquals(View.GONE, deleteView.getVisibility());
    }

    @Test
    public void headerAndSelectedLocationRowsShowTheirTexts() {
        LocationListHeaderBinding header = DataBindingUtil.inflate(inflater, R.layout.item_favorites_header, null, false);
        // The header variable takes a string resource id, and its text is shown in the root
        // TextView.
        header.setHeader(2131951812);
        header.executePendingBindings();
        assertEquals(context.getString(R.string.edit_favorites_header), ((TextView) header.getRoot()).getText().toString());

        LocationBaseBinding selected = DataBindingUtil.inflate(inflater, 2131558527, null, false);
        // A null place shows the unknown-location text rather than leaving the row empty.
        selected.setLocation(null);
        selected.executePendingBindings();
        assertEquals(context.getString(R.string.edit_fav_unknown_location), ((TextView) selected.getRoot()).getText().toString());
    }

    @Test
    public void flashOverlayReportsStrikesAndTheEndOfItsAnimation() {
        // The overlay is taken from the map-options layout, so it is built the way that layout
        // builds it.
        MyFlashOverlay overlay = FragmentMapOptionsBinding.inflate(inflater, null, false).flashOverlay;
        // A zero translation draws points at their own coordinates.
        overlay.setTranslation(new Point(0, 0));
        List<Flash> struck = new ArrayList<>();
        List<List<Flash>> done = new ArrayList<>();
        overlay.setListener(new MyFlashOverlay.FlashListener() {
            @Override
            public void onFlashStruck(Flash flash) {
                struck.add(flash);
            }

            @Override
            public void onFlashesDone(List<Flash> flashes) {
                done.add(flashes);
            }
        });
        Flash fading = new Flash();
        Flash over = new Flash();
        // Entry ages are set against the current time: one 300 ms old and one 600 ms old.
        long now = System.currentTimeMillis();
        overlay.addFlashes(Arrays.asList(new MyFlashOverlay.FlashEntry(new Point(10, 10), fading, now - 300),
                new MyFlashOverlay.FlashEntry(new Point(20, 20), over, now - 600)), Arrays.asList(fading, over));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

        // Drawing reports a strike only for the 300 ms entry; the 600 ms one is not reported.
        overlay.draw(canvas);
        // No completion is reported yet, because the overlay still has flashes.
        assertEquals(Arrays.asList(fading), struck);
        assertTrue(done.isEmpty());

        overlay.dismissFlashes();
        // Dismissing reports the full list of flashes in one call.
        assertEquals(Arrays.asList(Arrays.asList(fading, over)), done);
        overlay.draw(canvas);
        // A draw after dismissing does not report completion again.
        assertEquals(1, done.size());

        // cleared (the map's reset), it has no flashes left to report
        overlay.clearFlashes();
        overlay.dismissFlashes();
        // After clearing, dismissing still reports completion, but with an empty list.
        assertTrue(done.get(done.size() - 1).isEmpty());
    }

    @Test
    public void bindingAdaptersSetFlagAndFont() {
        TextView view = new TextView(context);
        // A known country code puts a flag on the left.
        BindingAdapters.setFlag(view, "NL");
        assertNotNull(view.getCompoundDrawables()[0]);
        BindingAdapters.setFlag(view, "XX");
        // An unknown code removes the flag rather than keeping the previous one.
        assertNull(view.getCompoundDrawables()[0]);
        BindingAdapters.setFlag(view, "BE");
        BindingAdapters.setFlag(view, null);
        // Null also removes any flag, here the one set just before.
        assertNull(view.getCompoundDrawables()[0]);

        Typeface before = view.getTypeface();
        // A font name loads that typeface and replaces the view's default.
        BindingAdapters.setFont(view, "Roboto-Light");
        assertNotEquals(before, view.getTypeface());
    }
}
