// Stand-in for the Paper API, not Paper itself.
package io.papermc.paper.event.packet;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** A chunk was sent to the player. */
public class PlayerChunkLoadEvent extends Event {
    private final Chunk chunk;
    private final Player player;

    public PlayerChunkLoadEvent(Chunk chunk, Player player) {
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
