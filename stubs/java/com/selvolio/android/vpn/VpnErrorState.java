// Stand-in for the VPN engine (a device; see CharonVpnService): why the tunnel could not connect.
package com.selvolio.android.vpn;

public enum VpnErrorState { NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR }
