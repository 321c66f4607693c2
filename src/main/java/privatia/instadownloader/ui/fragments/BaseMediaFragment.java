/*
 * Shows media items in a vertical RecyclerView with dividers and routes each row action from the
 * adapter to helpers inherited from the base class: delete confirmation, moving to the gallery,
 * copying the caption, sharing and playback. Subclasses must assign adapter before onCreateView,
 * which attaches it as the listener on every call. The root view is inflated once and reused on
 * later view creations, so the layout manager and divider are built once in onCreate. The static
 * positionRestored flag gives a single scroll to the "position" argument on the next resume, and
 * the ad view follows pause, resume and destroy.
 */
package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.model.InstaObject;
import app.model.Media;
import privatia.instadownloader.R;
import privatia.instadownloader.ui.profiles.BaseListAdapter;
import privatia.instadownloader.ui.view.WrapContentLinearLayoutManager;

public abstract class BaseMediaFragment extends BannerAdFragment implements BaseListAdapter.ListActionListener {
    /**
     * Static, so shared by every instance: while it is false, the next onResume of any instance
     * scrolls to its "position" argument and sets it back to true.
     */
    public static boolean positionRestored = true;
    private static final String LOG_TAG = BaseMediaFragment.class.getSimpleName();
    protected RecyclerView recyclerView;
    protected BaseListAdapter adapter;
    protected com.google.android.gms.ads.BaseAdView adView;
    private View rootView;
    private int position = 0;

    private WrapContentLinearLayoutManager layoutManager;
    private DividerItemDecoration dividerDecoration;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView because the cached root view keeps this same
        // manager and decoration attached across view recreations.
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        dividerDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideBottomBar();
        setHasOptionsMenu(true);
        // Set on every view creation, including when the cached root is returned, because
        // onDestroyView clears it.
        adapter.setListener(this);
        // Returning the cached root skips a second addItemDecoration, which would stack the
        // divider, and skips reloading the banner ad.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        nativeAdContainer = (ViewGroup) rootView.findViewById(R.id.native_ad_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleList);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadBannerAd();

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        // Detaches the listener so adapter callbacks arriving after the view is gone do not reach
        // this fragment.
        adapter.setListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // With adapter null, later onDataReady calls do nothing.
        adapter = null;
        if (adView != null) {
            adView.destroy();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        super.onDestroy();


    }

    @Override
    public void onDeleteClick(int position) {
        try {
            // A stale or out-of-range position, or a failing helper, is printed and swallowed
            // rather than crashing the click.
            confirmDelete(adapter.getDataItem(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRepostClick(int position, Media media) {

        // The caption is copied before sharing, and the same happens in onShareClick.
        onCopyClick(position);
        shareToInstagram(media);
    }

    @Override
    public void onShareClick(int position, Media media) {

        onCopyClick(position);
        shareToOthers(media);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume: ");
        if (adView != null) {
            adView.resume();
        }
        if (!positionRestored) {
            // Reads the "position" argument with a default of 0, so the fragment needs arguments
            // whenever the flag is false.
            position = getArguments().getInt("position", 0);

            recyclerView.getLayoutManager().scrollToPosition(position);
            positionRestored = true;
        }
        super.onResume();
    }

    @Override
    public void onDataReady() {
        if (adapter != null) {
            // Clearing the recycled view pool makes every row bind into a newly created holder
            // instead of reusing an old one.
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProfileClick(String fileName) {
        playVideo(fileName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes back through the activity, then the superclass result is still
                // returned.
                getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveClick(int position) {
        try {
            this.moveToGallery(adapter.getDataItem(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCopyClick(int position) {
        try {
            String url = adapter.getDataItem(position).getText();
            this.copyCaption(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void selectItem(InstaObject instaObject) {

    }
}
