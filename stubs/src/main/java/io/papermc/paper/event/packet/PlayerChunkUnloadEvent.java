// Stand-in for the Paper API, not Paper itself.
package io.papermc.paper.event.packet;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** The player's client dropped a chunk. */
public class PlayerChunkUnloadEvent extends Event {
    private final Chunk chunk;
    private final Player player;

    public PlayerChunkUnloadEvent(Chunk chunk, Player player) {
        this.chunk = chunk;
        this.player = player;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public Player getPlayer() {
        return player;
    }
}
