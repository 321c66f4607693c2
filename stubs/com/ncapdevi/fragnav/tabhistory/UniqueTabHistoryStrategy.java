package com.ncapdevi.fragnav.tabhistory;

import com.ncapdevi.fragnav.FragNavSwitchController;
import com.ncapdevi.fragnav.FragNavTransactionOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FragNav's UniqueTabHistoryStrategy: remembers the tabs in the
 * order they were last visited, each tab once. When the controller is asked to pop the root of
 * the current tab, the strategy drops that tab and asks the switch controller to go back to the
 * previously visited one.
 */
public class UniqueTabHistoryStrategy {
    private final FragNavSwitchController switchController;
    private final ArrayList<Integer> history = new ArrayList<>();

    public UniqueTabHistoryStrategy(FragNavSwitchController switchController) {
        this.switchController = switchController;
    }

    /** Called by the controller whenever a tab becomes current. */
    public void onTabSwitched(int index) {
        history.remove(Integer.valueOf(index));
        history.add(index);
    }

    /**
     * Called when the current tab is at its root and asked to pop. Returns false when there is no
     * earlier tab to go back to.
     */
    public boolean popTab(FragNavTransactionOptions options) {
        if (history.size() < 2) {
            return false;
        }
        history.remove(history.size() - 1);
        switchController.switchTab(history.get(history.size() - 1), options);
        return true;
    }

    public ArrayList<Integer> getHistory() {
        return new ArrayList<>(history);
    }

    public void restoreHistory(List<Integer> saved) {
        history.clear();
        history.addAll(saved);
    }
}
