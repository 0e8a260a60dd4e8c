// Stand-in for ProtocolLib, not ProtocolLib itself.
package com.comphenix.protocol;

public class PacketType {
    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Play {
        public static class Server {
            public static final PacketType BLOCK_CHANGE = new PacketType("BLOCK_CHANGE");
            public static final PacketType TILE_ENTITY_DATA = new PacketType("TILE_ENTITY_DATA");
        }
    }
}
