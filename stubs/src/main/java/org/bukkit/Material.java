// Stand-in for the Paper API, not Paper itself.
package org.bukkit;

public enum Material {
    AIR, STONE, DEEPSLATE,
    CHEST, TRAPPED_CHEST, BARREL, ENDER_CHEST, HOPPER,
    SHULKER_BOX, RED_SHULKER_BOX, BLUE_SHULKER_BOX
}
