/*
 * Binds the views of the fragment_map_options layout to typed, non-null fields. inflate inflates
 * the layout and hands its root to bind, which looks up each required child by resource id. If
 * every view is found, bind builds an instance holding all of them; otherwise it throws, naming
 * the first id it could not find. The two included layouts are wrapped in their own binding
 * objects, and getRoot returns the LinearLayout the tree hangs from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.flash.MyFlashOverlay;

/**
 * All twenty public view fields are final, and an instance only comes out of bind after every one
 * of them was found.
 */
public final class FragmentMapOptionsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout frameOne;

  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final LinearLayout layoutOne;

  @NonNull
  public final ImageButton buttonOne;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final MyFlashOverlay flashOverlay;

  @NonNull
  public final ImageButton buttonTwo;

  @NonNull
  public final TextView titleText;

  /**
   * Holds a nested binding rather than a raw view, so the included layout's children are reached
   * through this object.
   */
  @NonNull
  public final IncludedButtonsBinding includedOne;

  @NonNull
  public final RadioButton radioOne;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button button;

  @NonNull
  public final FrameLayout frameThree;

  @NonNull
  public final RadioButton radioTwo;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final IncludedRowBinding includedTwo;

  @NonNull
  public final ImageButton buttonThree;

  @NonNull
  public final LinearLayout layoutTwo;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The same view that was passed to bind, cast to LinearLayout; it is reachable only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootLayout;

  private FragmentMapOptionsBinding(@NonNull LinearLayout rootLayout,
      @NonNull FrameLayout frameOne, @NonNull FrameLayout frameTwo,
      @NonNull LinearLayout layoutOne, @NonNull ImageButton buttonOne,
      @NonNull ImageView imageView, @NonNull MyFlashOverlay flashOverlay,
      @NonNull ImageButton buttonTwo, @NonNull TextView titleText,
      @NonNull IncludedButtonsBinding includedOne, @NonNull RadioButton radioOne,
      @NonNull ProgressBar progressBar, @NonNull Button button, @NonNull FrameLayout frameThree,
      @NonNull RadioButton radioTwo, @NonNull CheckBox checkBox,
      @NonNull IncludedRowBinding includedTwo, @NonNull ImageButton buttonThree,
      @NonNull LinearLayout layoutTwo, @NonNull RadioGroup radioGroup, @NonNull Toolbar toolbar) {
    this.rootLayout = rootLayout;
    this.frameOne = frameOne;
    this.frameTwo = frameTwo;
    this.layoutOne = layoutOne;
    this.buttonOne = buttonOne;
    this.imageView = imageView;
    this.flashOverlay = flashOverlay;
    this.buttonTwo = buttonTwo;
    this.titleText = titleText;
    this.includedOne = includedOne;
    this.radioOne = radioOne;
    this.progressBar = progressBar;
    this.button = button;
    this.frameThree = frameThree;
    this.radioTwo = radioTwo;
    this.checkBox = checkBox;
    this.includedTwo = includedTwo;
    this.buttonThree = buttonThree;
    this.layoutTwo = layoutTwo;
    this.radioGroup = radioGroup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentMapOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the call returns the layout root itself rather than the
    // parent, which is what bind needs; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_map_options, parent, false);
    // When attachToParent is true, parent must be non-null despite @Nullable, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapOptionsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the resource id of
    // the lookup that failed.
    int id;
    // Any null lookup breaks out of this block, and the return at its end is reached only when all
    // twenty views were found. If several views are absent, the one reported is the first in this
    // sequence.
    missingId: {
      id = R.id.frame_one;
      // findChildViewById searches beneath rootView for the id, and a view of a different class
      // than the declared variable fails the assignment with a ClassCastException.
      FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = R.id.frame_two;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      id = R.id.layout_one;
      LinearLayout layoutOne = ViewBindings.findChildViewById(rootView, id);
      if (layoutOne == null) {
        break missingId;
      }

      id = R.id.button_one;
      ImageButton buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.flash_overlay;
      MyFlashOverlay flashOverlay = ViewBindings.findChildViewById(rootView, id);
      if (flashOverlay == null) {
        break missingId;
      }

      id = R.id.button_two;
      ImageButton buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.included_one;
      // The include is found as a plain View and handed to IncludedButtonsBinding.bind, which
      // resolves its own children; any exception from that call propagates unchanged.
      View includedOne = ViewBindings.findChildViewById(rootView, id);
      if (includedOne == null) {
        break missingId;
      }
      IncludedButtonsBinding binding_includedOne = IncludedButtonsBinding.bind(includedOne);

      id = R.id.radio_one;
      RadioButton radioOne = ViewBindings.findChildViewById(rootView, id);
      if (radioOne == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.frame_three;
      FrameLayout frameThree = ViewBindings.findChildViewById(rootView, id);
      if (frameThree == null) {
        break missingId;
      }

      id = R.id.radio_two;
      RadioButton radioTwo = ViewBindings.findChildViewById(rootView, id);
      if (radioTwo == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.included_two;
      View includedTwo = ViewBindings.findChildViewById(rootView, id);
      if (includedTwo == null) {
        break missingId;
      }
      // Same pattern as the first include, with IncludedRowBinding resolving the row's children.
      IncludedRowBinding binding_includedTwo = IncludedRowBinding.bind(includedTwo);

      id = R.id.button_three;
      ImageButton buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = R.id.layout_two;
      LinearLayout layoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (layoutTwo == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting rootView assumes the layout root is a LinearLayout. Arguments must follow the
      // constructor order: three FrameLayouts and three ImageButtons share types, so swapping two
      // of them compiles but binds the wrong views.
      return new FragmentMapOptionsBinding((LinearLayout) rootView, frameOne, frameTwo, layoutOne,
          buttonOne, imageView, flashOverlay, buttonTwo, titleText, binding_includedOne, radioOne,
          progressBar, button, frameThree, radioTwo, checkBox, binding_includedTwo, buttonThree,
          layoutTwo, radioGroup, toolbar);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name so the message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
