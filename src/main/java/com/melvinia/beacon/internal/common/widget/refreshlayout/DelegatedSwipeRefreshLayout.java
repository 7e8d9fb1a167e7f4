/*
 * Replaces the refresh layout's scroll-up check with the delegate's answer when a delegate is set.
 * The pull-to-refresh gesture then starts only when the nested list is at its top.
 */
package com.melvinia.beacon.internal.common.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a view whose scrolling list sits deeper inside it: the delegate says
 * whether that list can still scroll up.
 */
public class DelegatedSwipeRefreshLayout extends SwipeRefreshLayout {
    private ViewDelegate viewDelegate;

    public DelegatedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    public void setViewDelegate(ViewDelegate viewDelegate) {
        this.viewDelegate = viewDelegate;
    }

    @Override
    public boolean canChildScrollUp() {
        // Without a delegate, the default check on the direct child applies; a true answer keeps
        // the pull from starting a refresh.
        return viewDelegate != null ? viewDelegate.canChildScrollUp() : super.canChildScrollUp();
    }
}
