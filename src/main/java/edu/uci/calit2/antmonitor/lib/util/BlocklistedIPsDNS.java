/*
 * Holds a fixed set of IP strings and answers membership queries by exact string match through a
 * hash set.
 */
package edu.uci.calit2.antmonitor.lib.util;

import java.util.Arrays;
import java.util.HashSet;

public class BlocklistedIPsDNS {

    private static final String[] IPs = {
            "8.8.8.8",
            "192.168.0.2"
    };

    private static final HashSet<String> blocklist = new HashSet<>(Arrays.asList(IPs));

    public static boolean isBlocked(String IP) {
        return blocklist.contains(IP);
    }
}
