// Stand-in for ProtocolLib, not ProtocolLib itself.
package com.comphenix.protocol.events;

/** Listeners are called from LOWEST to MONITOR. */
public enum ListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
