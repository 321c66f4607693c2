/*
 * Switches visibility between this list and a separate empty view, based on the adapter's item
 * count. setAdapter moves an observer from the old adapter to the new one, and the observer calls
 * checkIfEmpty on change, insert and remove. setEmptyView and setAdapter also check at once, so
 * they can be called in either order.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows emptyView instead of itself while its adapter has no items. It
 * re-checks whenever the adapter reports a change.
 */
public class RecycleViewWithEmptyView extends RecyclerView {

    private View emptyView;

    /**
     * Item-range changed and moved events are not observed because they never change the item
     * count.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecycleViewWithEmptyView(Context context) {
        super(context);
    }

    public RecycleViewWithEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleViewWithEmptyView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // Unregistering from the previous adapter first means its later changes no longer toggle
        // this view's visibility.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Until both an empty view and an adapter exist, neither view's visibility is touched.
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean empty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // GONE rather than INVISIBLE, so the hidden view takes no space in its layout.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
