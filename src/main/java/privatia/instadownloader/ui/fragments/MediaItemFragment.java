package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.model.InstaObject;

/**
 * <h3>MediaItemFragment</h3>
 * <p>
 * A simple {@link Fragment} subclass.
 * Use the {@link MediaItemFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class MediaItemFragment extends ProfileMediaFragment implements View.OnClickListener {

    private static final String TAG = MediaItemFragment.class.getSimpleName();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MediaItemFragment.
     */

    public static Fragment newInstance(InstaObject data) {
        Log.d(TAG, "newInstance: ");
        Bundle args = new Bundle();
        // The item is stored under the key "data". putSerializable requires InstaObject to be
        // Serializable.
        args.putSerializable("data", data);
        Fragment fragment = new MediaItemFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
