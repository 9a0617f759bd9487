// Host stand-in for a Spigot server (and the server API's org.bukkit.Server): loads plug-ins, ticks 20 times a
// second on one main thread and turns console lines into players' actions and commands. Not a Minecraft server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final List<World> worlds = Collections.singletonList(new World("world"));
    /** Every line printed on the console, for tests to read. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<String>());
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** A server in this folder; the other plug-ins named are reported as enabled. */
    public Server(File folder, String... otherPlugins) {
        this.folder = folder;
        // These names are only marked enabled and none of their classes is loaded, whereas Spigot
        // reports a plug-in enabled only once it is loaded and enabled.
        for (String name : otherPlugins) pluginManager.setEnabled(name);
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), args);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long start = System.currentTimeMillis();
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    server.run(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            server.tick(1);
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }

    /** Creates the plug-in whose plugin.yml this loader holds, registers its commands and enables it. */
    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey());
            commands.put(entry.getKey(), command);
            Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
            for (Object alias : aliases instanceof List ? (List<?>) aliases : Collections.emptyList()) {
                commands.put(alias.toString(), command);
            }
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + description.getName()), description, loader);
        plugins.add(plugin);
        pluginManager.setEnabled(description.getName());
        // An exception from onEnable escapes load here; Spigot catches and logs it and disables
        // the plug-in.
        plugin.onEnable();
    }

    /** Runs one console line. */
    public void run(String line) throws Exception {
        line = line.trim();
        String[] words = line.split(" ");
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join":
                player = new Player(words[1], new InetSocketAddress(InetAddress.getByName(words.length > 2 ? words[2] : "127.0.0.1"), 0),
                        words.length > 3 ? Integer.parseInt(words[3]) : 0);
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
                break;
            case "quit":
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]);
                break;
            case "place":
                pluginManager.callEvent(new BlockPlaceEvent(player));
                break;
            case "break":
                pluginManager.callEvent(new BlockBreakEvent(player));
                break;
            case "kill":
                player.setKiller(words.length > 2 ? players.get(words[2]) : null);
                pluginManager.callEvent(new PlayerDeathEvent(player));
                break;
            case "mobkill":
                LivingEntity mob = new LivingEntity();
                mob.setKiller(player);
                pluginManager.callEvent(new EntityDeathEvent(mob));
                break;
            case "as":
                dispatch(player, line.substring(words[0].length() + words[1].length() + 2));
                break;
            case "tab":
                print(String.join(" ", complete(line.substring(4))));
                break;
            case "stop":
                for (JavaPlugin plugin : plugins) plugin.onDisable();
                scheduler.awaitAsync();
                System.exit(0);
                break;
            default:
                dispatch(console, line);
        }
    }

    /** Runs a plug-in command line, by name or alias, as this sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            print("Unknown command: " + words[0]);
            return;
        }
        // The boolean that onCommand returns is ignored here; Spigot prints the command's usage
        // message when it is false.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of a command line's last word, from its command's TabCompleter. */
    public List<String> complete(String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        // Without a TabCompleter this gives an empty list, whereas Spigot offers the names of
        // online players.
        if (command == null || !(command.getExecutor() instanceof TabCompleter)) return Collections.emptyList();
        return ((TabCompleter) command.getExecutor()).onTabComplete(console, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Advances the given number of ticks. */
    public void tick(int ticks) {
        // Ticks run back to back here with no 50 ms wait, unlike a running Spigot server.
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
