/*
 * Shows a vertical, divided list of languages from LanguageAdapter, scrolled to the adapter's
 * selected position. Tapping the floating button writes two entries to AppMain's preferences: a
 * flag that a language was chosen and the chosen language's code. It then goes back and recreates
 * the host activity. The view and adapter are built on the first onCreateView call and returned
 * unchanged on later calls. The Marker and data callbacks at the end have empty bodies.
 */
package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.InstaObject;
import app.util.AppConstants;
import app.util.Marker;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.profiles.LanguageAdapter;

public class LanguageFragment extends BaseFragment implements Marker {

    private View rootView;
    private RecyclerView recyclerView;
    private LanguageAdapter languageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These two calls come before the reuse check, so they also run when a cached view is
        // returned.
        setHasOptionsMenu(true);
        hideBottomBar();
        // A cached view keeps the adapter, its selection and the click listener from the first
        // build; nothing below runs again.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_language, container, false);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = rootView.findViewById(R.id.selection_list);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        languageAdapter = new LanguageAdapter();
        recyclerView.setAdapter(languageAdapter);
        // Opens the list at the current selection so it is visible without scrolling.
        recyclerView.scrollToPosition(languageAdapter.getSelectedPosition());
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //set Language to Prefs
                AppMain.getInstance().getPreferences().edit().putBoolean(AppConstants.languageSelectedKey, true).apply();
                // Each edit() is applied separately. The stored value is the code of whatever
                // language the adapter reports as selected at the moment of the tap.
                AppMain.getInstance().getPreferences().edit().putString(AppConstants.selectedLanguageKey, languageAdapter.getSelectedLanguage().getCode()).apply();
                // recreate activity to apply changes
                getActivity().onBackPressed();
                // onBackPressed runs first, then the activity is rebuilt.
                getActivity().recreate();
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home/up arrow is treated like the back key. The item is still passed to super, and
        // super's result is returned.
        if (id == android.R.id.home) {

            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataDetached() {

    }

    @Override
    public void selectItem(InstaObject item) {

    }

    @Override
    public void onPermissionResult(int position) {

    }

    @Override
    public void onDestroy() {
        if (languageAdapter != null) {
            super.onDestroy();
        }
    }

    @Override
    public void onDataReady() {

    }
}
