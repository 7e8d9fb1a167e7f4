// Stand-in for the VPN engine (a device; see CharonVpnService): the tunnel's connection states.
package com.selvolio.android.vpn;

public enum VpnState { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }
