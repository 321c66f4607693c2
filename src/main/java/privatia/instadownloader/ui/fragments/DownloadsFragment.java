package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.profiles.DownloadsAdapter;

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
     * The position is stored under "position" in the arguments. The static positionRestored flag is
     * cleared every time an instance is made.
     */
    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        DownloadsFragment fragment = new DownloadsFragment();
        fragment.setArguments(args);
        positionRestored = false;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        //Set activity title
        try {
            // Any failure while setting the title is ignored, so the view is still created.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setTitle(getActivity().getString(R.string.downloads));
        } catch (Exception e) {
        }

        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        adapter = new DownloadsAdapter(Glide.with(this));
    }

    @Override
    public void onDestroy() {
        try {
            Glide.get(getContext()).clearMemory();
            // This call runs on a separate thread, after the call above has finished on the
            // current thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(getContext()).clearDiskCache();
                }
            }).start();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onCaptionExpand(int position) {

        try {
            listener.switchFragment(MediaItemFragment.newInstance(adapter.getDataItem(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionResult(final int position) {

        // Nothing happens if no adapter has been set yet.
        if (adapter != null) {

            adapter.notifyItemInserted(position);

        }
    }
}
