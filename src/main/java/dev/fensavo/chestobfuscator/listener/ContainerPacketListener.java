/*
 * Hides real containers from players beyond a reveal radius and plants fake ones, by rewriting
 * outgoing packets and sending extra block changes. Two ProtocolLib adapters, added by register(),
 * turn container block changes beyond the radius into stone and cancel block-entity data for
 * distant containers. When a chunk is sent, onChunkSent schedules a task that stones over distant
 * real containers and sends the chunk's unsent fakes. checkProximityUpdates then restores real
 * blocks under nearby fakes and resends real containers within range. The sent flag on each fake
 * is state shared between injection and reveal.
 */
package dev.fensavo.chestobfuscator.listener;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import dev.fensavo.chestobfuscator.ChestObfuscator;
import dev.fensavo.chestobfuscator.ConfigManager;
import dev.fensavo.chestobfuscator.manager.FakeContainer;
import dev.fensavo.chestobfuscator.manager.FakeContainerManager;
import dev.fensavo.chestobfuscator.util.BlockUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class ContainerPacketListener extends PacketAdapter {

    private final ChestObfuscator plugin;
    private final ConfigManager config;
    private final FakeContainerManager fakeManager;
    private final ProtocolManager protocolManager;

    // track registered adapters so we can remove them on disable
    private PacketAdapter blockChangeAdapter;
    private PacketAdapter tileEntityAdapter;

    public ContainerPacketListener(ChestObfuscator plugin, ConfigManager config, FakeContainerManager fakeManager) {
        // This instance is never added to the protocol manager; register() creates two separate
        // adapters instead, one per packet type.
        super(plugin, PacketType.Play.Server.BLOCK_CHANGE, PacketType.Play.Server.TILE_ENTITY_DATA);
        this.plugin = plugin;
        this.config = config;
        this.fakeManager = fakeManager;
        this.protocolManager = ProtocolLibrary.getProtocolManager();
    }

    public void register() {
        // HIGH priority makes these handlers run after lower-priority listeners, so they see the
        // packet as those listeners left it.
        blockChangeAdapter = new PacketAdapter(plugin, ListenerPriority.HIGH, PacketType.Play.Server.BLOCK_CHANGE) {
            @Override
            public void onPacketSending(PacketEvent event) {
                handleBlockChange(event);
            }
        };
        protocolManager.addPacketListener(blockChangeAdapter);

        tileEntityAdapter = new PacketAdapter(plugin, ListenerPriority.HIGH, PacketType.Play.Server.TILE_ENTITY_DATA) {
            @Override
            public void onPacketSending(PacketEvent event) {
                handleTileEntityData(event);
            }
        };
        protocolManager.addPacketListener(tileEntityAdapter);
    }

    public void unregister() {
        if (blockChangeAdapter != null) protocolManager.removePacketListener(blockChangeAdapter);
        if (tileEntityAdapter != null) protocolManager.removePacketListener(tileEntityAdapter);
    }

    // catch BLOCK_CHANGE packets going to the client and replace container blocks
    // that are outside the players reveal radius
    private void handleBlockChange(PacketEvent event) {
        Player player = event.getPlayer();
        PacketContainer packet = event.getPacket();

        // Reads the first position and block-data fields; if either is missing, the packet goes
        // out untouched.
        BlockPosition pos = packet.getBlockPositionModifier().read(0);
        if (pos == null) return;

        WrappedBlockData blockData = packet.getBlockData().read(0);
        if (blockData == null) return;

        Material mat = blockData.getType();
        // Only container materials are touched; every other block change passes through unchanged.
        if (!BlockUtil.isContainer(mat)) return;

        Location blockLoc = new Location(player.getWorld(), pos.getX(), pos.getY(), pos.getZ());
        double distSq = player.getLocation().distanceSquared(blockLoc);
        double revealSq = (double) config.revealRadius * config.revealRadius;

        // With reveal radius 6, a chest 7 blocks away gives 49 > 36 and is sent as stone. At
        // exactly 6 blocks, 36 is not greater than 36, so the chest passes.
        if (distSq > revealSq) {
            packet.getBlockData().write(0, WrappedBlockData.createData(Material.STONE));
        }
    }

    // TILE_ENTITY_DATA fires when a players client gets block entity nbt from the server
    private void handleTileEntityData(PacketEvent event) {
        Player player = event.getPlayer();
        PacketContainer packet = event.getPacket();

        BlockPosition pos = packet.getBlockPositionModifier().read(0);
        if (pos == null) return;

        Location blockLoc = new Location(player.getWorld(), pos.getX(), pos.getY(), pos.getZ());
        // The type is read from the server's world at that position rather than from the packet.
        Material mat = player.getWorld().getBlockAt(pos.getX(), pos.getY(), pos.getZ()).getType();
        if (!BlockUtil.isContainer(mat)) return;

        double distSq = player.getLocation().distanceSquared(blockLoc);
        double revealSq = (double) config.revealRadius * config.revealRadius;

        // Dropping the packet means the client receives no block-entity data for a distant
        // container.
        if (distSq > revealSq) {
            // cancel the tile entity data packet - too far to matter
            event.setCancelled(true);
        }
    }

    // sends a one-tick-delayed batch of fake block changes for the newly sent chunk
    public void onChunkSent(Player player, Chunk chunk) {
        // The task runs one tick later on the main thread; the online check covers a player who
        // left in the meantime.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            obfuscateRealContainers(player, chunk);
            injectFakeContainers(player, chunk);
        }, 1L);
    }

    // any real container outside reveal radius gets replaced with stone
    private void obfuscateRealContainers(Player player, Chunk chunk) {
        double revealSq = (double) config.revealRadius * config.revealRadius;
        Location pLoc = player.getLocation();

        // Every block of the chunk is read: 256 columns from min height inclusive to max height
        // exclusive.
        int worldMinY = chunk.getWorld().getMinHeight();
        int worldMaxY = chunk.getWorld().getMaxHeight();

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                for (int y = worldMinY; y < worldMaxY; y++) {
                    Block block = chunk.getBlock(lx, y, lz);
                    if (!BlockUtil.isContainer(block.getType())) continue;

                    Location bLoc = block.getLocation();
                    if (pLoc.distanceSquared(bLoc) > revealSq) {
                        sendBlockOverride(player, bLoc, Material.STONE);
                    }
                }
            }
        }
    }

    // send the fake containers for this chunk that haven't been sent yet
    private void injectFakeContainers(Player player, Chunk chunk) {
        List<FakeContainer> fakes = fakeManager.getOrCreate(player, chunk);
        for (FakeContainer fc : fakes) {
            // The sent flag keeps a fake from being resent each time this chunk is processed
            // again; checkProximityUpdates clears it once the fake is revealed.
            if (fc.sent) continue;
            sendBlockOverride(player, new Location(chunk.getWorld(), fc.x, fc.y, fc.z), fc.material);
            fc.sent = true;
        }
    }

    // reveal fakes and real containers close to the player
    public void checkProximityUpdates(Player player) {
        Location pLoc = player.getLocation();

        // find raw cached fakes near player and reveal them if close enough
        double fakeRevealSq = (double) config.fakeRevealRadius * config.fakeRevealRadius;
        double realRevealSq = (double) config.revealRadius * config.revealRadius;

        List<FakeContainer> fakes = fakeManager.getAllCached(player.getUniqueId());
        for (FakeContainer fc : fakes) {
            // Only fakes currently shown to the client need restoring.
            if (!fc.sent) continue;
            double distSq = fc.distanceSq(pLoc);
            // With fake reveal radius 4, a fake within 4 blocks (squared 16) is replaced by
            // whatever the server world really holds at that spot.
            if (distSq <= fakeRevealSq) {
                // restore the real block in place of the fake
                Location bLoc = new Location(pLoc.getWorld(), fc.x, fc.y, fc.z);
                Material real = pLoc.getWorld().getBlockAt(fc.x, fc.y, fc.z).getType();
                sendBlockOverride(player, bLoc, real);
                // Clearing sent also lets injectFakeContainers send this fake again the next time
                // its chunk is processed.
                fc.sent = false; // so we dont re-hide it next tick
            }
        }

        // walk a small cube around the player and reveal real containers
        int r = config.revealRadius + 1;
        int px = pLoc.getBlockX(), py = pLoc.getBlockY(), pz = pLoc.getBlockZ();

        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The double cast keeps the sum in floating point, matching the other
                    // squared-distance comparisons.
                    double dSq = dx * dx + (double) dy * dy + dz * dz;
                    if (dSq > realRevealSq) continue;

                    Block block = pLoc.getWorld().getBlockAt(px + dx, py + dy, pz + dz);
                    if (BlockUtil.isContainer(block.getType())) {
                        // Resends the real type, undoing any stone override the client received
                        // earlier for this block.
                        sendBlockOverride(player, block.getLocation(), block.getType());
                    }
                }
            }
        }
    }

    public void sendBlockOverride(Player player, Location loc, Material material) {
        PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.BLOCK_CHANGE);
        // Block coordinates are taken by flooring the location, so fractional positions map to the
        // containing block.
        packet.getBlockPositionModifier().write(0, new BlockPosition(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
        packet.getBlockData().write(0, WrappedBlockData.createData(material));
        try {
            // Unfiltered, so this plugin's own BLOCK_CHANGE filter does not rewrite the override.
            protocolManager.sendServerPacket(player, packet, false);
        } catch (Exception e) {
            // Send failures are logged at FINE, which the default INFO logger level does not show,
            // and are otherwise ignored.
            plugin.getLogger().fine("Failed to send block override to " + player.getName() + ": " + e.getMessage());
        }
    }
}
