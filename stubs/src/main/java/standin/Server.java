// The stand-in Paper server: loads plug-in jars from their plugin.yml, enables them after the stand-in
// plug-ins MythicMobs, BetonQuest and PlaceholderAPI, and runs console lines until `stop`.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public void sendMessage(Component message) {
            out.println(PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(PrintStream out, String... standIns) {
        this.out = out;
        Bukkit.setServer(this);
        for (String name : standIns) {
            addStandIn(name);
        }
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        final Server server = new Server(System.out, "MythicMobs", "BetonQuest", "PlaceholderAPI");
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[]{Path.of(jar).toUri().toURL()}, Server.class.getClassLoader()));
        }
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public void addStandIn(String name) {
        add(switch (name) {
            case "MythicMobs" -> new MythicMobsStandIn();
            case "BetonQuest" -> new BetonQuestStandIn();
            case "PlaceholderAPI" -> new PlaceholderApiStandIn();
            default -> throw new IllegalArgumentException("No stand-in named " + name);
        }, new PluginMeta(name, "stand-in"), Map.of());
    }

    // Reads plugin.yml from the loader, so a jar's own loader and a test's class path load alike.
    public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        final Map<String, Object> description;
        try (InputStream in = Objects.requireNonNull(loader.getResourceAsStream("plugin.yml"), "No plugin.yml")) {
            description = new Yaml().load(in);
        }
        final Map<String, PluginCommand> declared = new HashMap<>();
        if (description.get("commands") instanceof Map<?, ?> names) {
            names.keySet().forEach(name -> declared.put(name.toString(), new PluginCommand()));
        }
        final JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString())
                .getDeclaredConstructor().newInstance();
        add(plugin, new PluginMeta(description.get("name").toString(), String.valueOf(description.get("version"))), declared);
    }

    public void add(JavaPlugin plugin, PluginMeta meta, Map<String, PluginCommand> declared) {
        final Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + meta.getName() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(meta, logger, declared);
        commands.putAll(declared);
        plugins.add(plugin);
        pluginManager.addPlugin(meta.getName(), plugin);
        // Enabled at once on add; Paper loads every plug-in before enabling any, in dependency
        // order.
        plugin.setEnabled(true);
    }

    public void run(String line) {
        final String[] words = line.stripLeading().split(" +", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> {
                    final String[] all = line.strip().split(" +");
                    players.put(all[1], new OnlinePlayer(all[1], Set.of(Arrays.copyOfRange(all, 2, all.length))));
                    out.println(all[1] + " joined");
                }
                case "as" -> dispatch(player(words[1]), words[2]);
                case "tab" -> {
                    final PluginCommand command = commands.get(words[1]);
                    final String[] args = words.length > 2 ? words[2].split(" ", -1) : new String[]{""};
                    out.println(command == null || command.getTabCompleter() == null ? List.of()
                            : command.getTabCompleter().onTabComplete(console, command, words[1], args));
                }
                case "tag" -> ((BetonQuestStandIn) pluginManager.getPlugin("BetonQuest")).addTag(player(words[1]), words[2]);
                case "mythic" -> out.println(((MythicMobsStandIn) pluginManager.getPlugin("MythicMobs"))
                        .check(players.containsKey(words[1]) ? players.get(words[1]) : new Entity() { }, words[2]));
                case "papi" -> out.println(((PlaceholderApiStandIn) pluginManager.getPlugin("PlaceholderAPI"))
                        .setPlaceholders(player(words[1]), words[2]));
                default -> dispatch(console, line.strip());
            }
        } catch (RuntimeException exception) {
            out.println("Error: " + exception);
        }
    }

    public void stop() {
        for (int index = plugins.size() - 1; index >= 0; index--) {
            plugins.get(index).setEnabled(false);
        }
    }

    private Player player(String name) {
        return Objects.requireNonNull(players.get(name), "No player named " + name);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        final String[] words = commandLine.split(" +");
        // Looked up with the exact case typed; Paper's command map lowercases the label first.
        final PluginCommand command = commands.get(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // Messages to a player are printed with the player's name in front.
    private final class OnlinePlayer implements Player {
        private final String name;
        private final Set<String> permissions;

        private OnlinePlayer(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public void sendMessage(Component message) {
            sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only the nodes given on the join line; Paper also grants a permission through its
            // default and to operators.
            return permissions.contains(permission);
        }
    }
}
