// Stand-in for a Paper server's player, not Paper itself: what reaches the client is printed.
package stubserver;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** An offline-mode player: the UUID comes from the name. An op has every permission, others none. */
final class StubPlayer implements Player {
    private final StubServer server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    Location location;
    boolean online = true;
    final Set<Chunk> chunks = new HashSet<>();

    StubPlayer(StubServer server, String name, Location location, boolean op) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.op = op;
    }

    /** A packet that passed the packet listeners reaches the client. */
    void receive(PacketContainer packet) {
        BlockPosition pos = packet.getBlockPositionModifier().read(0);
        WrappedBlockData data = packet.getBlockData().read(0);
        server.tell(name, packet.getType() + " " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
                + (data != null ? " " + data.getType() : ""));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.tell(name, message);
    }
}
