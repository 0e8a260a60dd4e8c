// Stand-in for ProtocolLib, not ProtocolLib itself.
package com.comphenix.protocol;

public class ProtocolLibrary {
    private static ProtocolManager protocolManager;

    /** Set by the stand-in server, as ProtocolLib sets it when it loads. */
    public static void setProtocolManager(ProtocolManager manager) {
        protocolManager = manager;
    }

    public static ProtocolManager getProtocolManager() {
        return protocolManager;
    }
}
