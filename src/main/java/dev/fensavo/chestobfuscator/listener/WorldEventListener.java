/*
 * Passes Paper's chunk-send, movement, block-break, quit and unload events to the three
 * collaborators set in the constructor, and holds no state of its own. A chunk sent to a client
 * goes to the packet listener. A move that changes block position schedules a proximity check one
 * tick later. Breaks feed the honeypot detector. Quits and unloads prune fake data for each player
 * or each chunk.
 */
package dev.fensavo.chestobfuscator.listener;

import dev.fensavo.chestobfuscator.ChestObfuscator;
import dev.fensavo.chestobfuscator.detector.HoneypotDetector;
import dev.fensavo.chestobfuscator.manager.FakeContainerManager;

import io.papermc.paper.event.packet.PlayerChunkLoadEvent;
import io.papermc.paper.event.packet.PlayerChunkUnloadEvent;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

/**
 * Hands the server's events to the packet listener, the honeypot detector and the fake cache.
 */
public class WorldEventListener implements Listener {

    /**
     * Used only as the owner of the delayed proximity task scheduled in onMove.
     */
    private final ChestObfuscator plugin;
    private final FakeContainerManager fakeManager;
    private final ContainerPacketListener packetListener;
    private final HoneypotDetector honeypotDetector;

    public WorldEventListener(ChestObfuscator plugin, FakeContainerManager fakeManager,
                              ContainerPacketListener packetListener, HoneypotDetector honeypotDetector) {
        this.plugin = plugin;
        this.fakeManager = fakeManager;
        this.packetListener = packetListener;
        this.honeypotDetector = honeypotDetector;
    }

    @EventHandler
    public void onChunkLoad(PlayerChunkLoadEvent event) {
        // This event fires per client when a chunk is sent to it, so work here is done for each
        // viewer, not once per server chunk load.
        packetListener.onChunkSent(event.getPlayer(), event.getChunk());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom(), to = event.getTo();
        // Looking around or moving within one block returns here. A step from 100, 64, 95 to
        // 100.5, 64, 95.5 stays in block 100 64 95, which is why the test's second move prints
        // nothing.
        if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ()) return;

        // The event fires before the player's location changes; one tick later it is the position
        // moved to.
        Player player = event.getPlayer();
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Skips a player who went offline during the one-tick delay.
            if (player.isOnline()) packetListener.checkProximityUpdates(player);
        }, 1L);
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // The block is still in place when this event fires, so its location is the spot being
        // mined.
        honeypotDetector.onBlockBreak(event.getPlayer(), event.getBlock().getLocation());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Both stores are keyed by UUID. The test shows that a player who quits after two
        // suspicious breaks and rejoins is not flagged on a third.
        fakeManager.clearPlayer(uuid);
        honeypotDetector.clearPlayer(uuid);
    }

    @EventHandler
    public void onPlayerChunkUnload(PlayerChunkUnloadEvent event) {
        Chunk chunk = event.getChunk();
        // Drops only this viewer's data for the chunk. In the test, the cached layout count stays
        // at 1 after bob unloads chunk 0 0 and reaches 0 only when carol, the last holder, unloads
        // it.
        fakeManager.clearChunk(event.getPlayer().getUniqueId(), chunk.getX(), chunk.getZ());
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        // A server-side unload clears the chunk for every player at once, keyed only by chunk x
        // and z.
        fakeManager.clearChunkAllPlayers(event.getChunk().getX(), event.getChunk().getZ());
    }
}
