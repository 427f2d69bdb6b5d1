/*
 * Exposes a native keyword matcher from the antMonitorNative library through one shared instance;
 * callers pass the keyword list to init, then scan byte buffers with search, with every call
 * serialized on that instance.
 */
package edu.uci.calit2.antmonitor.lib.util;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AhoCorasickInterface {
        static {
            System.loadLibrary("antMonitorNative");
        }

        private synchronized native ArrayList<String> searchNative(ByteBuffer b, int size);
        public synchronized native boolean init(String[] keywordList);

        private static final AhoCorasickInterface singleton = new AhoCorasickInterface();
        private AhoCorasickInterface() {}
        public static AhoCorasickInterface getInstance() { return singleton; }

        public synchronized ArrayList<String> search(ByteBuffer b, int size) {
            ArrayList<String> jniRes = searchNative(b, size);
            if (jniRes == null) return null;
            // Returns a copy of the native result list rather than the list object itself.
            return new ArrayList<String>(jniRes);
        }
}
