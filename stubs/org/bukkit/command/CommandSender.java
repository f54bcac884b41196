// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String name);
}
