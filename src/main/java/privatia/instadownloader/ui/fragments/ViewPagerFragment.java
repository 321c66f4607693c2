/*
 * Extends NativeAdFragment with an options menu shared by pager screens, whose one handled item
 * opens an installed app through its launch intent, and leaves the icon and native ad hooks to
 * subclasses.
 */
package privatia.instadownloader.ui.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.util.AppUtils;

import privatia.instadownloader.R;

public abstract class ViewPagerFragment extends NativeAdFragment {
    private static final String TAG = ViewPagerFragment.class.getSimpleName();

    abstract int getIconRes();

    abstract int loadNativeAd();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu: ");

        inflater.inflate(R.menu.menu_viewpager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected: ");
        switch (item.getItemId()) {
            case R.id.action_instagram:
                openInstagram();
                break;
            default:
                break;
        }
        // Returns true for every item, handled or not, so the selection is consumed here and not
        // passed on to other handlers.
        return true;
    }

    private void openInstagram() {
        try {
            final String appId = "com.instagram.android";
            // getLaunchIntentForPackage gives null when the package is absent or has no launcher
            // entry; the failure that follows, like one from a detached fragment, lands in the
            // catch and shows the not-installed toast.
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(appId);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            AppUtils.showShortToast(getString(R.string.instagram_not_installed));
        }
    }
}
