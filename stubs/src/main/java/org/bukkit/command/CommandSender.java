// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {

    String getName();

    void sendMessage(String message);
}
