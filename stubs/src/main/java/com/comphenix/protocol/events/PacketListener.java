// Stand-in for ProtocolLib, not ProtocolLib itself.
package com.comphenix.protocol.events;

public interface PacketListener {
    void onPacketSending(PacketEvent event);
}
