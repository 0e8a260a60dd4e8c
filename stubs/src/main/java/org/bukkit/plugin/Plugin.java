// Stand-in for the Paper API, not Paper itself.
package org.bukkit.plugin;

public interface Plugin {
}
