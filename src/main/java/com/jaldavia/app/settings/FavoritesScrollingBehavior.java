package com.jaldavia.app.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Slides the child up out of view as nested content scrolls down.
 */
public class FavoritesScrollingBehavior extends CoordinatorLayout.Behavior<ViewGroup>{

    public FavoritesScrollingBehavior(){
        super();
    }

    public FavoritesScrollingBehavior(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ViewGroup child, View dependency){
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, ViewGroup child,
                                       View directTargetChild, View target, int nestedScrollAxes){
        // Accepts every nested scroll on any axis.
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, ViewGroup child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed){
        int dy = dyConsumed + dyUnconsumed;
        float childTransY = child.getTranslationY();
        if(dy < 0 && childTransY < 0){
            // Scrolling up: slide the child back down, at most to its resting position.
            child.setTranslationY(Math.min(0f, childTransY - dy));
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, ViewGroup child,
                                  View target, int dx, int dy, int[] consumed){
        if(dy > 0){
            // Scrolling down
            float childTransY = child.getTranslationY();
            // Already fully hidden; nothing is consumed, so the target scrolls normally.
            if(childTransY <= -child.getHeight()){
                return;
            }
            // Moves on from the current translation, at most until the child is fully hidden. With
            // height 100, dy 30 gives -30 and a following dy 20 gives -50. The same amount is taken
            // from the target's scroll.
            int consumeDist = (int) Math.min(dy, child.getHeight() + childTransY);
            child.setTranslationY(childTransY - consumeDist);
            consumed[1] = consumeDist;
        }
    }
}
