// Stand-in for the Paper API, not Paper itself.
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    /** x and z from 0 to 15 inside the chunk. */
    Block getBlock(int x, int y, int z);
}
