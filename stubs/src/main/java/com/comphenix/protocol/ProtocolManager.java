// Stand-in for ProtocolLib, not ProtocolLib itself.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.entity.Player;

public interface ProtocolManager {
    void addPacketListener(PacketListener listener);

    void removePacketListener(PacketListener listener);

    PacketContainer createPacket(PacketType type);

    /** Same as {@code sendServerPacket(receiver, packet, true)}. */
    void sendServerPacket(Player receiver, PacketContainer packet);

    /** With filters false the packet skips every packet listener. */
    void sendServerPacket(Player receiver, PacketContainer packet, boolean filters);
}
