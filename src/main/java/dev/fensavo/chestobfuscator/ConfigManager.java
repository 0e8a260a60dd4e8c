/*
 * Holds plugin settings as public fields that the other components read directly. load() rereads
 * the config file and overwrites every field, falling back to built-in defaults for missing keys.
 * The constructor loads once and the reload command calls load() again, so readers see new values
 * on their next access.
 */
package dev.fensavo.chestobfuscator;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final ChestObfuscator plugin;

    // container hiding
    public int revealRadius;

    // fake containers
    public int fakeCountMin;
    public int fakeCountMax;
    public int fakeYMin;
    public int fakeYMax;
    public int fakeRevealRadius;

    // honeypot detection
    public boolean honeypotEnabled;
    public int honeypotMineRadius;
    public int honeypotTriggerThreshold;
    public long honeypotWindowMillis;

    public String alertPermission;

    public ConfigManager(ChestObfuscator plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        // Rereads the file from disk so edits made while the server runs are picked up, not the
        // cached copy.
        plugin.reloadConfig();
        FileConfiguration cfg = plugin.getConfig();

        revealRadius        = cfg.getInt("reveal-radius", 6);
        fakeCountMin        = cfg.getInt("fake-count-min", 5);
        fakeCountMax        = cfg.getInt("fake-count-max", 12);
        fakeYMin            = cfg.getInt("fake-y-min", 20);
        fakeYMax            = cfg.getInt("fake-y-max", 50);
        fakeRevealRadius    = cfg.getInt("fake-reveal-radius", 4);

        honeypotEnabled         = cfg.getBoolean("honeypot-enabled", true);
        honeypotMineRadius      = cfg.getInt("honeypot-mine-radius", 3);
        honeypotTriggerThreshold = cfg.getInt("honeypot-trigger-threshold", 3);
        // The setting is stored in seconds in the file but kept in milliseconds here, e.g. the
        // default 600 becomes 600000, to match currentTimeMillis arithmetic.
        honeypotWindowMillis    = cfg.getLong("honeypot-window-seconds", 600) * 1000L;

        alertPermission = cfg.getString("alert-permission", "chestobfuscator.alert");
    }
}
