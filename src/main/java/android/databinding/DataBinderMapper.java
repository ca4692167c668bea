/*
 * Maps a layout resource id to the binding object for that layout, so the data binding runtime can
 * attach it to an inflated root view. getDataBinder switches on the id and calls the matching
 * binding class's static bind with the root and the binding component. An id it does not list
 * yields null. The overload taking several roots returns null for every id, and the nested lookup
 * holds a table of binding property names.
 */
package android.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jaldavia.app.R;
import com.jaldavia.app.databinding.ActivityIntroductionBinding;
import com.jaldavia.app.databinding.FragmentFavoriteEditBinding;
import com.jaldavia.app.databinding.FragmentSettingsMenuBinding;
import com.jaldavia.app.databinding.FragmentSubscriptionsBinding;
import com.jaldavia.app.databinding.FragmentTutorialFinalBinding;
import com.jaldavia.app.databinding.FragmentTutorialImageBinding;
import com.jaldavia.app.databinding.FragmentTutorialWelcomeBinding;
import com.jaldavia.app.databinding.ItemAddLocationHintBinding;
import com.jaldavia.app.databinding.ItemAppInstallAdBinding;
import com.jaldavia.app.databinding.ItemCurrentLocationBinding;
import com.jaldavia.app.databinding.ItemFavoriteLocationBinding;
import com.jaldavia.app.databinding.ItemFavoritesHeaderBinding;
import com.jaldavia.app.databinding.ItemSubscriptionButtonBinding;

/**
 * The androidx runtime calls into this subclass whenever it needs a binding for a layout id.
 */
public class DataBinderMapper extends androidx.databinding.DataBinderMapper {
    /**
     * The property names are kept in alphabetical order, with "_all" first because the underscore
     * sorts before lowercase letters.
     */
    private static class InnerBrLookup {
        // binding property names
        static String[] sKeys = {
            "_all",
            "active",
            "ad",
            "background",
            "description",
            "image",
            "lastPage",
            "loading",
            "location",
            "price",
            "subscriptionsAvailable",
            "swipeActive",
            "text",
            "title"
        };
    }

    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Callers pass the root view inflated from layoutId, and the matching bind call receives it
     * together with the binding component.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View root, int layoutId) {
        ViewDataBinding result = null;
        // Case labels must be compile-time constants, so this switch needs the R.layout fields to
        // be constant ints, and two equal ids would not compile.
        switch(layoutId) {
            case R.layout.activity_introduction:
                result = ActivityIntroductionBinding.bind(root, bindingComponent);
                break;
            case R.layout.fragment_favorite_edit:
                result = FragmentFavoriteEditBinding.bind(root, bindingComponent);
                break;
            case R.layout.fragment_settings_menu:
                result = FragmentSettingsMenuBinding.bind(root, bindingComponent);
                break;
            case R.layout.fragment_subscriptions:
                result = FragmentSubscriptionsBinding.bind(root, bindingComponent);
                break;
            case R.layout.fragment_tutorial_final:
                result = FragmentTutorialFinalBinding.bind(root, bindingComponent);
                break;
            case R.layout.fragment_tutorial_image:
                result = FragmentTutorialImageBinding.bind(root, bindingComponent);
                break;
            case R.layout.fragment_tutorial_welcome:
                result = FragmentTutorialWelcomeBinding.bind(root, bindingComponent);
                break;
            case R.layout.item_add_location_hint:
                result = ItemAddLocationHintBinding.bind(root, bindingComponent);
                break;
            case R.layout.item_app_install_ad:
                result = ItemAppInstallAdBinding.bind(root, bindingComponent);
                break;
            case R.layout.item_current_location:
                result = ItemCurrentLocationBinding.bind(root, bindingComponent);
                break;
            case R.layout.item_favorite_location:
                result = ItemFavoriteLocationBinding.bind(root, bindingComponent);
                break;
            case R.layout.item_favorites_header:
                result = ItemFavoritesHeaderBinding.bind(root, bindingComponent);
                break;
            case R.layout.item_subscription_button:
                result = ItemSubscriptionButtonBinding.bind(root, bindingComponent);
                break;
        }
        // Null here tells the caller that the layout id is none of the listed layouts.
        return result;
    }

    /**
     * No layout here is bound from several roots, so this returns null whatever id it gets.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] roots, int layoutId) {
        return null;
    }
}
