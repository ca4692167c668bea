// Stand-in for androidx.percentlayout's PercentFrameLayout (not served here): the app's layouts
// give its children no percent sizes, so it lays them out as a FrameLayout does.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
