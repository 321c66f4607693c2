package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for FragNav 3.x's FragNavController, with the members the app calls. One stack of
 * fragments per tab (root fragment from the RootFragmentListener). All fragments live in the container through the real FragmentManager; only the top fragment of the current
 * tab is shown, the others are hidden. Transactions are committed (not executed at once), as
 * FragNav does; the controller knows its new fragments before they are executed.
 */
public class FragNavController {
    private static final String KEY_CURRENT_TAB = "com.ncapdevi.fragnav.FragNavController:currentTab";
    private static final String KEY_TAG_COUNT = "com.ncapdevi.fragnav.FragNavController:tagCount";
    private static final String KEY_STACK = "com.ncapdevi.fragnav.FragNavController:stack_";
    private static final String KEY_HISTORY = "com.ncapdevi.fragnav.FragNavController:history";

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);

        int getNumberOfRootFragments();
    }

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public enum TransactionType {
        PUSH, POP
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private RootFragmentListener rootFragmentListener;
    private TransactionListener transactionListener;
    private UniqueTabHistoryStrategy tabHistory;
    private final List<ArrayList<String>> stacks = new ArrayList<>();
    /** Fragments added by this controller, by tag, until the FragmentManager has them. */
    private final Map<String, Fragment> added = new HashMap<>();
    private int currentTab = -1;
    private int tagCount;

    public FragNavController(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setRootFragmentListener(RootFragmentListener rootFragmentListener) {
        this.rootFragmentListener = rootFragmentListener;
    }

    public void setTransactionListener(TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }

    public void setNavigationStrategy(UniqueTabHistoryStrategy tabHistory) {
        this.tabHistory = tabHistory;
    }

    /**
     * Restores the stacks saved by onSaveInstanceState when savedInstanceState holds them (the
     * FragmentManager has restored the fragments themselves), else starts fresh with the root
     * fragment of initialTab. Tells the transaction listener the current tab.
     */
    public void initialize(int initialTab, Bundle savedInstanceState) {
        stacks.clear();
        added.clear();
        int count = rootFragmentListener.getNumberOfRootFragments();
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

        if (transactionListener != null) transactionListener.onTabTransaction(getCurrentFrag(), currentTab);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_TAB, currentTab);
        outState.putInt(KEY_TAG_COUNT, tagCount);
        for (int i = 0; i < stacks.size(); i++) {
            outState.putStringArrayList(KEY_STACK + i, new ArrayList<>(stacks.get(i)));
        }
        if (tabHistory != null) outState.putIntegerArrayList(KEY_HISTORY, tabHistory.getHistory());
    }

    /**
     * Hides the current fragment and shows the top of tab index (creating its root
     * fragment on the first visit). Switching to the current tab changes nothing.
     */
    public void switchTab(int index, FragNavTransactionOptions options) {
        if (index < 0 || index >= stacks.size()) {
            throw new IndexOutOfBoundsException("Can't switch to a tab that hasn't been initialized, Index : "
                    + index + ", current stack size : " + stacks.size());
        }
        if (index == currentTab) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null) transaction.hide(current);
        currentTab = index;
        if (stacks.get(index).isEmpty()) {
            addRoot(transaction, index);
        } else {
            Fragment top = getCurrentFrag();
            if (top != null) transaction.show(top);
        }
        commit(transaction, options);
        if (tabHistory != null) tabHistory.onTabSwitched(index);

        if (transactionListener != null) transactionListener.onTabTransaction(getCurrentFrag(), currentTab);
    }

    /** Hides the current fragment and adds fragment on top of the current tab. */
    public void pushFragment(Fragment fragment, FragNavTransactionOptions options) {
        if (fragment == null || currentTab < 0) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null) transaction.hide(current);
        String tag = newTag(fragment);
        transaction.add(containerId, fragment, tag);
        added.put(tag, fragment);
        stacks.get(currentTab).add(tag);
        commit(transaction, options);

        if (transactionListener != null) transactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
    }

    /**
     * Removes the top fragment of the current tab and shows the one below. At the
     * root, the tab history strategy (if set) may go back to the previous tab; returns false when
     * nothing was popped.
     */
    public boolean popFragment(FragNavTransactionOptions options) {
        if (currentTab < 0) return false;
        ArrayList<String> stack = stacks.get(currentTab);
        if (stack.size() <= 1) {
            return tabHistory != null && tabHistory.popTab(options);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment top = find(stack.get(stack.size() - 1));
        if (top != null) transaction.remove(top);
        added.remove(stack.remove(stack.size() - 1));
        Fragment below = getCurrentFrag();
        if (below != null) transaction.show(below);
        commit(transaction, options);

        if (transactionListener != null) transactionListener.onFragmentTransaction(below, TransactionType.POP);
        return true;
    }

    /** The top fragment of the current tab, or null before initialize. */
    public Fragment getCurrentFrag() {
        if (currentTab < 0 || currentTab >= stacks.size()) return null;
        ArrayList<String> stack = stacks.get(currentTab);
        if (stack.isEmpty()) return null;
        return find(stack.get(stack.size() - 1));
    }

    /** True when the current tab shows its root fragment. */
    public boolean isRootFragment() {
        return currentTab >= 0 && currentTab < stacks.size() && stacks.get(currentTab).size() <= 1;
    }

    private void addRoot(FragmentTransaction transaction, int index) {
        Fragment root = rootFragmentListener.getRootFragment(index);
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

    private void commit(FragmentTransaction transaction, FragNavTransactionOptions options) {
        if (options != null && options.allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
