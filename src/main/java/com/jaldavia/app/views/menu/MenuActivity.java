/*
 * Shows the menu by putting a MenuFragment into the single_fragment layout's R.id.fragment
 * container.
 */
package com.jaldavia.app.views.menu;

import android.os.Bundle;

import com.jaldavia.app.R;
import com.jaldavia.app.menu.MenuFragment;
import com.jaldavia.app.views.base.BaseActivity;

/**
 * The menu screen: a toolbar over the menu fragment.
 */
public class MenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);
        // Only on a fresh start: on recreation the fragment manager restores the fragment already
        // there, and replacing it would drop its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, new MenuFragment())
                    .commit();
        }
    }
}
