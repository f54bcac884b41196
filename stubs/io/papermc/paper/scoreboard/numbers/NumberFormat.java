// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package io.papermc.paper.scoreboard.numbers;

/**
 * How a score's number is drawn; blank() hides it.
 */
public interface NumberFormat {
    static NumberFormat blank() { return Blank.INSTANCE; }

    enum Blank implements NumberFormat { INSTANCE }
}
