// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.command;

public interface CommandExecutor {

    /**
     * @return false to have the command's usage shown to the sender
     */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
