// Stand-in for the BottomBar library (com.roughike.bottombar), which no registry serves: told the
// view id of the selected tab when it is clicked again.
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
