// Stand-in for the Paper API, not Paper itself.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    Player getPlayer(UUID id);

    Collection<? extends Player> getOnlinePlayers();

    BukkitScheduler getScheduler();

    PluginCommand getPluginCommand(String name);
}
