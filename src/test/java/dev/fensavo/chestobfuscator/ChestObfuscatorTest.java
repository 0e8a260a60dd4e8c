/*
 * Starts a stub server in a temporary folder before each test, feeds it console lines such as
 * join, place, chunk, move, break and cmd, and asserts on the lines it prints. Each printed line
 * begins with the receiving player or a log level. run captures only the output of its own lines.
 * sendStoneChunk gives a distant viewer a solid stone chunk and keeps the fake containers he
 * receives. at turns a fake's line into coordinates shifted in y, and flagBob uses both to trip
 * the honeypot detector.
 */
package dev.fensavo.chestobfuscator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

/** Drives the plugin through the stand-in server's console lines. */
class ChestObfuscatorTest {

    /**
     * Matches a block change that shows one of four container types, with groups 1 to 3 as x, y
     * and z, which may be negative. A real container hidden as STONE never matches.
     */
    private static final Pattern FAKE =
            Pattern.compile("\\w+ <- BLOCK_CHANGE (-?\\d+) (-?\\d+) (-?\\d+) (CHEST|BARREL|SHULKER_BOX|ENDER_CHEST)");
    private static final String PREFIX = " <- [ChestObfuscator] ";

    @TempDir
    Path dir;
    private final List<String> out = new ArrayList<>();
    private StubServer server;

    @BeforeEach
    void start() throws Exception {
        // Every printed line lands in out, including those from start, which is why the first test
        // can read the enable message as out.get(0).
        server = new StubServer(dir.toFile(), out::add);
        server.start();
    }

    private List<String> run(String... lines) {
        // Clearing first means the result holds only these lines' output. copyOf keeps it from
        // being emptied by the next run.
        out.clear();
        for (String line : lines) server.run(line);
        return List.copyOf(out);
    }

    private void writeConfig(String yaml) throws IOException {
        // Overwrites the file written on start; the change takes effect only after a reload
        // command.
        Files.writeString(dir.resolve("plugins/ChestObfuscator/config.yml"), yaml);
    }

    /** Bob, far away, is sent chunk 0 0 full of stone; returns the fakes that reach him. */
    private List<String> sendStoneChunk() {
        // The fill covers x and z 0 to 15, which is exactly chunk 0 0, from y 20 to 50. Bob at 500
        // 64 500 is far outside the default reveal radius of 6.
        run("fill 0 20 0 15 50 15 STONE", "join bob 500 64 500");
        return run("chunk bob 0 0").stream().filter(FAKE.asPredicate()).toList();
    }

    /** The block dy above the fake, as console coordinates. */
    private static String at(String fake, int dy) {
        Matcher m = FAKE.matcher(fake);
        assertTrue(m.matches(), fake);
        // For "bob <- BLOCK_CHANGE 3 30 7 CHEST" and dy -1 this gives " 3 29 7". The leading space
        // lets it follow "break bob" directly.
        return " " + m.group(1) + " " + (Integer.parseInt(m.group(2)) + dy) + " " + m.group(3);
    }

    /** Bob breaks three blocks beside a fake of his; returns how many fakes he has. */
    private int flagBob() {
        List<String> fakes = sendStoneChunk();
        String fake = fakes.get(0);
        // Two breaks below and one above the same fake; the mining test shows that the third such
        // break raises the flag.
        run("break bob" + at(fake, -1), "break bob" + at(fake, -2), "break bob" + at(fake, 1));
        return fakes.size();
    }

    @Test
    void enablingWritesDefaultsAndDisablingRemovesTheAdapters() throws IOException {
        String config = Files.readString(dir.resolve("plugins/ChestObfuscator/config.yml"));
        assertTrue(config.contains("reveal-radius: 6") && config.contains("honeypot-window-seconds: 600"), config);
        assertEquals("[INFO] [ChestObfuscator] ChestObfuscator enabled. Protecting containers via packet obfuscation.",
                out.get(0));

        run("join bob 0 64 0");
        // Bob is 100 blocks away, so he gets only a stone block change and no tile entity data.
        assertEquals(List.of("bob <- BLOCK_CHANGE 100 64 0 STONE"), run("place bob 100 64 0 CHEST"));
        out.clear();
        server.stop();
        assertEquals(List.of("[INFO] [ChestObfuscator] ChestObfuscator disabled."), out);
        // After stop, a placement reaches bob unchanged, with tile data, so the packet adapters
        // are gone.
        assertEquals(List.of("bob <- BLOCK_CHANGE 100 64 1 CHEST", "bob <- TILE_ENTITY_DATA 100 64 1"),
                run("place bob 100 64 1 CHEST"));
    }

    @Test
    void containersBeyondRevealRadiusReachClientsAsStone() {
        run("join alice 100 64 100", "join bob 0 64 0");
        // RED_SHULKER_BOX is outside FAKE's list but is still hidden from bob, while alice, 3
        // blocks away, sees each real block.
        for (String type : List.of("CHEST", "SHULKER_BOX", "RED_SHULKER_BOX")) {
            assertEquals(List.of("alice <- BLOCK_CHANGE 100 64 103 " + type, "alice <- TILE_ENTITY_DATA 100 64 103",
                    "bob <- BLOCK_CHANGE 100 64 103 STONE"), run("place alice 100 64 103 " + type));
        }
        // Chunk 6 6 holds 100, 103, since 100 / 16 and 103 / 16 both floor to 6. Bob gets the
        // chunk and then a stone overwrite, and alice, in range, gets only the chunk.
        assertEquals(List.of("bob <- CHUNK 6 6", "bob <- BLOCK_CHANGE 100 64 103 STONE"), run("chunk bob 6 6"));
        assertEquals(List.of("alice <- CHUNK 6 6"), run("chunk alice 6 6"));
    }

    @Test
    void fakesShowInStoneFromAfarAndRepeatForTheSameChunk() {
        List<String> fakes = sendStoneChunk();
        assertTrue(fakes.size() >= 5 && fakes.size() <= 12, fakes.toString());
        for (String fake : fakes) {
            String[] xyz = at(fake, 0).trim().split(" ");
            int x = Integer.parseInt(xyz[0]), y = Integer.parseInt(xyz[1]), z = Integer.parseInt(xyz[2]);
            assertTrue(x >= 0 && x <= 15 && y >= 20 && y <= 50 && z >= 0 && z <= 15, fake);
        }
        // A second send of a chunk still held gives no fakes. After an unload, a resend repeats
        // the same positions, which shows the layout is cached.
        assertEquals(List.of("bob <- CHUNK 0 0"), run("chunk bob 0 0"));
        run("unload bob 0 0");
        assertEquals(fakes, run("chunk bob 0 0").stream().filter(FAKE.asPredicate()).toList());

        // Chunk 1 0 is air and gets no fakes; chunk 2 0, filled with deepslate, does.
        assertEquals(List.of("bob <- CHUNK 1 0"), run("chunk bob 1 0"));
        run("fill 32 20 0 47 50 15 DEEPSLATE");
        assertTrue(run("chunk bob 2 0").stream().anyMatch(FAKE.asPredicate()));
    }

    @Test
    void approachingRevealsHiddenContainersAndFakes() {
        String fake = sendStoneChunk().get(0);
        run("place bob 100 64 100 CHEST");
        // At 100 64 95 bob is 5 blocks from the chest, inside radius 6, so the real block is sent.
        assertEquals(List.of("bob <- BLOCK_CHANGE 100 64 100 CHEST"), run("move bob 100 64 95"));
        assertEquals(List.of(), run("move bob 100.5 64 95.5"));

        List<String> near = run("move bob" + at(fake, 3));
        // Three blocks above a fake is within the radius, so the fake is taken back as STONE.
        assertTrue(near.contains("bob <- BLOCK_CHANGE" + at(fake, 0) + " STONE"), near.toString());
    }

    @Test
    void miningTowardsOwnFakesFlagsOnceAndAlertsPermittedPlayers() throws IOException {
        run("join alice 500 64 600 op");
        String fake = sendStoneChunk().get(0);
        String warning = "[WARNING] [ChestObfuscator] [ChestObfuscator] Possible ChestESP detected: bob";

        // Far breaks and two breaks near a fake stay quiet, and only the third warns. Op alice is
        // alerted, and bob, lacking permission, is not.
        assertFalse(run("break bob 300 64 300", "break bob 301 64 300", "break bob" + at(fake, -1),
                "break bob" + at(fake, -2)).contains(warning));
        List<String> third = run("break bob" + at(fake, 1));
        assertTrue(third.contains(warning) && third.contains("alice" + PREFIX + "Suspicious activity: bob"), third.toString());
        assertFalse(third.contains("bob" + PREFIX + "Suspicious activity: bob"));
        // A fourth break does not warn again.
        assertFalse(run("break bob" + at(fake, 2)).contains(warning));

        writeConfig("honeypot-enabled: false\n");
        run("cmd console chestobfuscator reload");
        // With honeypot-enabled false after reload, the same three-break pattern raises no
        // warning.
        assertFalse(run("break bob" + at(fake, -3), "break bob" + at(fake, -4), "break bob" + at(fake, 3))
                .contains(warning));
    }

    @Test
    void reloadRereadsTheRevealRadius() throws IOException {
        run("join bob 0 64 0");
        // A radius of 200 puts the chest at 150 64 0, 150 blocks from bob, in view.
        writeConfig("reveal-radius: 200\n");
        assertEquals(List.of("console" + PREFIX + "Configuration reloaded.", "[INFO] [ChestObfuscator] Config reloaded by console"),
                run("cmd console chestobfuscator reload"));
        assertEquals(List.of("bob <- BLOCK_CHANGE 150 64 0 CHEST", "bob <- TILE_ENTITY_DATA 150 64 0"),
                run("place bob 150 64 0 CHEST"));
    }

    @Test
    void statsCountsAndNamesTheFlaggedUntilReload() {
        int fakes = flagBob();
        run("join alice 0 64 0 op");
        String a = "alice" + PREFIX;
        // The active fake count equals the fakes bob received from the one cached chunk.
        assertEquals(List.of(a + "--- Stats ---", a + "Active fake containers: " + fakes, a + "Cached chunk layouts:   1",
                a + "Flagged players:        1", a + "Flagged: bob"), run("cmd alice chestobfuscator stats"));

        run("quit bob");
        // Once bob has quit, his name is not shown; the stats list the first 8 characters of his
        // UUID, derived here the same way StubPlayer derives it.
        String id = UUID.nameUUIDFromBytes("OfflinePlayer:bob".getBytes(StandardCharsets.UTF_8)).toString();
        assertTrue(run("cmd alice chestobfuscator stats").contains(a + "Flagged: " + id.substring(0, 8)));
        run("cmd alice chestobfuscator reload");
        // A reload empties the flagged list.
        assertTrue(run("cmd alice chestobfuscator stats").contains(a + "Flagged players:        0"));
    }

    @Test
    void commandNeedsAdminAndAKnownArgument() {
        run("join bob 0 64 0", "join alice 0 64 0 op");
        // Only admins may use the command; a missing or unknown argument gives the usage line.
        assertEquals(List.of("bob" + PREFIX + "No permission."), run("cmd bob chestobfuscator stats"));
        String usage = "alice" + PREFIX + "Usage: /chestobfuscator <reload|stats>";
        assertEquals(List.of(usage), run("cmd alice chestobfuscator"));
        assertEquals(List.of(usage), run("cmd alice chestobfuscator purge"));
    }

    @Test
    void quittingAndDroppedChunksForgetFakes() {
        String fake = sendStoneChunk().get(0);
        run("join carol 500 64 500", "join alice 0 64 0 op", "chunk carol 0 0");
        String layouts = "alice" + PREFIX + "Cached chunk layouts:   ";

        run("break bob" + at(fake, -1), "break bob" + at(fake, -2), "quit bob");
        assertTrue(run("cmd alice chestobfuscator stats").contains(layouts + 1));
        run("join bob 500 64 500", "chunk bob 0 0");
        // After quitting, his earlier breaks are forgotten, so one more break does not flag him.
        assertFalse(run("break bob" + at(fake, 1)).stream().anyMatch(l -> l.contains("ChestESP")));

        run("unload bob 0 0");
        assertTrue(run("cmd alice chestobfuscator stats").contains(layouts + 1));
        run("unload carol 0 0");
        assertTrue(run("cmd alice chestobfuscator stats").contains(layouts + 0));
    }
}
