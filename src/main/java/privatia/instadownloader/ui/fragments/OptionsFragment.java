/*
 * Shows the options screen, which inflates its layout on every view creation and puts a newly
 * created SettingsFragment into it. It holds no list data, so the data-ready, permission and
 * selection callbacks do nothing, and it turns off its options menu while showing the bottom bar.
 */
package privatia.instadownloader.ui.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.InstaObject;
import privatia.instadownloader.R;

/**
 * Hosts SettingsFragment in optionsContainer using the framework android.app FragmentManager,
 * which is taken from the activity in onCreate().
 */
public class OptionsFragment extends BaseListFragment {
    private View rootView;
    private FragmentManager fragmentManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        showBottomBar();
        rootView = inflater.inflate(R.layout.fragment_options, container, false);
        nativeAdContainer = (ViewGroup) rootView.findViewById(R.id.native_ad_container);
        // replace removes whatever fragment optionsContainer already holds before adding the new
        // one, and it relies on onCreate having set fragmentManager first.
        fragmentManager.beginTransaction().replace(R.id.optionsContainer, new SettingsFragment()).commit();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so it is ready before onCreateView runs its transaction.
        fragmentManager = getActivity().getFragmentManager();
    }

    @Override
    public void onPermissionResult(int selectedIndex) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void selectItem(InstaObject instaObject) {

    }

    @Override
    protected int getEmptyIconRes() {
        throw new AbstractMethodError();
    }

    @Override
    protected int getEmptyTextRes() {
        throw new AbstractMethodError();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
