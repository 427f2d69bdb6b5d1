package edu.uci.calit2.antmonitor.lib.logging;

/**
 * The app a packet's connection belongs to.
 */
public class ConnectionValue {

    private final String appName;

    public ConnectionValue(String appName) {
        this.appName = appName;
    }

    /** The owning app's package name, or a name starting with "No mapping" when it is unknown. */
    public String getAppName() {
        return appName;
    }
}
