// Stand-in for the Paper API, not Paper itself.
package org.bukkit.scheduler;

public interface BukkitTask {
}
