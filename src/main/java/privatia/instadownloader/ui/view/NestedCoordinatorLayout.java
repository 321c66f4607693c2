/*
 * CoordinatorLayout that, besides acting as a nested-scrolling parent for its descendants, also
 * acts as a nested-scrolling child of an outer parent. Each nested event from a descendant is
 * first handled by super, which runs the behaviors, and is then passed up through a
 * NestedScrollingChildHelper. For a pre-scroll, the behaviors take their share first, the outer
 * parent is offered the rest, and the sum is reported back. A scroll starts if either side accepts
 * it, stopping stops the outer chain too, and flings are handled the same way. Both the typed and
 * the untyped callback overloads follow this pattern, and every constructor enables nested
 * scrolling.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild {

    /**
     * Field initializers run before the constructor bodies, so the helper exists by the time
     * setNestedScrollingEnabled reaches it.
     */
    private NestedScrollingChildHelper nestedScrollHelper=new NestedScrollingChildHelper(this);
    public NestedCoordinatorLayout(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public NestedCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public NestedCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }

    /**
     * Typed overload: ends the behaviors' scroll, then the outer parent's.
     */
    @Override
    public void onStopNestedScroll(View target, int type) {
        super.onStopNestedScroll(target, type);
        stopNestedScroll();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Forwards the same consumed and unconsumed amounts upward, with no window offset
        // requested.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {

        // Row 0 holds what the behaviors consumed and row 1 what the parent consumed. The parent
        // is offered only what the behaviors left.
        int[][] newConsume = new int[2][2];

        // Behaviors write what they consumed into row 0, never into the caller's array directly.
        super.onNestedPreScroll(target, dx, dy, newConsume[0], type);

        // Example: dy 50, behaviors take 20, the outer parent is offered 30 and takes 10, so
        // consumed[1] becomes 30.
        dispatchNestedPreScroll(dx - newConsume[0][0], dy - newConsume[0][1], newConsume[1], null);

        // Reports the combined amount to the scrolling descendant so it scrolls only what neither
        // side used.
        consumed[0] = newConsume[0][0] + newConsume[1][0];
        consumed[1] = newConsume[0][1] + newConsume[1][1];


    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        boolean result = super.onStartNestedScroll(child, target, axes, type);
        // startNestedScroll is the left operand, so the outer chain is always started, even when
        // super already accepted.
        return startNestedScroll(axes) || result;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // Returns whether the outer parent consumed the fling.
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // Fills consumed with what the outer parent took, and returns false when there is no
        // active outer parent.
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        // True only while a nested scroll started by startNestedScroll is active.
        return nestedScrollHelper.hasNestedScrollingParent();

    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }


    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        boolean result = super.onNestedFling(target, velocityX, velocityY, consumed);
        // Forwarding is the left operand, so the outer parent always sees the fling, whatever the
        // behaviors returned.
        return dispatchNestedFling(velocityX, velocityY, consumed) || result;

    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean result = super.onNestedPreFling(target, velocityX, velocityY);
        // Same order as onNestedFling: the outer parent is always offered the pre-fling.
        return dispatchNestedPreFling(velocityX, velocityY) || result;
    }

    /**
     * Untyped overload with the same split: behaviors first, the rest offered upward, and the sum
     * reported back.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        int[][] newConsume = new int[2][2];

        super.onNestedPreScroll(target, dx, dy, newConsume[0]);

        dispatchNestedPreScroll(dx - newConsume[0][0], dy - newConsume[0][1], newConsume[1], null);

        consumed[0] = newConsume[0][0] + newConsume[1][0];
        consumed[1] = newConsume[0][1] + newConsume[1][1];


    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Passes the descendant's scroll amounts upward after the behaviors have handled them.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        boolean result = super.onStartNestedScroll(child, target, axes);
        // As in the typed overload, the outer chain is started whether or not super accepted.
        return startNestedScroll(axes) || result;

    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        // Stops the outer chain once the behaviors have finished.
        stopNestedScroll();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // The helper holds the enabled state; while disabled, its start and dispatch calls do
        // nothing and return false.
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Looks up the view tree for a parent that accepts the given axes, and returns whether one
        // did.
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }

}
