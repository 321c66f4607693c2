/*
 * Inflates a help layout into a bottom sheet once per instance and keeps it in rootView, so later
 * onCreateView calls return the same view without inflating or wiring the button again.
 */
package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import privatia.instadownloader.R;

/**
 * Help bottom sheet whose single button calls dismiss().
 */
public class UrlHelpDialogFragment extends BottomSheetDialogFragment {
    private View rootView;
    private MaterialButton gotItButton;

    public UrlHelpDialogFragment() {
    }

    public static UrlHelpDialogFragment newInstance() {
        UrlHelpDialogFragment fragment = new UrlHelpDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A repeated call returns the cached view with its listener already set; container and
        // savedInstanceState are then ignored.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_bottom_sheet_educate, container, false);
        gotItButton = rootView.findViewById(R.id.btnGotIt);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

}
