package com.roughike.bottombar;

/**
 * Stand-in for roughike BottomBar's TabSelectionInterceptor (the library is served by no registry): asked before a
 * tapped tab is selected; returning true keeps the current tab.
 */
public interface TabSelectionInterceptor {

    boolean shouldInterceptTabSelection(int oldTabId, int newTabId);
}
