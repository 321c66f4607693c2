package c.e.a;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import c.e.a.f.j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for FragNav 3.x's FragNavController (obfuscated a_2), under the names the app calls:
 *  - new a_2(fragmentManager, containerId)
 *  - a(c_2) rootFragmentListener, a(d_2) transactionListener, a(c.e.a.f.j) tab history strategy
 *  - a(int, Bundle)  initialize(initialTab, savedInstanceState)
 *  - a(Bundle)       onSaveInstanceState(outState)
 *  - c(int, options) switchTab
 *  - a(Fragment, options) pushFragment
 *  - b(options)      popFragment
 *  - b()             getCurrentFrag
 *  - d()             isRootFragment
 *
 * One stack of fragments per tab (root fragment from the RootFragmentListener). All fragments
 * live in the container through the real FragmentManager; only the top fragment of the current
 * tab is shown, the others are hidden. Transactions are committed (not executed at once), as
 * FragNav does; the controller knows its new fragments before they are executed.
 */
public class a_2 {
    private static final String KEY_CURRENT_TAB = "c.e.a.a_2:currentTab";
    private static final String KEY_TAG_COUNT = "c.e.a.a_2:tagCount";
    private static final String KEY_STACK = "c.e.a.a_2:stack_";
    private static final String KEY_HISTORY = "c.e.a.a_2:history";

    /** FragNav's RootFragmentListener: b(int) = getRootFragment(index), g() = numberOfRootFragments. */
    public interface c_2 {
        Fragment b(int index);

        int g();
    }

    /**
     * FragNav's TransactionListener: a(Fragment, int) = onTabTransaction(fragment, index),
     * a(Fragment, e_2) = onFragmentTransaction(fragment, transactionType).
     */
    public interface d_2 {
        void a(Fragment fragment, int index);

        void a(Fragment fragment, e_2 transactionType);
    }

    /** FragNav's TransactionType. */
    public enum e_2 {
        PUSH, POP
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private c_2 rootFragmentListener;
    private d_2 transactionListener;
    private j tabHistory;
    private final List<ArrayList<String>> stacks = new ArrayList<>();
    /** Fragments added by this controller, by tag, until the FragmentManager has them. */
    private final Map<String, Fragment> added = new HashMap<>();
    private int currentTab = -1;
    private int tagCount;

    public a_2(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /** setRootFragmentListener */
    public void a(c_2 rootFragmentListener) {
        this.rootFragmentListener = rootFragmentListener;
    }

    /** setTransactionListener */
    public void a(d_2 transactionListener) {
        this.transactionListener = transactionListener;
    }

    /** setNavigationStrategy (tab history) */
    public void a(j tabHistory) {
        this.tabHistory = tabHistory;
    }

    /**
     * initialize: restores the stacks saved by a(Bundle) when savedInstanceState holds them (the
     * FragmentManager has restored the fragments themselves), else starts fresh with the root
     * fragment of initialTab. Tells the transaction listener the current tab.
     */
    public void a(int initialTab, Bundle savedInstanceState) {
        stacks.clear();
        added.clear();
        int count = rootFragmentListener.g();
        for (int i = 0; i < count; i++) {
            stacks.add(new ArrayList<String>());
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_TAB)) {
            currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB);
            tagCount = savedInstanceState.getInt(KEY_TAG_COUNT);
            for (int i = 0; i < count; i++) {
                ArrayList<String> saved = savedInstanceState.getStringArrayList(KEY_STACK + i);
                if (saved != null) stacks.get(i).addAll(saved);
            }
            ArrayList<Integer> history = savedInstanceState.getIntegerArrayList(KEY_HISTORY);
            if (tabHistory != null && history != null) tabHistory.restoreHistory(history);
        } else {
            currentTab = initialTab;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            addRoot(transaction, initialTab);
            commit(transaction, null);
            if (tabHistory != null) tabHistory.onTabSwitched(initialTab);
        }

        if (transactionListener != null) transactionListener.a(b(), currentTab);
    }

    /** onSaveInstanceState */
    public void a(Bundle outState) {
        outState.putInt(KEY_CURRENT_TAB, currentTab);
        outState.putInt(KEY_TAG_COUNT, tagCount);
        for (int i = 0; i < stacks.size(); i++) {
            outState.putStringArrayList(KEY_STACK + i, new ArrayList<>(stacks.get(i)));
        }
        if (tabHistory != null) outState.putIntegerArrayList(KEY_HISTORY, tabHistory.getHistory());
    }

    /**
     * switchTab: hides the current fragment and shows the top of tab index (creating its root
     * fragment on the first visit). Switching to the current tab changes nothing.
     */
    public void c(int index, c.e.a.e_2 options) {
        if (index < 0 || index >= stacks.size()) {
            throw new IndexOutOfBoundsException("Can't switch to a tab that hasn't been initialized, Index : "
                    + index + ", current stack size : " + stacks.size());
        }
        if (index == currentTab) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = b();
        if (current != null) transaction.hide(current);
        currentTab = index;
        if (stacks.get(index).isEmpty()) {
            addRoot(transaction, index);
        } else {
            Fragment top = b();
            if (top != null) transaction.show(top);
        }
        commit(transaction, options);
        if (tabHistory != null) tabHistory.onTabSwitched(index);

        if (transactionListener != null) transactionListener.a(b(), currentTab);
    }

    /** pushFragment: hides the current fragment and adds fragment on top of the current tab. */
    public void a(Fragment fragment, c.e.a.e_2 options) {
        if (fragment == null || currentTab < 0) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = b();
        if (current != null) transaction.hide(current);
        String tag = newTag(fragment);
        transaction.add(containerId, fragment, tag);
        added.put(tag, fragment);
        stacks.get(currentTab).add(tag);
        commit(transaction, options);

        if (transactionListener != null) transactionListener.a(fragment, e_2.PUSH);
    }

    /**
     * popFragment: removes the top fragment of the current tab and shows the one below. At the
     * root, the tab history strategy (if set) may go back to the previous tab; returns false when
     * nothing was popped.
     */
    public boolean b(c.e.a.e_2 options) {
        if (currentTab < 0) return false;
        ArrayList<String> stack = stacks.get(currentTab);
        if (stack.size() <= 1) {
            return tabHistory != null && tabHistory.popTab(options);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment top = find(stack.get(stack.size() - 1));
        if (top != null) transaction.remove(top);
        added.remove(stack.remove(stack.size() - 1));
        Fragment below = b();
        if (below != null) transaction.show(below);
        commit(transaction, options);

        if (transactionListener != null) transactionListener.a(below, e_2.POP);
        return true;
    }

    /** getCurrentFrag: the top fragment of the current tab, or null before initialize. */
    public Fragment b() {
        if (currentTab < 0 || currentTab >= stacks.size()) return null;
        ArrayList<String> stack = stacks.get(currentTab);
        if (stack.isEmpty()) return null;
        return find(stack.get(stack.size() - 1));
    }

    /** isRootFragment: true when the current tab shows its root fragment. */
    public boolean d() {
        return currentTab >= 0 && currentTab < stacks.size() && stacks.get(currentTab).size() <= 1;
    }

    private void addRoot(FragmentTransaction transaction, int index) {
        Fragment root = rootFragmentListener.b(index);
        String tag = newTag(root);
        transaction.add(containerId, root, tag);
        added.put(tag, root);
        stacks.get(index).add(tag);
    }

    private String newTag(Fragment fragment) {
        return fragment.getClass().getName() + (++tagCount);
    }

    private Fragment find(String tag) {
        Fragment fragment = added.get(tag);
        return fragment != null ? fragment : fragmentManager.findFragmentByTag(tag);
    }

    private void commit(FragmentTransaction transaction, c.e.a.e_2 options) {
        if (options != null && options.allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
