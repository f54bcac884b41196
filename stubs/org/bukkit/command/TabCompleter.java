// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
