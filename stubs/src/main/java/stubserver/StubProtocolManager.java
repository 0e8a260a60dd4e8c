// Stand-in for ProtocolLib's packet manager, not ProtocolLib itself.
package stubserver;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.entity.Player;

/** A packet passes the listeners of its type, by priority, and reaches the client unless one cancels. */
final class StubProtocolManager implements ProtocolManager {
    private final List<PacketAdapter> listeners = new ArrayList<>();

    @Override
    public void addPacketListener(PacketListener listener) {
        // A listener that is not a PacketAdapter fails this cast, unlike ProtocolLib, which
        // accepts any PacketListener.
        listeners.add((PacketAdapter) listener);
        listeners.sort(Comparator.comparing(PacketAdapter::getPriority));
    }

    @Override
    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    @Override
    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet) {
        sendServerPacket(receiver, packet, true);
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet, boolean filters) {
        PacketEvent event = new PacketEvent(packet, receiver);
        if (filters) {
            for (PacketAdapter listener : List.copyOf(listeners)) {
                if (listener.getTypes().contains(packet.getType())) listener.onPacketSending(event);
            }
        }
        if (!event.isCancelled()) ((StubPlayer) receiver).receive(packet);
    }
}
