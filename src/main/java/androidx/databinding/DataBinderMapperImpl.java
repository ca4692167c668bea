/*
 * Turns a layout resource id into the data binding object for a view inflated from that layout.
 * getDataBinder switches on the id. The app.ui.binding classes are built with their constructor,
 * and the com.jaldavia.app.databinding classes through their static bind. Any id without a case
 * goes on to a second mapper held in a field, and its answer is returned as is.
 */
package androidx.databinding;

import android.view.View;

import app.ui.binding.ContentDetailsBinding;
import app.ui.binding.IconTextBinding;
import app.ui.binding.LocationTextBinding;
import app.ui.binding.PercentTextBinding;
import app.ui.binding.ScrollTextBinding;
import app.ui.binding.SearchListBinding;
import app.ui.binding.SingleTextBinding2;
import app.ui.binding.SliderBinding;

import com.jaldavia.app.R;
import com.jaldavia.app.databinding.ItemAddLocationHintBinding;
import com.jaldavia.app.databinding.ItemFavoriteLocationBinding;
import com.jaldavia.app.databinding.FragmentTutorialFinalBinding;
import com.jaldavia.app.databinding.FragmentTutorialWelcomeBinding;
import com.jaldavia.app.databinding.ItemFavoritesHeaderBinding;

/**
 * The app's data-binding layouts and their bindings: DataBindingUtil asks it for the binding of
 * an inflated layout. A layout with a binding needs its own case below or in the older mapper
 * (android.databinding.DataBinderMapper), which answers the layouts that have no case here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Created once with this mapper and consulted only for ids that match no case in the switch.
     */
    private final DataBinderMapper older = new android.databinding.DataBinderMapper();

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Each case returns at once, so nothing falls through. The two ways of building take their
        // arguments in opposite order: constructors take (component, view), while bind takes
        // (view, component).
        switch (layoutId) {
            case R.layout.search_recycler:
                return new SearchListBinding(bindingComponent, view);
            case R.layout.item_current_location:
                return new LocationTextBinding(bindingComponent, view);
            case R.layout.item_favorite_location:
                return ItemFavoriteLocationBinding.bind(view, bindingComponent);
            case R.layout.item_favorites_header:
                return ItemFavoritesHeaderBinding.bind(view, bindingComponent);
            case R.layout.item_add_location_hint:
                return ItemAddLocationHintBinding.bind(view, bindingComponent);
            case R.layout.content_details:
                return new ContentDetailsBinding(bindingComponent, view);
            case R.layout.icon_text:
                return new IconTextBinding(bindingComponent, view);
            case R.layout.percent_text:
                return new PercentTextBinding(bindingComponent, view);
            case R.layout.scroll_text:
                return new ScrollTextBinding(bindingComponent, view);
            case R.layout.single_text2:
                return new SingleTextBinding2(bindingComponent, view);
            case R.layout.slider:
                return new SliderBinding(bindingComponent, view);
            case R.layout.intro_flash_page_1:
                return FragmentTutorialWelcomeBinding.bind(view, bindingComponent);
            case R.layout.intro_page_last:
                return FragmentTutorialFinalBinding.bind(view, bindingComponent);
        }
        // Reached for every other layout id. Whatever the older mapper answers for an id neither
        // mapper knows is what the caller gets.
        return older.getDataBinder(bindingComponent, view, layoutId);
    }
}
