/*
 * Handles the admin command. Senders without the admin permission are refused. The first argument
 * then selects reload or stats, and anything else, or no argument, prints usage. Reload rereads
 * settings and wipes honeypot state, while stats reports counts from the fake-container manager
 * and detector and lists flagged players. Every path returns true, so Bukkit never prints the
 * plugin.yml usage text itself.
 */
package dev.fensavo.chestobfuscator.command;

import dev.fensavo.chestobfuscator.ChestObfuscator;
import dev.fensavo.chestobfuscator.ConfigManager;
import dev.fensavo.chestobfuscator.detector.HoneypotDetector;
import dev.fensavo.chestobfuscator.manager.FakeContainerManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHandler implements CommandExecutor {

    /**
     * These are section-sign color codes: dark gray brackets around an aqua name, then a reset so
     * each message's own color applies.
     */
    private static final String PREFIX = "§8[§bChestObfuscator§8] §r";

    private final ChestObfuscator plugin;
    private final ConfigManager config;
    private final FakeContainerManager fakeManager;
    private final HoneypotDetector honeypotDetector;

    public CommandHandler(ChestObfuscator plugin, ConfigManager config,
                          FakeContainerManager fakeManager, HoneypotDetector honeypotDetector) {
        this.plugin = plugin;
        this.config = config;
        this.fakeManager = fakeManager;
        this.honeypotDetector = honeypotDetector;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("chestobfuscator.admin")) {
            sender.sendMessage(PREFIX + "§cNo permission.");
            return true;
        }

        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Lower-casing makes subcommands case-insensitive, so RELOAD and Reload both match.
        switch (args[0].toLowerCase()) {
            case "reload" -> handleReload(sender);
            case "stats"  -> handleStats(sender);
            default       -> sendUsage(sender);
        }

        return true;
    }

    private void handleReload(CommandSender sender) {
        config.load();
        // Clears both the flagged set and every trigger timestamp, so detection starts fresh under
        // the newly loaded thresholds.
        honeypotDetector.resetFlags();
        sender.sendMessage(PREFIX + "§aConfiguration reloaded.");
        plugin.getLogger().info("Config reloaded by " + sender.getName());
    }

    private void handleStats(CommandSender sender) {
        int fakesTotal = fakeManager.totalFakeCount();
        int chunksTotal = fakeManager.totalChunkCount();
        int flaggedCount = honeypotDetector.flaggedPlayers().size();

        sender.sendMessage(PREFIX + "§7--- Stats ---");
        sender.sendMessage(PREFIX + "§7Active fake containers: §e" + fakesTotal);
        sender.sendMessage(PREFIX + "§7Cached chunk layouts:   §e" + chunksTotal);
        sender.sendMessage(PREFIX + "§7Flagged players:        §e" + flaggedCount);

        // The name list is skipped when nobody is flagged, avoiding an empty Flagged line.
        if (flaggedCount > 0) {
            StringBuilder sb = new StringBuilder();
            for (UUID uuid : honeypotDetector.flaggedPlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                // Offline players have no Player object, so they are shown by the first eight
                // characters of their UUID instead.
                sb.append(p != null ? p.getName() : uuid.toString().substring(0, 8)).append(" ");
            }
            sender.sendMessage(PREFIX + "§7Flagged: §c" + sb.toString().trim());
        }
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(PREFIX + "Usage: §7/chestobfuscator <reload|stats>");
    }
}
