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
import privatia.instadownloader.ui.adapters.ListAdapter;
import privatia.instadownloader.ui.view.WrapContentLinearLayoutManager;

/**
 * Base for vertical list screens. It adds a divider list, forwards pause, resume and destroy to
 * the ad view, and routes item clicks to the handle hooks.
 */
public abstract class BaseMediaFragment extends BannerAdFragment implements ListAdapter.Listener {
    /**
     * Static, so it is shared by every instance. Setting it to false makes the next resumed
     * fragment scroll once to its stored position.
     */
    public static boolean positionRestored = true;
    private static final String LOG_TAG = BaseMediaFragment.class.getSimpleName();
    protected RecyclerView recyclerView;
    protected ListAdapter adapter;
    protected com.google.android.gms.ads.f_2 adView;
    private View rootView;
    private int position = 0;

    private WrapContentLinearLayoutManager layoutManager;
    private DividerItemDecoration dividerDecoration;


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Created once per fragment and reused, because the view below is inflated only once.
        layoutManager = new WrapContentLinearLayoutManager(o());
        dividerDecoration = new DividerItemDecoration(o(), DividerItemDecoration.VERTICAL);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onPrepareListView();
        i(true);
        // The listener is re-attached on every call, because the method below clears it.
        adapter.setListener(this);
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
        onListViewCreated();

        return rootView;
    }


    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }


    @Override
    public void e0() {
        adapter.setListener(null);
        super.e0();
    }

    @Override
    public void c0() {
        // After this, updateAdapter does nothing, and the click handlers only log exceptions.
        adapter = null;
        if (adView != null) {
            adView.a();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        super.c0();


    }

    @Override
    public void onItemSecondaryActionClick(int position) {
        try {
            handleItemSecondaryAction(adapter.getItem(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMediaActionClick(int position, Media media) {

        // The item's URL is handled before the media action, and the same applies to the secondary
        // action below.
        onUrlClick(position);
        handleMediaAction(media);
    }

    @Override
    public void onMediaSecondaryActionClick(int position, Media media) {

        onUrlClick(position);
        handleMediaSecondaryAction(media);
    }

    @Override
    public void g0() {
        if (adView != null) {
            adView.b();
        }
        super.g0();
    }

    @Override
    public void h0() {
        Log.d(LOG_TAG, "onResume: ");
        if (adView != null) {
            adView.c();
        }
        if (!positionRestored) {
            // Reads "position", defaulting to 0, and then clears the flag so the scroll happens
            // only once.
            position = t().getInt("position", 0);

            recyclerView.getLayoutManager().i(position);
            positionRestored = true;
        }
        super.h0();
    }

    @Override
    public void updateAdapter() {
        if (adapter != null) {
            recyclerView.getRecycledViewPool().b();
            adapter.d();
        }
    }

    @Override
    public void onFileClick(String fileName) {
        handleFile(fileName);
    }

    @Override
    public boolean b(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                o().onBackPressed();
        }
        return super.b(item);
    }

    @Override
    public void onItemActionClick(int position) {
        try {
            this.handleItemAction(adapter.getItem(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUrlClick(int position) {
        try {
            String url = adapter.getItem(position).getUrl();
            this.handleUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {

        super.a(menu, inflater);
    }

    @Override
    public void selectObject(InstaObject instaObject) {

    }
}
