// Stand-in for ProtocolLib, not ProtocolLib itself.
package com.comphenix.protocol.wrappers;

import org.bukkit.Material;

public abstract class WrappedBlockData {
    public static WrappedBlockData createData(Material type) {
        return new WrappedBlockData() {
            @Override
            public Material getType() {
                return type;
            }
        };
    }

    public abstract Material getType();
}
