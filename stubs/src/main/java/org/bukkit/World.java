// Stand-in for the Paper API, not Paper itself.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    Block getBlockAt(int x, int y, int z);

    int getMinHeight();

    int getMaxHeight();
}
