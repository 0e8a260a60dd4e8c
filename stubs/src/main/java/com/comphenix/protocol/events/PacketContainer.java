// Stand-in for ProtocolLib, not ProtocolLib itself.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

/** A packet with one block position and, for a block change, one block data field. */
public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<BlockPosition> positions = new StructureModifier<>(1);
    private final StructureModifier<WrappedBlockData> blockData = new StructureModifier<>(1);

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<BlockPosition> getBlockPositionModifier() {
        return positions;
    }

    public StructureModifier<WrappedBlockData> getBlockData() {
        return blockData;
    }
}
