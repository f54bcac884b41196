// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.scoreboard;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import net.kyori.adventure.text.Component;

public interface Score {
    void setScore(int score);
    void customName(Component name);
    void numberFormat(NumberFormat format);
    void resetScore();
}
