// Stand-in for a Paper server with ProtocolLib, not either of them: one world, offline-mode players,
// a tick scheduler, event dispatch, a plugin loader and a console that drives them line by line.
package stubserver;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import io.papermc.paper.event.packet.PlayerChunkLoadEvent;
import io.papermc.paper.event.packet.PlayerChunkUnloadEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StubServer implements Server, PluginManager, BukkitScheduler {
    private record EventMethod(Listener listener, Method method) {}

    private record Task(long due, Runnable run) implements BukkitTask {}

    private final File root;
    private final Consumer<String> out;
    private final StubWorld world = new StubWorld();
    private final StubProtocolManager protocol = new StubProtocolManager();
    private final Map<String, StubPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<EventMethod> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            tell("console", message);
        }

        public String getName() {
            return "console";
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };
    private JavaPlugin plugin;
    private long tick;

    /** root: the working folder, which holds plugins/; out: where the console's lines go. */
    public StubServer(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        ProtocolLibrary.setProtocolManager(protocol);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File("."), System.out::println);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.run(line);
        }
        server.stop();
    }

    /** Loads the plugin that plugin.yml on the class path names, registers its commands, enables it. */
    @SuppressWarnings("unchecked")
    public void start() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + name));
        for (String command : ((Map<String, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(command, new PluginCommand(command, plugin));
        }
        Logger logger = plugin.getLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.accept("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            public void flush() {}

            public void close() {}
        });
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs one console line; then one tick passes and the tasks due run. */
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "fill" -> {
                    Material material = Material.valueOf(a[7]);
                    int[] n = Arrays.stream(a, 1, 7).mapToInt(Integer::parseInt).toArray();
                    for (int x = Math.min(n[0], n[3]); x <= Math.max(n[0], n[3]); x++)
                        for (int y = Math.min(n[1], n[4]); y <= Math.max(n[1], n[4]); y++)
                            for (int z = Math.min(n[2], n[5]); z <= Math.max(n[2], n[5]); z++)
                                world.set(x, y, z, material);
                }
                case "join" -> {
                    if (players.containsKey(a[1])) throw new IllegalArgumentException(a[1] + " is online already");
                    players.put(a[1], new StubPlayer(this, a[1], location(a), a.length > 5 && a[5].equals("op")));
                }
                case "chunk" -> {
                    StubPlayer player = player(a[1]);
                    Chunk chunk = chunk(a);
                    player.chunks.add(chunk);
                    tell(a[1], "CHUNK " + chunk.getX() + " " + chunk.getZ());
                    callEvent(new PlayerChunkLoadEvent(chunk, player));
                }
                case "unload" -> {
                    StubPlayer player = player(a[1]);
                    Chunk chunk = chunk(a);
                    if (!player.chunks.remove(chunk)) throw new IllegalArgumentException(a[1] + " does not hold that chunk");
                    callEvent(new PlayerChunkUnloadEvent(chunk, player));
                    if (players.values().stream().noneMatch(p -> p.chunks.contains(chunk))) {
                        callEvent(new ChunkUnloadEvent(chunk));
                    }
                }
                case "move" -> {
                    StubPlayer player = player(a[1]);
                    Location to = location(a);
                    callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
                    // The new location is kept even if a handler cancelled the event or changed
                    // its destination, unlike Paper, which moves the player back.
                    player.location = to;
                }
                case "place" -> {
                    player(a[1]);
                    // No BlockPlaceEvent is fired here, unlike Paper, which fires one before a
                    // player's placement is kept.
                    setBlock(block(a), Material.valueOf(a[5]));
                }
                case "break" -> {
                    StubWorld.StubBlock block = block(a);
                    callEvent(new BlockBreakEvent(block, player(a[1])));
                    // The block turns to air even if a handler cancelled the event, unlike Paper,
                    // which keeps the block.
                    setBlock(block, Material.AIR);
                }
                case "cmd" -> {
                    CommandSender sender = a[1].equals("console") ? console : player(a[1]);
                    PluginCommand command = commands.get(a[2].toLowerCase());
                    if (command == null) throw new IllegalArgumentException("unknown command /" + a[2]);
                    // Calls the executor directly, so the command's permission is not tested and a
                    // false result sends no usage message, unlike Bukkit's PluginCommand.
                    command.getExecutor().onCommand(sender, command, a[2], Arrays.copyOfRange(a, 3, a.length));
                }
                case "quit" -> {
                    StubPlayer player = player(a[1]);
                    callEvent(new PlayerQuitEvent(player));
                    players.remove(a[1]);
                    player.online = false;
                }
                default -> throw new IllegalArgumentException("unknown action");
            }
        } catch (RuntimeException e) {
            out.accept("Cannot read '" + line.trim() + "': " + e);
        }
        tick++;
        List<Task> due = tasks.stream().filter(t -> t.due <= tick).toList();
        tasks.removeAll(due);
        due.forEach(t -> t.run.run());
    }

    /** A line that reaches NAME's client, colour codes left out. */
    void tell(String name, String text) {
        out.accept(name + " <- " + text.replaceAll("§.", ""));
    }

    /** Sets the block and sends the change to every online player, with block-entity data for a container. */
    private void setBlock(StubWorld.StubBlock block, Material material) {
        world.set(block.x(), block.y(), block.z(), material);
        boolean blockEntity = material.name().matches(".*(CHEST|BARREL|HOPPER|SHULKER_BOX)");
        // Every online player gets the packets whether or not they hold the chunk, unlike Paper,
        // which sends only to players viewing it.
        for (StubPlayer player : players.values()) {
            send(player, block, PacketType.Play.Server.BLOCK_CHANGE, WrappedBlockData.createData(material));
            if (blockEntity) send(player, block, PacketType.Play.Server.TILE_ENTITY_DATA, null);
        }
    }

    private void send(Player player, StubWorld.StubBlock block, PacketType type, WrappedBlockData data) {
        PacketContainer packet = protocol.createPacket(type);
        packet.getBlockPositionModifier().write(0, new BlockPosition(block.x(), block.y(), block.z()));
        packet.getBlockData().write(0, data);
        protocol.sendServerPacket(player, packet);
    }

    private StubPlayer player(String name) {
        StubPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private Location location(String[] a) {
        return new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
    }

    private StubWorld.StubBlock block(String[] a) {
        return world.getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
    }

    private Chunk chunk(String[] a) {
        return new StubWorld.StubChunk(world, Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A copy taken now; Bukkit returns a view that follows players joining and leaving.
        return List.copyOf(players.values());
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        // Matches the name exactly, unlike Bukkit, which ignores case.
        return commands.get(name);
    }

    /** Every method of the listener marked @EventHandler that takes one event. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only the listener class's own declared methods count, and they run in registration
        // order; Bukkit also takes inherited public handlers, orders them by priority and honours
        // ignoreCancelled.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new EventMethod(listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (EventMethod handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                out.accept("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
            }
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // A delay of 0 set during a line runs at that line's end, where Bukkit waits a tick, and a
        // disabled plugin is not refused as it is in Bukkit.
        Task scheduled = new Task(tick + delay, task);
        tasks.add(scheduled);
        return scheduled;
    }
}
