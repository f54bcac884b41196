// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);
    Component displayName();
    void displayName(Component displayName);
    Score getScore(String entry);
    void unregister();
}
