package com.ncapdevi.fragnav;

/**
 * Stand-in for FragNav's FragNavSwitchController: the tab history strategy asks
 * the app, through switchTab, to switch back to an earlier tab, so the app
 * can keep its tab UI in step (and then calls the controller's switch itself).
 */
public interface FragNavSwitchController {
    void switchTab(int index, FragNavTransactionOptions options);
}
