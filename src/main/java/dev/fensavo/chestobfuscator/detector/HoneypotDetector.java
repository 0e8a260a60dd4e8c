/*
 * Flags players who repeatedly break blocks near the fake containers generated for them, logging
 * it as possible ChestESP. Each qualifying break appends a timestamp to the player's log, and
 * entries older than the configured window are trimmed. Once the log size reaches the threshold,
 * the player is flagged once, written to the console and announced to online holders of the alert
 * permission. Flags persist until resetFlags clears all state.
 */
package dev.fensavo.chestobfuscator.detector;

import dev.fensavo.chestobfuscator.ChestObfuscator;
import dev.fensavo.chestobfuscator.ConfigManager;
import dev.fensavo.chestobfuscator.manager.FakeContainer;
import dev.fensavo.chestobfuscator.manager.FakeContainerManager;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class HoneypotDetector {

    private final ChestObfuscator plugin;
    private final ConfigManager config;
    private final FakeContainerManager fakeManager;

    // per-player list of recent mine-near-fake timestamps
    private final ConcurrentHashMap<UUID, Deque<Long>> triggerLog = new ConcurrentHashMap<>();

    // players we've already alerted on so we dont spam
    private final Set<UUID> alreadyFlagged = ConcurrentHashMap.newKeySet();

    public HoneypotDetector(ChestObfuscator plugin, ConfigManager config, FakeContainerManager fakeManager) {
        this.plugin = plugin;
        this.config = config;
        this.fakeManager = fakeManager;
    }

    public void onBlockBreak(Player player, Location location) {
        if (!config.honeypotEnabled) return;

        UUID uuid = player.getUniqueId();
        List<FakeContainer> fakes = fakeManager.getAllCached(uuid);
        // A player with no cached fakes cannot trigger, so no log entry is created for them.
        if (fakes == null || fakes.isEmpty()) return;

        // Compares squared distances to avoid a square root; with the default radius 3, a fake
        // counts if it is within 9 squared blocks.
        double radiusSq = (double) config.honeypotMineRadius * config.honeypotMineRadius;
        boolean nearFake = false;

        for (FakeContainer fc : fakes) {
            if (fc.distanceSq(location) <= radiusSq) {
                nearFake = true;
                break;
            }
        }

        if (!nearFake) return;

        long now = System.currentTimeMillis();
        Deque<Long> log = triggerLog.computeIfAbsent(uuid, u -> new ArrayDeque<>());
        log.addLast(now);

        // drop old entries outside the window
        long cutoff = now - config.honeypotWindowMillis;
        // Trimming runs after the append, so the current break is always kept. Timestamps are
        // appended in order, so the oldest sit at the front and the loop stops at the first entry
        // inside the window.
        while (!log.isEmpty() && log.peekFirst() < cutoff) {
            log.pollFirst();
        }

        // With threshold 3 and a 600-second window, the third near-fake break within ten minutes
        // flags the player. Later breaks do nothing until resetFlags, because of the
        // alreadyFlagged check.
        if (log.size() >= config.honeypotTriggerThreshold && !alreadyFlagged.contains(uuid)) {
            alreadyFlagged.add(uuid);
            flag(player);
        }
    }

    private void flag(Player player) {
        String msg = "[ChestObfuscator] Possible ChestESP detected: " + player.getName();
        plugin.getLogger().warning(msg);

        String alertPerm = config.alertPermission;
        String chatMsg = "§c[ChestObfuscator] §eSuspicious activity: §f" + player.getName();

        // Only online players holding the configured permission receive the chat alert; the
        // console warning above is always written.
        Bukkit.getOnlinePlayers().stream()
            .filter(p -> p.hasPermission(alertPerm))
            .forEach(p -> p.sendMessage(chatMsg));
    }

    // call on reload so flags dont carry over
    public void resetFlags() {
        alreadyFlagged.clear();
        triggerLog.clear();
    }

    /**
     * Returns a read-only view backed by the live set, so callers see later flags and resets but
     * cannot modify it.
     */
    public Set<UUID> flaggedPlayers() {
        return Collections.unmodifiableSet(alreadyFlagged);
    }

    /**
     * Drops only the timestamp log; a player who is already flagged stays flagged.
     */
    public void clearPlayer(UUID uuid) {
        triggerLog.remove(uuid);
    }
}
