// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server's plug-in manager, scheduler and online players; the host adds and removes players.
 */
public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<Player> onlinePlayers = new ArrayList<Player>();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<Player> getOnlinePlayers() {
        return onlinePlayers;
    }

    /**
     * An online player by name ignoring case, else the first whose name starts with it.
     */
    public Player getPlayer(String name) {
        for (Player p : onlinePlayers) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        for (Player p : onlinePlayers) {
            if (p.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return p;
            }
        }
        return null;
    }
}
