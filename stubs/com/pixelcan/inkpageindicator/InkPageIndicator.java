// Stand-in for InkPageIndicator (ink-page-indicator, not served here): the dot row of the
// PageIndicatorView stand-in, one dot per page of the ViewPager it follows.
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.util.AttributeSet;

import com.rd.PageIndicatorView;

public class InkPageIndicator extends PageIndicatorView {

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
