/*
 * Checks text rendering, both through a Host and directly on the plugin's engines. It covers when
 * a changed value reaches the board under different TPS and player counts, and what each animation
 * type yields at frames 0 to 2. It also covers how <if:...> and <icon:...> tags are replaced, and
 * which score number each board line gets.
 */
package com.ixrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorix.animation.AnimationEngine;

import java.io.File;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * How texts are rendered: update intervals, animations, scripts, icons and score numbers.
 */
class RenderRulesTest {
    @TempDir File dir;

    /**
     * A level change shows only on the first tick that is a multiple of the interval, since
     * event-driven refresh is off here.
     */
    private static int ticksUntilLevelShows(Host host) {
        host.run("level Steve " + (Bukkit.getPlayerExact("Steve").getLevel() + 1));
        String expected = "<gray>Level: <white>" + Bukkit.getPlayerExact("Steve").getLevel();
        // Returns the absolute server tick, not the loop count, so each expected value continues
        // from where the last wait ended; -1 means the level never showed within 100 ticks.
        for (int ticks = 1; ticks <= 100; ticks++) if (host.run("tick", "show Steve").contains(expected)) return Bukkit.getCurrentTick();
        return -1;
    }

    @Test
    void adaptiveIntervalMultipliesOnLowTpsCriticalTpsAndManyPlayers() throws Exception {
        Host host = new Host(dir);
        // Event-driven refresh is off, so only the interval redraws the board, and
        // high-player-count 2 makes a second player count as many.
        host.write("config.yml", host.read("config.yml").replace("event-driven: true", "event-driven: false").replace("high-player-count: 100", "high-player-count: 2"));
        host.run("/sb reload", "join Steve", "tick");
        assertEquals(10, ticksUntilLevelShows(host));
        host.run("tps 17");
        // At 17 TPS the change waits until tick 20, and at 14.9 until tick 40, so lower TPS
        // lengthens the interval further.
        assertEquals(20, ticksUntilLevelShows(host));
        host.run("tps 14.9");
        assertEquals(40, ticksUntilLevelShows(host));
        host.run("tps 25", "join Alex");
        // TPS is back up, but two players reach high-player-count, so the change waits until 60;
        // after Alex quits, it shows at 70, ten ticks on.
        assertEquals(60, ticksUntilLevelShows(host));
        host.run("quit Alex");
        assertEquals(70, ticksUntilLevelShows(host));
    }

    @Test
    void everyAnimationType() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve");
        AnimationEngine animations = host.plugin().getAnimations();
        Player steve = Bukkit.getPlayerExact("Steve");
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString("a:\n  colors: ['#FF0000', 'bad', ' 0000ff ']\n  frames: [One, '%player%', Three]\nb:\n  enabled: false\n");
        AnimationEngine.AnimationSettings settings = AnimationEngine.from(yaml, "a");
        // The count of 2, together with the #0000ff in the wave results, shows that 'bad' is
        // dropped while ' 0000ff ' is read despite its spaces and missing '#'.
        assertEquals(2, settings.colors().size());
        MiniMessage mini = MiniMessage.miniMessage();
        // Frame 0 = phase 0 at speed 1.
        assertEquals("<#ff0000>a</#ff0000><#800080>b</#800080><#ff0000>c", mini.serialize(animations.render(steve, "abc", "gradient", 1, settings)));
        assertEquals("<red>ab", mini.serialize(animations.render(steve, "<red>ab", "pulse", 1, settings)));
        assertEquals("<#ff0000>a</#ff0000><#0000ff>b", mini.serialize(animations.render(steve, "ab", "WAVE", 1, settings)));
        // At frame 0 typewriter shows one character and drops the <red> of its input.
        assertEquals("H", mini.serialize(animations.render(steve, "<red>Hi", "typewriter", 1, settings)));
        assertEquals("One", mini.serialize(animations.render(steve, "x", "frames", 1, settings)));
        assertEquals("<bold><#ff2626>a</#ff2626></bold><bold><#26ffff>b</#26ffff></bold><bold><#ff2626>c", mini.serialize(animations.render(steve, "<b>abc", "rainbow", 1, settings)));
        animations.tick();
        assertEquals("<#808080>Hi", mini.serialize(animations.render(steve, "<red>Hi", "pulse", 1, null)));
        assertEquals("<#0000ff>a</#0000ff><#ff0000>b", mini.serialize(animations.render(steve, "ab", "wave", 1, settings)));
        assertEquals("Hi", mini.serialize(animations.render(steve, "<red>Hi", "typewriter", 1, settings)));
        assertEquals("", mini.serialize(animations.render(steve, "Hi", "blink", 1, settings)));
        // Custom shows frame 1 of the frames list, with %player% filled in.
        assertEquals("Steve", mini.serialize(animations.render(steve, "x", "custom", 1, settings)));
        animations.tick();
        assertEquals("<#0000ff>a</#0000ff><#5500aa>b", mini.serialize(animations.render(steve, "ab", "shimmer", 1, settings)));
        assertEquals("Hi", mini.serialize(animations.render(steve, "Hi", "blink", 1, settings)));
        // Settings with enabled: false, the sparkle type and a speed of 0 each leave the input
        // unchanged.
        assertEquals("<red>Hi", mini.serialize(animations.render(steve, "<red>Hi", "wave", 1, AnimationEngine.from(yaml, "b"))));
        assertEquals("<red>Hi", mini.serialize(animations.render(steve, "<red>Hi", "sparkle", 1, settings)));
        assertEquals("<red>Hi", mini.serialize(animations.render(steve, "<red>Hi", "wave", 0, settings)));
    }

    @Test
    void scriptConditionsWithBothOperatorsAndUnknownOnes() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "level Steve 5", "health Steve 10");
        Player steve = Bukkit.getPlayerExact("Steve");
        // With level 5 and health 10: lvl>5 fails, lvl<6 holds, hp<10 fails on equality, and
        // hp>9.5 holds against a decimal bound. The unknown mana takes the else branch, whose $1
        // stays literal.
        String text = "<if:lvl>5>a<else>b> <if:lvl<6>c<else>d> <if:hp<10>e<else>f> <if:hp>9.5>g<else>h> <if:mana>1>i<else>$1>";
        assertEquals("b c f g $1", host.plugin().getScripts().process(steve, text));
        assertEquals("<if:hp<10>no else", host.plugin().getScripts().process(steve, "<if:hp<10>no else"));
    }

    @Test
    void iconsBuiltInConfiguredAndUnknown() throws Exception {
        Host host = new Host(dir);
        assertEquals("⚔⭐<icon:nope>", host.plugin().getIcons().process(null, "<icon:sword><icon:star><icon:nope>"));
        host.write("config.yml", host.read("config.yml").replace("star: \"⭐\"", "star: \"$1*\""));
        host.run("/sb reload");
        // The configured $1* comes back literally rather than as a regex group reference, while
        // sword keeps its built-in icon.
        assertEquals("⚔$1*", host.plugin().getIcons().process(null, "<icon:sword><icon:star>"));
    }

    @Test
    void scoreNumbersShowUnlessHiddenAndCountDownOnALongerBoard() throws Exception {
        Host host = new Host(dir);
        host.write("config.yml", host.read("config.yml").replace("hide-score-numbers: true", "hide-score-numbers: false")
                .replace("    enabled: false\n    worlds: {}", "    enabled: true\n    worlds: {nether: long}"));
        // long is default with one line, Extra, appended, which relies on default.yml ending in
        // its lines list.
        host.write("scoreboards/long.yml", host.read("scoreboards/default.yml") + "  - Extra\n");
        String shown = host.run("/sb reload", "join Steve", "tick", "show Steve");
        // Scores count down from the line count, so Player, the first of the default board's six
        // lines, gets 6.
        assertTrue(shown.contains("  [6] <gray>Player: <white>Steve\n  [5] <gray>World:"), shown);
        // Unchanged lines get new scores too when the board gains lines.
        String longer = host.run("world Steve nether", "show Steve");
        assertTrue(longer.contains("  [7] <gray>Player: <white>Steve\n  [6] <gray>World: <white>nether\n  [5] <gray>Level:") && longer.contains("  [2] <gray>TPS: <white>20.00\n  [1] Extra\n"), longer);
    }
}
