/*
 * Covers the plugin's life cycle as seen through a Host: the files and log lines written on
 * enable, and that the command, the clocks and performance sampling run. It also covers that a
 * restart on the same folder keeps edited files, and what disable removes and saves.
 */
package com.ixrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {
    @TempDir File dir;

    @Test
    void enableWritesTheDefaultFilesRegistersAndStartsTheClocks() throws Exception {
        Host host = new Host(dir);
        for (String file : new String[] {"config.yml", "scoreboards/default.yml", "tabs/default.yml", "profiles/default.yml", "animations/README.yml"})
            assertTrue(new File(host.data, file).isFile(), file);
        assertTrue(host.startLog.contains("[IxroRix] IxroRix 2.2.0 enabled."), host.startLog);
        assertTrue(host.startLog.contains("UI conflict protection is enabled. Detected: none"));
        assertTrue(host.startLog.contains("Modular Scoreboards: 1") && host.startLog.contains("Modular TAB layouts: 1"));
        // The command answers, the animation clock moves the title, the scoreboard and TAB clocks draw.
        assertTrue(host.run("/sb version").contains("2.2.0"));
        String first = host.run("join Steve", "tick 10", "show Steve");
        assertTrue(first.contains("<gray>Player: <white>Steve") && first.contains("Welcome, <white>Steve"), first);
        // The sidebar title differs between tick 10 and tick 30, which shows that the animation
        // clock advances.
        assertNotEquals(first.lines().filter(l -> l.startsWith("sidebar:")).findFirst(), host.run("tick 20", "show Steve").lines().filter(l -> l.startsWith("sidebar:")).findFirst());
        assertTrue(host.run("/sb perf").contains("samples 1"));
    }

    @Test
    void aSecondStartKeepsEditedFiles() throws Exception {
        Host host = new Host(dir);
        // The test edits default.yml, stops, and starts a new Host on the same folder; seeing the
        // edited title means enable does not overwrite existing files.
        host.write("scoreboards/default.yml", "title:\n  text: Mine\nlines: ['edited']\n");
        host.run("stop");
        host = new Host(dir);
        assertTrue(host.run("join Steve", "tick", "show Steve").contains("sidebar: Mine"));
    }

    @Test
    void disableStopsClocksDropsBoardsHidesBarsAndSavesToggles() throws Exception {
        Host host = new Host(dir).withVip();
        host.run("join Steve", "join Alex", "/sb profile vip", "tick 10", "run Alex /sb toggle");
        assertTrue(host.run("show Steve").contains("bossbar: Hi Steve"));
        String stop = host.run("stop", "show Steve");
        // After stop, no scheduled task remains, the sidebar is gone and no boss bar line is
        // printed.
        assertTrue(stop.contains("IxroRix disabled.") && stop.contains("scheduled tasks left: 0"), stop);
        assertTrue(stop.contains("sidebar: none"));
        assertFalse(stop.contains("bossbar:"));
        // Only Alex toggled his board off, so data.yml lists just his id, the name-based UUID
        // built from 'OfflinePlayer:Alex'.
        assertEquals("hidden-players:\n- " + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes()) + "\n", host.read("data.yml"));
    }
}
