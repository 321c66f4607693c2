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
 * which is taken from the activity in c().
 */
public class OptionsFragment extends BaseFragment {
    private View rootView;
    private FragmentManager fragmentManager;


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        i(false);
        onPrepareView();
        rootView = inflater.inflate(R.layout.fragment_options, container, false);
        nativeAdContainer = (ViewGroup) rootView.findViewById(R.id.native_ad_container);
        // A new SettingsFragment replaces the container each time the view is built.
        // fragmentManager must already be set.
        fragmentManager.beginTransaction().replace(R.id.optionsContainer, new SettingsFragment()).commit();
        return rootView;
    }


    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Override
    public void updateAdapter() {

    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        fragmentManager = o().getFragmentManager();
    }

    @Override
    public void onIndexSelected(int selectedIndex) {

    }

    @Override
    public void c0() {
        super.c0();
    }

    @Override
    public void selectObject(InstaObject instaObject) {

    }

    /**
     * This screen has no empty state. Either getter throws if called.
     */
    @Override
    protected int getEmptyIconRes() {
        throw new AbstractMethodError();
    }

    @Override
    protected int getEmptyTextRes() {
        throw new AbstractMethodError();
    }

    @Override
    public void e0() {
        super.e0();
    }

}
