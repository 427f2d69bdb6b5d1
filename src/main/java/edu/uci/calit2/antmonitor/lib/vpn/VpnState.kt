package edu.uci.calit2.antmonitor.lib.vpn

/** The states of the VPN that the VPN screen shows. */
enum class VpnState {
    DISCONNECTED,
    CONNECTED,
    PAUSED,
    NON_USA,
    LOCATION_MOCKED
}
