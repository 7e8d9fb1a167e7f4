// Stand-in for the VPN engine (a device; see CharonVpnService): told on the main thread at each state change.
package com.selvolio.android.vpn;

public interface VpnStateListener {
    void stateChanged();
}
