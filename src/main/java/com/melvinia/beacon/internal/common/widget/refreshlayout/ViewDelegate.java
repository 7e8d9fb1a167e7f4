/*
 * The one question the refresh layout asks before a pull may refresh.
 */
package com.melvinia.beacon.internal.common.widget.refreshlayout;

/** Tells a DelegatedSwipeRefreshLayout whether the content it wraps can still scroll up. */
public interface ViewDelegate {
    boolean canChildScrollUp();
}
