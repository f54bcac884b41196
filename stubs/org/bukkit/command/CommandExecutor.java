// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
