package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.adapters.DownloadsAdapter;

/**
 * <h3>DownloadsFragment</h3>
 * <p>
 * This class is inherited from BaseMediaFragment
 * <p>
 * It is used to load the downloaded Media files
 * and display it in the UI.
 * </p>
 */

public class DownloadsFragment extends BaseMediaFragment {

    /**
     * The position is stored under "position" in the arguments. The static reloadRequested flag is
     * cleared every time an instance is made.
     */
    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        DownloadsFragment fragment = new DownloadsFragment();
        fragment.m(args);
        reloadRequested = false;
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        //Set activity title
        try {
            // Any failure while setting the title is ignored, so the view is still created.
            AppCompatActivity activity = (AppCompatActivity) o();
            activity.p().a(o().getString(R.string.downloads));
        } catch (Exception e) {
        }

        return super.a(inflater, parent, savedInstanceState);
    }

    @Override
    public void c(Bundle savedState) {
        super.c(savedState);
        adapter = new DownloadsAdapter(c.c.a.c_2.a(this));
    }

    @Override
    public void c0() {
        try {
            c.c.a.c_2.b(v()).b();
            // This call runs on a separate thread, after the call above has finished on the
            // current thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    c.c.a.c_2.b(v()).a();
                }
            }).start();
        } catch (Exception e) {
        }
        super.c0();
    }

    @Override
    public void onItemClick(int position) {

        try {
            fragmentListener.openFragment(MediaItemFragment.repostMedia(adapter.getItem(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyNewItemAddedAt(final int position) {

        RecyclerView.Adapter mAdapter = adapter;

        // Nothing happens if no adapter has been set yet.
        if (mAdapter != null) {

            mAdapter.d(position);

        }
    }
}
