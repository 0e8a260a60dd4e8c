/*
 * Bootstraps the plugin. On enable it writes the default config if absent, then builds the config
 * holder, fake-container manager, honeypot detector and packet listener in dependency order. Each
 * component receives the earlier ones it needs, and the world listener needs all four of the
 * others. It then hooks ProtocolLib packet interception, Bukkit events and the admin command. On
 * disable it removes the packet adapters that were added on enable.
 */
package dev.fensavo.chestobfuscator;

import dev.fensavo.chestobfuscator.command.CommandHandler;
import dev.fensavo.chestobfuscator.detector.HoneypotDetector;
import dev.fensavo.chestobfuscator.listener.ContainerPacketListener;
import dev.fensavo.chestobfuscator.listener.WorldEventListener;
import dev.fensavo.chestobfuscator.manager.FakeContainerManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class ChestObfuscator extends JavaPlugin {

    private ConfigManager configManager;
    private FakeContainerManager fakeManager;
    private HoneypotDetector honeypotDetector;
    private ContainerPacketListener packetListener;
    private WorldEventListener worldListener;

    @Override
    public void onEnable() {
        // This must run before ConfigManager is built, because that constructor reloads the config
        // and reads from the file this call may create.
        saveDefaultConfig();

        // wire up all managers
        configManager   = new ConfigManager(this);
        fakeManager     = new FakeContainerManager(this, configManager);
        honeypotDetector = new HoneypotDetector(this, configManager, fakeManager);
        packetListener   = new ContainerPacketListener(this, configManager, fakeManager);
        // The world listener is the only component given the packet listener and detector
        // together, so Bukkit world events reach both through it.
        worldListener   = new WorldEventListener(this, fakeManager, packetListener, honeypotDetector);

        // register ProtocolLib packet listeners
        packetListener.register();

        // register bukkit event listeners
        getServer().getPluginManager().registerEvents(worldListener, this);

        // register command
        CommandHandler cmdHandler = new CommandHandler(this, configManager, fakeManager, honeypotDetector);
        // The command name must be declared in plugin.yml for getCommand to find it.
        getCommand("chestobfuscator").setExecutor(cmdHandler);

        getLogger().info("ChestObfuscator enabled. Protecting containers via packet obfuscation.");
    }

    @Override
    public void onDisable() {
        // The guard covers a disable that happens before onEnable reached the listener
        // construction, which leaves the field null.
        if (packetListener != null) {
            packetListener.unregister();
        }
        getLogger().info("ChestObfuscator disabled.");
    }
}
