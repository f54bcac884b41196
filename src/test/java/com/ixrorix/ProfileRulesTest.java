/*
 * Drives a Host in a JUnit temporary folder through text commands such as joins, permission
 * grants, world moves and /sb commands. It then checks what /sb inspect, /sb profile and show
 * print about the chosen profile, the board and whether the UI is drawn at all. Each test writes
 * YAML files or edits config.yml as text, then runs /sb reload so the changes are read before
 * anything is checked.
 */
package com.ixrorix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which profile, board and TAB a player gets, and in which worlds they are shown at all.
 */
class ProfileRulesTest {
    @TempDir File dir;

    private static String profile(String extra) { return "scoreboard: default\ntab: default\n" + extra; }

    /**
     * Plain text replacement: if from does not occur, the file stays unchanged and the test runs
     * on the defaults, so from must match config.yml exactly, indentation included.
     */
    private static void config(Host host, String from, String to) throws Exception {
        host.write("config.yml", host.read("config.yml").replace(from, to));
    }

    @Test
    void personalThenOverrideThenLowestPriorityConditionInItsWorld() throws Exception {
        Host host = new Host(dir);
        host.write("profiles/a.yml", profile("conditions:\n  permission: group.a\n  priority: 50\n"));
        host.write("profiles/b.yml", profile("priority: 10\nconditions:\n  permission: group.b\n"));
        host.write("profiles/nether.yml", profile("conditions:\n  permission: group.a\n  priority: 1\n  world: NETHER\n"));
        host.write("profiles/off.yml", profile("enabled: false\nconditions:\n  permission: group.a\n  priority: 0\n"));
        // Steve matches a, b and off, but off is disabled and nether belongs to another world, so
        // b wins with priority 10 against a's 50.
        host.run("/sb reload", "join Steve", "perm Steve group.a", "perm Steve group.b", "join Alex");
        assertTrue(host.run("/sb inspect Steve").contains("Profile: b\n"));
        assertTrue(host.run("/sb inspect Alex").contains("Profile: null\n"));
        // In the nether Steve also matches nether, whose priority is 1, so the world condition
        // NETHER matches regardless of case.
        assertTrue(host.run("world Steve nether", "/sb inspect Steve").contains("Profile: nether\n"));
        // An override set by /sb profile beats every condition.
        assertTrue(host.run("/sb profile a", "/sb inspect Steve").contains("Profile: a\n"));
        // A personal profile beats the override.
        assertTrue(host.run("/sb player Steve default", "/sb inspect Steve").contains("Profile: default\n"));
        // Alex has no personal profile, so the override reaches him too, even without any group.
        assertTrue(host.run("/sb inspect Alex").contains("Profile: a\n"));
    }

    @Test
    void worldProfilesFallBackToTheSettingsDefaultProfile() throws Exception {
        Host host = new Host(dir);
        host.write("profiles/second.yml", profile(""));
        host.write("profiles/nether.yml", profile(""));
        config(host, "world-profiles:\n  enabled: false\n  worlds: {}", "world-profiles:\n  enabled: true\n  worlds:\n    world_nether: nether");
        config(host, "default-profile: default", "default-profile: second");
        host.run("/sb reload", "join Steve");
        // Steve starts in a world with no mapping, so he gets the settings default, second, rather
        // than the profile named default.
        assertTrue(host.run("/sb inspect Steve").contains("Profile: second\n"));
        assertTrue(host.run("world Steve world_nether", "/sb inspect Steve").contains("Profile: nether\n"));
        // Once the override is reset, /sb profile reports the settings default as the global
        // profile.
        assertTrue(host.run("/sb profile reset", "/sb profile").contains("Global profile: <white>second"));
    }

    @Test
    void boardByWorldOnlyWhileWorldProfilesAreOff() throws Exception {
        Host host = new Host(dir);
        host.write("scoreboards/nether.yml", "title:\n  text: Hot\nlines: [x]\n");
        config(host, "board-by-world:\n    enabled: false\n    worlds: {}", "board-by-world:\n    enabled: true\n    worlds:\n      nether: nether");
        host.run("/sb reload", "join Steve", "world Steve nether");
        assertTrue(host.run("/sb inspect Steve").contains("Scoreboard: nether\n"));
        // With world profiles on, board-by-world is ignored, so the board of Steve's profile,
        // default, is drawn even in the nether.
        config(host, "world-profiles:\n  enabled: false", "world-profiles:\n  enabled: true");
        assertTrue(host.run("/sb reload", "/sb inspect Steve").contains("Scoreboard: default\n"));
    }

    @Test
    void worldControlWhitelistBlacklistAndUnknownMode() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "join Alex", "world Alex nether");
        config(host, "mode: none\n  worlds: []", "mode: WhiteList\n  worlds: [world]");
        host.run("/sb reload", "tick 10");
        assertTrue(host.run("show Steve").contains("<gray>Player: <white>Steve"));
        String alex = host.run("show Alex");
        // Outside the whitelist, both the sidebar and the TAB header are cleared.
        assertTrue(alex.contains("sidebar: none") && alex.contains("header: \n"), alex);
        config(host, "mode: WhiteList\n  worlds: [world]", "mode: blacklist\n  worlds: [world]");
        host.run("/sb reload", "tick 10");
        assertTrue(host.run("show Steve").contains("sidebar: none"));
        assertTrue(host.run("show Alex").contains("<gray>Player: <white>Alex"));
        config(host, "mode: blacklist", "mode: sometimes");
        String reload = host.run("/sb reload", "tick 10", "show Steve");
        assertTrue(reload.contains("[WARNING] [IxroRix] Unknown world-control.mode 'sometimes'. Falling back to none.") && reload.contains("<gray>Player: <white>Steve"), reload);
    }
}
