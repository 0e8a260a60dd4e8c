/*
 * Keeps, for each viewer and chunk, a list of fake containers that is built the first time it is
 * asked for and then reused. getOrCreate is the entry point. It adds the viewer's inner map if
 * needed, then builds the chunk's list inside computeIfAbsent, so each viewer and chunk pair is
 * built once until a clear method removes it. After a clear, the next getOrCreate builds the list
 * again. The counting methods walk the whole nested map.
 */
package dev.fensavo.chestobfuscator.manager;

import dev.fensavo.chestobfuscator.ChestObfuscator;
import dev.fensavo.chestobfuscator.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Per-(viewer, chunk) cache of fake container positions/types.
 *
 * <p>Generation is seeded from (viewer UUID, chunk coords), so regenerating a
 * chunk for the same viewer yields the same fakes as long as the terrain is
 * unchanged.
 */
public class FakeContainerManager {

    /**
     * Each fake takes one of these four types, picked uniformly from the seeded generator.
     */
    private static final Material[] FAKE_TYPES = {
            Material.CHEST,
            Material.BARREL,
            Material.SHULKER_BOX,
            Material.ENDER_CHEST
    };

    private final ChestObfuscator plugin;
    private final ConfigManager config;

    /** viewer UUID → (chunk key → fake list) */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<Long, List<FakeContainer>>> cache = new ConcurrentHashMap<>();

    public FakeContainerManager(ChestObfuscator plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void clearPlayer(UUID uuid) {
        cache.remove(uuid);
    }

    public void clearChunk(UUID uuid, int chunkX, int chunkZ) {
        ConcurrentHashMap<Long, List<FakeContainer>> playerMap = cache.get(uuid);
        if (playerMap != null) playerMap.remove(chunkKey(chunkX, chunkZ));
    }

    /** Drop the cached fakes for a chunk for every viewer. */
    public void clearChunkAllPlayers(int chunkX, int chunkZ) {
        long key = chunkKey(chunkX, chunkZ);
        for (ConcurrentHashMap<Long, List<FakeContainer>> playerMap : cache.values()) {
            playerMap.remove(key);
        }
    }

    /**
     * Returns the cached list itself, so later calls for the same viewer and chunk get the same
     * instance. generate runs inside computeIfAbsent, so the world reads happen while that chunk
     * key is being computed.
     */
    public List<FakeContainer> getOrCreate(Player player, Chunk chunk) {
        UUID uuid = player.getUniqueId();
        long key = chunkKey(chunk.getX(), chunk.getZ());

        ConcurrentHashMap<Long, List<FakeContainer>> playerMap =
                cache.computeIfAbsent(uuid, u -> new ConcurrentHashMap<>());
        return playerMap.computeIfAbsent(key, k -> generate(player, chunk));
    }

    /**
     * Returns null when the viewer or the chunk has nothing cached, whereas getAllCached returns
     * an empty list.
     */
    public List<FakeContainer> getCached(UUID uuid, int chunkX, int chunkZ) {
        ConcurrentHashMap<Long, List<FakeContainer>> playerMap = cache.get(uuid);
        if (playerMap == null) return null;
        return playerMap.get(chunkKey(chunkX, chunkZ));
    }

    /**
     * Copies every chunk's fakes for the viewer into a new list. For an unknown viewer it returns
     * the immutable shared empty list.
     */
    public List<FakeContainer> getAllCached(UUID uuid) {
        ConcurrentHashMap<Long, List<FakeContainer>> playerMap = cache.get(uuid);
        if (playerMap == null) return Collections.emptyList();
        List<FakeContainer> all = new ArrayList<>();
        for (List<FakeContainer> list : playerMap.values()) all.addAll(list);
        return all;
    }

    public int totalFakeCount() {
        int count = 0;
        for (ConcurrentHashMap<Long, List<FakeContainer>> playerMap : cache.values()) {
            for (List<FakeContainer> list : playerMap.values()) count += list.size();
        }
        return count;
    }

    public int totalChunkCount() {
        int count = 0;
        for (ConcurrentHashMap<Long, List<FakeContainer>> playerMap : cache.values()) {
            count += playerMap.size();
        }
        return count;
    }

    // -------------------------------------------------------------------------
    // Generation
    // -------------------------------------------------------------------------

    private List<FakeContainer> generate(Player player, Chunk chunk) {
        // Only the low 64 bits of the UUID go into the seed, mixed with the chunk coordinates, so
        // equal inputs replay the same sequence of draws.
        Random rng = new Random(
                player.getUniqueId().getLeastSignificantBits()
                        ^ (chunk.getX() * -7046029254386353131L)
                        ^ (chunk.getZ() * 7809847782465536322L)
        );

        // The count is uniform over min to max inclusive. For example, min 2 and max 5 give
        // nextInt(4), which is 0 to 3, so the count is 2 to 5. If max is below min, the bound is
        // not positive and nextInt throws.
        int count = config.fakeCountMin
                + rng.nextInt(config.fakeCountMax - config.fakeCountMin + 1);

        World world = chunk.getWorld();
        // Shifting by 4 gives the chunk's lowest block coordinate. For example, chunk -2 maps to
        // -32, and adding nextInt(16) covers -32 to -17.
        int baseX = chunk.getX() << 4;
        int baseZ = chunk.getZ() << 4;

        List<FakeContainer> result = new ArrayList<>(count);
        // The cap of five samples per wanted fake makes the loop end when little stone is found.
        // The result can then be shorter than count, and it is empty when count is 0.
        int attempts = count * 5;

        for (int i = 0; i < attempts && result.size() < count; i++) {
            int bx = baseX + rng.nextInt(16);
            int by = config.fakeYMin + rng.nextInt(config.fakeYMax - config.fakeYMin + 1);
            int bz = baseZ + rng.nextInt(16);

            Material real = world.getBlockAt(bx, by, bz).getType();
            // A rejected sample still uses up three draws, so the kept positions depend on the
            // blocks present. Two samples can also land on the same block, and nothing removes
            // such duplicates.
            if (real != Material.STONE && real != Material.DEEPSLATE) continue;

            Material fakeType = FAKE_TYPES[rng.nextInt(FAKE_TYPES.length)];
            result.add(new FakeContainer(bx, by, bz, fakeType));
        }

        return result;
    }

    private static long chunkKey(int cx, int cz) {
        // cx is masked to its low 32 bits so that its sign does not spread upward, and cz fills
        // the high 32 bits. For example, (-1, 0) becomes 0xFFFFFFFF, and (1, 2) becomes
        // 0x0000000200000001.
        return ((long) cx & 0xFFFFFFFFL) | ((long) cz << 32);
    }
}
