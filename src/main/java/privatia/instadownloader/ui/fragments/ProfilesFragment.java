/*
 * Lists saved profiles in a RecycleViewWithEmptyView, which shows an icon and a text instead of
 * the list when there are no items. The first onCreateView call inflates the view and asks
 * DataService to load profile data. onDataReady then drops the cached row views and redraws the
 * whole adapter. Tapping a profile closes any open action mode and shows a ProfilesSheet for that
 * profile. Because the instance is retained, the adapter, layout manager and inflated view survive
 * activity recreation, and onCreateView hands back the same view.
 */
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

import com.bumptech.glide.Glide;

import privatia.instadownloader.R;
import privatia.instadownloader.services.DataService;
import privatia.instadownloader.ui.profiles.ProfileListAdapter;
import privatia.instadownloader.ui.view.RecycleViewWithEmptyView;

/**
 * List of saved profiles. onCreate() builds the adapter, layout manager and divider, and
 * onCreateView() attaches them to the view, so onCreate() must run before onCreateView().
 */
public class ProfilesFragment extends BaseListFragment implements ProfileListAdapter.OnProfileClickListener {
    /**
     * Tag used by the lifecycle log lines.
     */
    private static final String TAG = ProfilesFragment.class.getSimpleName();
    protected View rootView;
    protected RecycleViewWithEmptyView recyclerView;
    protected LinearLayoutManager layoutManager;
    private DividerItemDecoration itemDecoration;


    private ProfileListAdapter adapter;

    public ProfilesFragment() {
    }

    /**
     * Only starts the load. The list is redrawn later, in onDataReady, not here.
     */
    private void refreshData() {
        DataService.startLoadProfileData(getActivity());
    }

    @Override
    public void onDataReady() {
        // adapter is null after onDestroy, so a late call does nothing.
        if (adapter != null) {
            // Clearing the recycled pool before notifying makes rows be created fresh rather than
            // rebound from cached holders.
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showBottomBar();
        setHasOptionsMenu(true);
        // On reuse, refreshData is skipped as well, so the load starts only when the view is first
        // inflated.
        if (rootView != null) // Reuse the view if it was already created
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_containt, container, false);
        //Getting references to the views
        recyclerView = rootView.findViewById(R.id.recycleGrid);
        // nativeAdContainer is a field inherited from the base class.
        nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        View emptyView = rootView.findViewById(R.id.emptyView);

        AppCompatImageView emptyImageView = rootView.findViewById(R.id.empttImageViewIconHolder);
        TextView textView = (AppCompatTextView) rootView.findViewById(R.id.emptyTextView);
        // Glide loads the drawable resource id, boxed as an Integer, into the empty-state image.
        Glide.with(this)
                .load(Integer.valueOf(getEmptyIconRes()))
                .into(emptyImageView);
        textView.setText(getEmptyTextRes());
        //setting properties of recycleView
        recyclerView.setEmptyView(emptyView);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
        // The load is requested after the adapter is attached, so a later onDataReady has a list
        // to redraw.
        refreshData();
        return rootView;
    }

    @Override
    public void selectItem(InstaObject item) {

    }

    @Override
    public void onProfileClick(int position, ProfileObject profile) {
        // Any open action mode is closed before the detail sheet is shown on the activity's
        // fragment manager.
        dismissActionMode();
        ProfilesSheet detailDialog = ProfilesSheet.newInstance(profile);
        detailDialog.show(getActivity().getSupportFragmentManager(), detailDialog.getTag());
    }

    @Override
    public void onPermissionResult(int position) {
        // The position argument is not used; the whole list is redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");
        // The click listener is set here and cleared in onDestroyView, so profile clicks reach
        // this fragment only between those two calls.
        adapter.setOnProfileClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, a configuration change does not call onCreate again. The
        // objects built here are kept along with rootView.
        setRetainInstance(true);
        layoutManager = new LinearLayoutManager(getActivity());
        itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);

        // The adapter gets a Glide request manager tied to this fragment's lifecycle.
        adapter = new ProfileListAdapter(Glide.with(this));

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // adapter is cleared first, so the null checks in onDataReady and onPermissionResult turn
        // later callbacks into no-ops.
        adapter = null;
        if (recyclerView != null) {
            // Child views are removed and the adapter is detached before the reference is dropped.
            recyclerView.removeAllViews();
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.setOnProfileClickListener(null);
    }
}
