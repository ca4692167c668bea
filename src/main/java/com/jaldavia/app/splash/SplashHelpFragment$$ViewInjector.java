/*
 * Binds the help fragment's image view by id and clears it on reset; findRequiredView fails if the
 * layout lacks R.id.image.
 */
package com.jaldavia.app.splash;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

public class SplashHelpFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final SplashHelpFragment target, Object source)
    {
        target.mImage = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    }

    public static void reset(SplashHelpFragment target)
    {
        target.mImage = null;
    }
}
