package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.profiles.GalleryListAdapter;

/**
 * The Gallery list: the posts saved to the gallery as a vertical feed, scrolled to the post tapped
 * in the Gallery grid. A row's caption opens the post's detail screen (ExploreFragment).
 */
public class GalleryItemsFragment extends BaseMediaFragment {

    /**
     * The position is stored under "position" in the arguments; the list scrolls there once.
     */
    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        GalleryItemsFragment fragment = new GalleryItemsFragment();
        fragment.setArguments(args);
        positionRestored = false;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        try {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setTitle(getActivity().getString(R.string.gallery));
        } catch (Exception e) {
        }
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        adapter = new GalleryListAdapter(Glide.with(this));
    }

    @Override
    public void onCaptionExpand(int position) {
        try {
            listener.switchFragment(ExploreFragment.newInstance(adapter.getDataItem(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionResult(int position) {
        if (adapter != null) {
            adapter.notifyItemInserted(position);
        }
    }
}
