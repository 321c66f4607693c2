package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.InstaObject;
import app.model.ProfileObject;

import c.c.a.c_2;

import privatia.instadownloader.R;
import privatia.instadownloader.services.DataService;
import privatia.instadownloader.ui.adapters.ProfilesAdapter;
import privatia.instadownloader.ui.view.RecycleViewWithEmptyView;

/**
 * List of saved profiles. c() builds the adapter, layout manager and divider, and a() attaches
 * them to the view, so c() must run before a().
 */
public class ProfilesFragment extends BaseListFragment implements ProfilesAdapter.OnProfileClickListener {
    private static final String TAG = ProfilesFragment.class.getSimpleName();
    protected View rootView;
    protected RecycleViewWithEmptyView recyclerView;
    protected LinearLayoutManager layoutManager;
    private DividerItemDecoration itemDecoration;


    private ProfilesAdapter adapter;

    public ProfilesFragment() {
    }

    private void refreshData() {
        DataService.startLoadProfileData(o());
    }

    @Override
    public void onClearData() {
        if (adapter != null) {
            // Clears cached view holders so rows from earlier data are not rebound.
            recyclerView.getRecycledViewPool().b();
        }
        adapter.d();
    }

    @DrawableRes
    @Override
    int getEmptyIconRes() {
        return R.drawable.ic_profiles_empty;
    }

    @StringRes
    @Override
    int getEmptyTextRes() {
        return R.string.profiles_fragment_empty_text;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initBase();
        i(true);
        if (rootView != null) // Reuse the view if it was already created
            return rootView;
        // refreshData runs only when the view is first inflated. A reused rootView keeps the data
        // it already shows.
        rootView = inflater.inflate(R.layout.fragment_containt, container, false);
        //Getting references to the views
        recyclerView = rootView.findViewById(R.id.recycleGrid);
        nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        View emptyView = rootView.findViewById(R.id.emptyView);

        AppCompatImageView m = rootView.findViewById(R.id.empttImageViewIconHolder);
        TextView textView = (AppCompatTextView) rootView.findViewById(R.id.emptyTextView);
        c_2.a(this)
                .a(Integer.valueOf(getEmptyIconRes()))
                .a(m);
        textView.setText(getEmptyTextRes());
        //setting properties of recycleView
        recyclerView.setEmptyView(emptyView);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
        refreshData();
        return rootView;
    }

    @Override
    public void onItemClick(InstaObject item) {

    }

    @Override
    public void onProfileClick(int position, ProfileObject profile) {
        // Any active action mode is closed before the detail dialog opens.
        dismissActionMode();
        ProfileDetailDialog detailDialog = ProfileDetailDialog.newInstance(profile);
        detailDialog.a(o().l(), detailDialog.O());
    }

    @Override
    public void onItemInserted(int position) {
        if (adapter != null) {
            adapter.d();
        }
    }


    @Override
    public void b(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");
        // The click listener is set here and cleared in e0, so profile clicks reach this fragment
        // only between those two calls.
        adapter.setOnProfileClickListener(this);
        super.b(savedInstanceState);
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        super.c(savedInstanceState);
        k(true);
        layoutManager = new LinearLayoutManager(o());
        itemDecoration = new DividerItemDecoration(o(), DividerItemDecoration.VERTICAL);

        adapter = new ProfilesAdapter(c_2.a(this));

    }

    @Override
    public void c0() {
        Log.d(TAG, "onDestroy: ");
        // Dropping the adapter and detaching it from the RecyclerView releases the view references
        // held here. After this, onItemInserted skips its adapter call.
        adapter = null;
        if (recyclerView != null) {
            recyclerView.removeAllViews();
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        super.c0();
    }

    @Override
    public void e0() {
        super.e0();
        adapter.setOnProfileClickListener(null);
    }
}
