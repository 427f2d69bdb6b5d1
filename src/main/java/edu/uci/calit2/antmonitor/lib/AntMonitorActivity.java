package edu.uci.calit2.antmonitor.lib;

import edu.uci.calit2.antmonitor.lib.vpn.VpnState;

/**
 * Receives notifications when the VPN state changes.
 */

public interface AntMonitorActivity {

    /**
     * Receives the VPN state that the change produced, once per change.
     */
    void onVpnStateChanged(VpnState vpnState);

}
