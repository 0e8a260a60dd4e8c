// Stand-in for a Paper server's world, not Paper itself: blocks kept in a map.
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/** The one world: heights -64 to 320, AIR where nothing was set. */
final class StubWorld implements World {
    private record Pos(int x, int y, int z) {}

    private final Map<Pos, Material> blocks = new HashMap<>();

    void set(int x, int y, int z, Material material) {
        blocks.put(new Pos(x, y, z), material);
    }

    @Override
    public StubBlock getBlockAt(int x, int y, int z) {
        return new StubBlock(this, x, y, z);
    }

    @Override
    public int getMinHeight() {
        // Fixed here; Paper takes the height range from the world's dimension, so a nether world,
        // for example, gives 0 to 256.
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    record StubBlock(StubWorld world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            return world.blocks.getOrDefault(new Pos(x, y, z), Material.AIR);
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }
    }

    record StubChunk(StubWorld world, int x, int z) implements Chunk {
        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Block getBlock(int bx, int y, int bz) {
            return world.getBlockAt((x << 4) + bx, y, (z << 4) + bz);
        }
    }
}
