/*
 * Checks that a NestedCoordinatorLayout placed inside an ordinary CoordinatorLayout reports a
 * vertical pre-scroll as consumed by no more than the scroll distance. The child helper gives each
 * layout one view whose behavior accepts every nested scroll. The test starts a touch scroll on
 * the inner layout, then pre-scrolls 100 pixels through it.
 */
package privatia.instadownloader;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privatia.instadownloader.ui.view.NestedCoordinatorLayout;

import static org.junit.Assert.assertEquals;

/** The app's own views, where no screen's layout reaches the case. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /** A behavior that takes up to limit of each vertical pre-scroll. */
    private static View child(CoordinatorLayout parent, final int limit) {
        View view = new View(AppHost.app());
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(10, 10);
        params.setBehavior(new CoordinatorLayout.Behavior<View>() {
            @Override
            public boolean onStartNestedScroll(@NonNull CoordinatorLayout layout, @NonNull View child, @NonNull View directTarget,
                                               @NonNull View target, int axes, int type) {
                // Returning true lets CoordinatorLayout mark this behavior as accepted, and only
                // accepted behaviors receive the later onNestedPreScroll.
                return true;
            }

            @Override
            public void onNestedPreScroll(@NonNull CoordinatorLayout layout, @NonNull View child, @NonNull View target,
                                          int dx, int dy, @NonNull int[] consumed, int type) {
                // With limit 30 and dy 100 this takes 30. With Integer.MAX_VALUE it takes all of
                // dy.
                consumed[1] = Math.min(dy, limit);
            }
        });
        parent.addView(view, params);
        return view;
    }

    @Test
    public void nestedPreScrollConsumesNoMoreThanTheDistance() {
        CoordinatorLayout outer = new CoordinatorLayout(AppHost.app());
        NestedCoordinatorLayout inner = new NestedCoordinatorLayout(AppHost.app());
        outer.addView(inner, new CoordinatorLayout.LayoutParams(100, 100));
        // The outer child takes whatever is offered to it, so any double counting between the two
        // layouts would push the total above 100.
        child(outer, Integer.MAX_VALUE);
        View target = child(inner, 30);
        // The scroll must be started first, or no behavior is accepted and the pre-scroll reaches
        // none of them.
        inner.onStartNestedScroll(target, target, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);

        int[] consumed = new int[2];
        inner.onNestedPreScroll(target, 0, 100, consumed, ViewCompat.TYPE_TOUCH);
        // The inner child takes 30 and the outer child would take any remainder, yet the combined
        // total must stay exactly 100.
        assertEquals(100, consumed[1]);
    }
}
