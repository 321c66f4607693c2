package privatia.instadownloader.ui.fragments;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ActionMode;

/**
 * Base for the tab lists: each names the icon and text of its empty state, and an open selection
 * mode can be closed before another screen or sheet opens.
 */
public abstract class BaseListFragment extends NativeAdFragment {

    protected ActionMode actionMode;

    @DrawableRes
    abstract int getEmptyIconRes();

    @StringRes
    abstract int getEmptyTextRes();

    protected void dismissActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }
}
