package c.e.a;

/**
 * Stand-in for FragNav's FragNavSwitchController (obfuscated d_2): the tab history strategy asks
 * the app, through a(index, options) = switchTab, to switch back to an earlier tab, so the app
 * can keep its tab UI in step (and then calls the controller's switch itself).
 */
public interface d_2 {
    void a(int index, e_2 options);
}
