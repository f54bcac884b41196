/*
 * Checks what players see as joins, permission and world changes, events and ticks are fed to a
 * Host: sidebar lines, TAB header, footer and list order, nametag teams, boss bar, action bar and
 * title animation. Tests on the vip profile go through showVipProfile, which sets it globally and
 * runs ten ticks before printing Steve's state. Some tests rewrite a board or config.yml and
 * reload before players join.
 */
package com.ixrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each thing players see, driven by joins, events and ticks.
 */
class EngineJobsTest {
    @TempDir File dir;

    @Test
    void sidebarPerPlayerFollowsJoinWorldChangeAndQuit() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "join Alex", "tick");
        String steve = host.run("show Steve");
        // Each player's sidebar fills %player% and %world% with his own values.
        assertTrue(steve.contains("  [-] <gray>Player: <white>Steve\n  [-] <gray>World: <white>world\n"), steve);
        assertTrue(host.run("show Alex").contains("<gray>Player: <white>Alex"));
        // A world change updates the world line without any tick in between.
        assertTrue(host.run("world Steve nether", "show Steve").contains("<gray>World: <white>nether"));
        // After Steve quits and ten ticks pass, Alex's sidebar counts one player online.
        assertTrue(host.run("quit Steve", "tick 10", "show Alex").contains("<gray>Online: <white>1"));
        assertTrue(host.run("join Steve", "tick", "show Steve").contains("<gray>Player: <white>Steve"));
    }

    @Test
    void tabHeaderFooterAndListOrderByGroup() throws Exception {
        Host host = new Host(dir);
        // Steve is op, Alex has group.vip and Bob has neither, so the list orders them 10, 20 and
        // 1000, and the footer counts all three.
        String shown = host.run("join Steve", "op Steve", "join Alex", "perm Alex group.vip", "join Bob", "tick 10", "show Bob");
        assertTrue(shown.contains("<br><gray>Welcome, <white>Bob") && shown.contains("footer: <gray>Online: <white>3"), shown);
        assertTrue(shown.contains("list: Steve as <white>Steve order 10\nlist: Alex as <white>Alex order 20\nlist: Bob as <white>Bob order 1000"));
        // A toggled player keeps the plain name however the others are listed.
        String hidden = host.run("run Steve /sb toggle", "tick 10", "show Bob");
        // Only Steve changes, to order 0 and his bare name, while Alex keeps order 20.
        assertTrue(hidden.contains("list: Steve as Steve order 0\nlist: Alex as <white>Alex order 20\n"), hidden);
    }

    @Test
    void groupNametagTeamsOnEachViewersBoard() throws Exception {
        Host host = new Host(dir);
        // With control.teams off, boards leave teams alone and only joins and world changes apply them.
        host.write("config.yml", host.read("config.yml").replace("  teams: true", "  teams: false"));
        // Joins still place op Steve in sb_admin, with its red prefix, and Alex in sb_player.
        String alex = host.run("/sb reload", "join Steve", "op Steve", "join Alex", "tick", "show Alex");
        assertTrue(alex.contains("team sb_admin: <red>[Admin]  |  [Steve]\nteam sb_player:  |  [Alex]"), alex);
        host.write("config.yml", host.read("config.yml").replace("  teams: false", "  teams: true"));
        // With teams back on and Steve no longer op, ten ticks move him into sb_player on Alex's
        // board, leaving sb_admin empty.
        host.run("/sb reload", "deop Steve", "tick 10");
        String after = host.run("show Alex");
        assertTrue(after.contains("team sb_admin: <red>[Admin]  |  []\nteam sb_player:  |  [Steve, Alex]"), after);
    }

    private static String showVipProfile(Host host) {
        // Level 3 is set before vip becomes global, so the action bar text Lvl %level% can be
        // checked as Lvl 3.
        return host.run("join Steve", "level Steve 3", "/sb profile vip", "tick 10", "show Steve");
    }

    @Test
    void profileNametag() throws Exception {
        // The vip nametag team name starts with 100 and ends with the player's name, with prefix
        // and suffix from vip.yml.
        assertTrue(showVipProfile(new Host(dir).withVip()).contains("nametag 100_Steve: <gold>[VIP]  |  *"));
    }

    @Test
    void profileBossBar() throws Exception {
        Host host = new Host(dir).withVip();
        assertTrue(showVipProfile(host).contains("bossbar: Hi Steve 0.5 RED PROGRESS"));
        // In a world where the TAB is hidden, the profile's boss bar and nametag stay.
        host.write("config.yml", host.read("config.yml").replace("mode: none\n  worlds: []", "mode: blacklist\n  worlds: [nether]"));
        String nether = host.run("/sb reload", "world Steve nether", "tick 10", "show Steve");
        // The header is empty in nether, yet the nametag and boss bar are still shown.
        assertTrue(nether.contains("header: \n") && nether.contains("nametag 100_Steve") && nether.contains("bossbar: Hi Steve"), nether);
    }

    @Test
    void profileActionBar() throws Exception {
        assertTrue(showVipProfile(new Host(dir).withVip()).contains("actionbar: Lvl 3"));
    }

    @Test
    void animationClockCyclesTitleFrames() throws Exception {
        Host host = new Host(dir);
        // With speed 10 and three frames, the test expects One after 9 ticks, Two after 19 and
        // Three after 29.
        host.write("scoreboards/default.yml", "title:\n  text: x\n  animation:\n    type: frames\n    speed: 10\n    frames: [One, Two, Three]\nlines: [a]\n");
        host.run("/sb reload", "join Steve");
        assertTrue(host.run("tick 9", "show Steve").contains("sidebar: One"));
        assertTrue(host.run("tick 10", "show Steve").contains("sidebar: Two"));
        assertTrue(host.run("tick 10", "show Steve").contains("sidebar: Three"));
    }

    @Test
    void placeholdersIconsAndScriptsInBoardLines() throws Exception {
        Host host = new Host(dir);
        // The first line tests level against 5, the second health against 10; a fresh player at
        // level 0 and full health gets low and fine.
        host.write("scoreboards/default.yml", "title:\n  text: T\nlines:\n  - '<icon:heart> %player% %level% <if:lvl>5>high<else>low>'\n  - '<if:hp<10>hurt<else>fine> %gamemode% %tps%'\n");
        host.run("/sb reload", "join Steve", "tick");
        String before = host.run("show Steve");
        // The heart icon comes from the default config.yml, and with no TPS fed the TPS shows
        // 20.00.
        assertTrue(before.contains("] ❤ Steve 0 low\n") && before.contains("] fine SURVIVAL 20.00\n"), before);
        // Level 6 and health 4 turn the scripts to high and hurt after the next refresh.
        String after = host.run("level Steve 6", "health Steve 4", "tick 10", "show Steve");
        assertTrue(after.contains("] ❤ Steve 6 high\n") && after.contains("] hurt SURVIVAL"), after);
    }

    @Test
    void profileByPermissionCondition() throws Exception {
        Host host = new Host(dir).withVip();
        // The permission condition makes vip apply to Alex alone, without setting it globally.
        host.write("profiles/vip.yml", host.read("profiles/vip.yml") + "conditions:\n  permission: group.vip\n");
        host.run("/sb reload", "join Steve", "join Alex", "perm Alex group.vip", "tick");
        assertTrue(host.run("show Alex").contains("sidebar: Alt board"));
        assertTrue(host.run("show Steve").contains("<gray>Player: <white>Steve"));
    }

    @Test
    void levelExpTeleportAndGameModeRefreshAtOnce() throws Exception {
        Host host = new Host(dir);
        // A 1000-tick update interval keeps periodic refreshes from happening during the checks,
        // so each change below must show through an event.
        host.write("config.yml", host.read("config.yml").replace("update-interval-ticks: 10", "update-interval-ticks: 1000"));
        host.run("/sb reload", "join Steve", "tick");
        assertTrue(host.run("level Steve 4", "show Steve").contains("<gray>Level: <white>4"));
        // Each step sets health and then fires another event; the new health showing proves that
        // event refreshed the board at once.
        assertTrue(host.run("health Steve 5", "exp Steve", "show Steve").contains("<white>5.0<gray>"));
        assertTrue(host.run("health Steve 6", "teleport Steve", "show Steve").contains("<white>6.0<gray>"));
        assertTrue(host.run("health Steve 7", "gamemode Steve creative", "show Steve").contains("<white>7.0<gray>"));
    }

    @Test
    void performanceSamplingAndConflictDetection() throws Exception {
        Host host = new Host(dir);
        // Sixty ticks at TPS 18.5 and MSPT 7 give three samples.
        assertTrue(host.run("tps 18.5 7", "tick 60", "/sb perf").contains("TPS 18.50 | MSPT 7.00 | players 0 | samples 3"));
        // Of the two plugins added, only TAB is reported as a UI plugin.
        assertTrue(host.run("plugin TAB", "plugin Essentials", "/sb conflicts").contains("Detected UI plugins: <white>TAB\n"));
    }

    @Test
    void twoColumnLayoutThroughTheLayoutsGetter() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve");
        // Left entries are padded to width 10 counting visible text only, so <red>Kills gets five
        // spaces before 5; Deaths has no right entry, so it keeps just four spaces of padding.
        List<String> lines = host.plugin().getLayouts().formatColumns(Bukkit.getPlayerExact("Steve"), List.of("<red>Kills", "Deaths"), List.of("5"), 10);
        assertEquals(List.of("<red>Kills     5", "Deaths    "), lines);
    }
}
