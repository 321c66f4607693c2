/*
 * Scrolling-view behavior that gives a MATCH_PARENT child an exact height when it depends on an
 * AppBarLayout that is already laid out. The height is the parent height minus the bar's measured
 * height plus the smaller of the bar's total scroll range and the parent height minus heightUsed.
 * For a 1000 px parent, a 300 px bar with a 200 px scroll range and no height used, that is 1000 -
 * 300 + 200 = 900 px, which fills the parent once the bar is fully collapsed. In every other case
 * it returns false, and CoordinatorLayout measures the child itself.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class FixedHeightScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedHeightScrollingViewBehavior() {
    }

    public FixedHeightScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the first AppBarLayout in the list, or null when there is none.
     */
    private static AppBarLayout findAppBarLayout(List<View> views) {
        int i = 0;
        for (int z = views.size(); i < z; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            List<View> dependencies = parent.getDependencies(child);
            if (dependencies.isEmpty()) {
                return false;
            }

            AppBarLayout appBarLayout = findAppBarLayout(dependencies);
            if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {
                // Copies fitsSystemWindows so the child receives window insets the same way the
                // bar does.
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    ViewCompat.setFitsSystemWindows(child, true);
                }
                int height = View.MeasureSpec.makeMeasureSpec((parent.getHeight() - appBarLayout.getMeasuredHeight()) + Math.min(appBarLayout.getTotalScrollRange(), parent.getHeight() - heightUsed), View.MeasureSpec.EXACTLY);

                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, height, heightUsed);
                return true;
            }
        }
        return false;
    }
}
