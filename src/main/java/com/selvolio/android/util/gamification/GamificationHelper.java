/*
 * vpnTurnedOn and vpnTurnedOff bracket each session: the first saves its start, the second folds
 * the session's length into the saved total and clears the start. Any read of the total adds the
 * running session on top, so tier choice and progress follow a session while it runs. Each tier
 * method reads and sorts the tier table again, then compares usage with each tier's days converted
 * to milliseconds.
 */
package com.selvolio.android.util.gamification;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvolio.android.data.Config;
import com.selvolio.android.data.db.GameTier;
import com.selvolio.android.data.db.VpnDatabase;
import com.selvolio.android.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The user's VPN usage time and the tier it has reached. Usage is kept in Config's preferences:
 * the time summed over finished sessions and the start of the running one. Tiers come from the
 * database (saved from the /status reply), so tier reads must not run on the main thread. Java, so
 * that Kotlin callers can use getTotalVpnUsageTime both as a property and as a call.
 */
public class GamificationHelper {
    static final String TOTAL_VPN_USAGE_TIME = "total_vpn_usage_time";
    static final String LAST_VPN_ENABLED_TIME = "last_vpn_enabled_time";
    /**
     * The start value meaning no session is running, and the default when the key was never
     * written.
     */
    private static final long NEVER = -1L;

    private final Context context;

    public GamificationHelper(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return Config.getInstance(context).getSharedPreference(context);
    }

    /** Start of the running VPN session, in epoch milliseconds; -1 while the VPN is off. */
    public long getLastVpnEnabledTime() {
        return prefs().getLong(LAST_VPN_ENABLED_TIME, NEVER);
    }

    /** Starts a session, unless one is running already. */
    public void vpnTurnedOn() {
        // A second call during a session keeps the first start, so the session's time is not
        // reset.
        if (getLastVpnEnabledTime() == NEVER) {
            prefs().edit().putLong(LAST_VPN_ENABLED_TIME, TimeUtils.INSTANCE.getNow()).commit();
        }
    }

    /** Ends the running session, if any, adding its length to the usage time. */
    public void vpnTurnedOff() {
        if (getLastVpnEnabledTime() == NEVER) return;
        // The total, already including this session, and the cleared start go out in one commit.
        // Example: total 1,000 ms, start at 5,000, now 8,000 saves a total of 4,000 and a start of
        // -1.
        prefs().edit()
                .putLong(TOTAL_VPN_USAGE_TIME, getTotalVpnUsageTime())
                .putLong(LAST_VPN_ENABLED_TIME, NEVER)
                .commit();
    }

    /** Length of the running session in milliseconds; 0 while the VPN is off. */
    public long getCurrentStreak() {
        long start = getLastVpnEnabledTime();
        // A clock set back before the start gives 0 rather than a negative length.
        return start == NEVER ? 0L : Math.max(0L, TimeUtils.INSTANCE.getNow() - start);
    }

    /** All VPN usage in milliseconds, the running session included. */
    public long getTotalVpnUsageTime() {
        return prefs().getLong(TOTAL_VPN_USAGE_TIME, 0L) + getCurrentStreak();
    }

    /** The tiers, fewest days to unlock first. */
    public List<GameTier> getTiers() {
        List<GameTier> tiers = new ArrayList<>(VpnDatabase.Companion.getInstance(context).gameTierDao().list());
        // The copy is sorted, leaving the DAO's list as it was; the sort is stable, so tiers with
        // equal days keep their order.
        Collections.sort(tiers, new Comparator<GameTier>() {
            @Override
            public int compare(GameTier a, GameTier b) {
                return Integer.compare(a.getDays(), b.getDays());
            }
        });
        return tiers;
    }

    /** The highest tier whose days the usage time has reached; null when none has been reached. */
    public GameTier getCurrentTier() {
        return currentTier(getTiers(), getTotalVpnUsageTime());
    }

    /**
     * How far the usage time has come from the current tier (or from nothing) to the next one, in
     * percent; 100 at the last tier, 0 when there are no tiers.
     */
    public int getTierProgress() {
        List<GameTier> tiers = getTiers();
        long usage = getTotalVpnUsageTime();
        GameTier current = currentTier(tiers, usage);
        // next is the index of the first tier not yet reached, 0 when none is reached.
        int next = current == null ? 0 : tiers.indexOf(current) + 1;
        if (tiers.isEmpty()) return 0;
        if (next >= tiers.size()) return 100;
        long from = current == null ? 0L : current.getDays() * TimeUtils.ONE_DAY;
        long to = tiers.get(next).getDays() * TimeUtils.ONE_DAY;
        // A next tier with no more days than the current one, as when equal tiers match, counts as
        // complete instead of dividing by zero or a negative span.
        if (to <= from) return 100;
        // Example with tiers of 1, 7 and 30 days and 3 days of usage: (3 − 1) × 100 / (7 − 1)
        // gives 33, held within 0 to 100.
        return (int) Math.max(0L, Math.min(100L, (usage - from) * 100 / (to - from)));
    }

    private static GameTier currentTier(List<GameTier> tiers, long usage) {
        GameTier current = null;
        for (GameTier tier : tiers) {
            // The last tier that matches in sorted order wins, so the highest threshold reached is
            // returned.
            if (usage >= tier.getDays() * TimeUtils.ONE_DAY) current = tier;
        }
        return current;
    }
}
