// Stand-in for the Minecraft server (the host program): loads one plug-in jar and plays console input.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Usage: java ... -jar server-stub.jar PLUGIN.jar, from the server's folder; the plug-in's data
 * folder is plugins/NAME. Lines read from standard input:
 * <ul>
 * <li>join NAME [PERMISSION ...] and quit NAME: a player comes online or goes offline;</li>
 * <li>NAME /COMMAND [ARGS ...]: that player runs the command; /COMMAND [ARGS ...]: the console;</li>
 * <li>stop, or the end of input: the plug-in is disabled and the server exits.</li>
 * </ul>
 * What a sender is sent is printed as [NAME] message, without colour codes.
 */
public class ConsoleServer {

    private final Server server = new Server();
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final JavaPlugin plugin;
    private final PrintStream out;
    private final CommandSender console;

    /**
     * Reads the plug-in's plugin.yml, loads its main class through a class loader whose parent is
     * the system class loader, and enables it.
     */
    @SuppressWarnings("unchecked")
    public ConsoleServer(File pluginFile, File pluginsFolder, PrintStream out) throws Exception {
        this.out = out;
        this.console = new Sender("CONSOLE");
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, ClassLoader.getSystemClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        for (Map.Entry<String, Map<String, Object>> c : declared.entrySet()) {
            // Only usage is read; Bukkit also applies the aliases and permission declared in
            // plugin.yml.
            commands.put(c.getKey(), new Command((String) c.getValue().get("usage")));
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(pluginsFolder, name), commands);
        Bukkit.setServer(server);
        server.getPluginManager().enablePlugin(plugin);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /**
     * @return false once the line was stop
     */
    public boolean handle(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("stop")) {
            stop();
            return false;
        } else if (words[0].equals("join") && words.length > 1) {
            server.getOnlinePlayers().add(new OnlinePlayer(words[1], new HashSet<String>(Arrays.asList(words).subList(2, words.length))));
        } else if (words[0].equals("quit") && words.length > 1) {
            server.getOnlinePlayers().removeIf(p -> p.getName().equals(words[1]));
        } else if (words[0].startsWith("/")) {
            dispatch(console, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
        } else if (words.length > 1 && words[1].startsWith("/")) {
            Player player = null;
            for (Player p : server.getOnlinePlayers()) {
                if (p.getName().equals(words[0])) {
                    player = p;
                }
            }
            if (player == null) {
                out.println(words[0] + " is not online.");
            } else {
                dispatch(player, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
            }
        } else if (!words[0].isEmpty()) {
            out.println("Not understood: " + line);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String label, String[] args) {
        Command command = commands.get(label.toLowerCase());
        if (command == null || command.getExecutor() == null) {
            out.println("Unknown command: /" + label);
            return;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, label, args)) {
                // The usage is sent as written, whereas Bukkit replaces <command> with the label.
                sender.sendMessage(command.getUsage());
            }
        } catch (Throwable t) {
            out.println("An error occurred while running /" + label + ":");
            t.printStackTrace(out);
        }
    }

    /**
     * Disables the plug-in and lets its running tasks finish.
     */
    public void stop() throws InterruptedException {
        server.getPluginManager().disablePlugin(plugin);
        server.getScheduler().shutdown();
    }

    private class Sender implements CommandSender {

        private final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
        }
    }

    private class OnlinePlayer extends Sender implements Player {

        private final Set<String> permissions;

        OnlinePlayer(String name, Set<String> permissions) {
            super(name);
            this.permissions = permissions;
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only the names given on join count; Bukkit also grants plugin.yml defaults and child
            // permissions.
            return permissions.contains(permission);
        }
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer host = new ConsoleServer(new File(args[0]), new File("plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!host.handle(line)) {
                return;
            }
        }
        host.stop();
    }
}
