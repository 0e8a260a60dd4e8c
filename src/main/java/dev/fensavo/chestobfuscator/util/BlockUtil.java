package dev.fensavo.chestobfuscator.util;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;

/**
 * Shared container-type classification.
 */
public final class BlockUtil {

    /**
     * Container block types, including the undyed {@code SHULKER_BOX} and every material whose
     * name ends in {@code _SHULKER_BOX}.
     */
    public static final Set<Material> CONTAINER_TYPES;

    static {
        // EnumSet.of returns a mutable set, so the loop below can add to it before it is wrapped.
        Set<Material> set = EnumSet.of(
                Material.CHEST,
                Material.TRAPPED_CHEST,
                Material.BARREL,
                Material.ENDER_CHEST,
                Material.HOPPER,
                Material.SHULKER_BOX
        );
        // Catch all *_SHULKER_BOX materials in one sweep.
        for (Material m : Material.values()) {
            // This matches by name suffix, so new coloured shulker materials are included without
            // listing them.
            if (m.name().endsWith("_SHULKER_BOX")) set.add(m);
        }
        // The unmodifiable wrapper keeps callers from changing the shared set.
        CONTAINER_TYPES = Collections.unmodifiableSet(set);
    }

    private BlockUtil() {}

    public static boolean isContainer(Material material) {
        return CONTAINER_TYPES.contains(material);
    }
}
