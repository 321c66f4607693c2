package privatia.instadownloader.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.model.InstaObject;

/**
 * Detail screen of one post saved to the gallery; the Gallery counterpart of MediaItemFragment.
 */
public class ExploreFragment extends ProfileMediaFragment {

    /**
     * Creates the screen for the post, stored under "data" in the arguments.
     */
    public static Fragment newInstance(InstaObject data) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        Fragment fragment = new ExploreFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
