/*
 * Checks that /sb and the editor GUI refuse bad input, unknown ids and missing permission with the
 * expected message while leaving the board, config and data files as they were. It also checks
 * that hidden players stored in data.yml survive a restart. Each test starts its own Host on a
 * fresh temporary folder and writes files before a reload, or before the Host starts, where it
 * needs them.
 */
package com.ixrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The refusals and error branches of /sb and the editor GUI.
 */
class CommandRulesTest {
    @TempDir File dir;

    @Test
    void editRefusesBadLinesAndChangesNothing() throws Exception {
        Host host = new Host(dir);
        String before = host.read("scoreboards/default.yml");
        // The range message reads 0-5, so both 6 and -1 are refused with it.
        assertEquals("<red>Line number out of range (0-5)\n", host.run("/sb edit line 6 x"));
        assertEquals("<red>Line number out of range (0-5)\n", host.run("/sb edit line -1 x"));
        // A word instead of a number, a missing text and a missing title each get their own
        // message.
        assertEquals("<red>Invalid line number.\n", host.run("/sb edit line two x"));
        assertEquals("<red>Usage: /sb edit line \\<number> \\<text>\n", host.run("/sb edit line 1"));
        assertTrue(host.run("/sb edit title").contains("Usage: <white>/sb edit \\<title|line>"));
        // No refused edit may have written the board file.
        assertEquals(before, host.read("scoreboards/default.yml"));
    }

    @Test
    void permissionRefusals() throws Exception {
        Host host = new Host(dir);
        // Bob has ixrorix.use explicitly denied; Steve and Alex keep the default permissions and
        // are not op.
        host.run("join Steve", "join Alex", "join Bob", "perm Bob ixrorix.use false");
        // Without op, Steve may toggle himself but not another player, and an unknown subcommand
        // is refused rather than answered with help.
        assertTrue(host.run("run Steve /sb toggle").contains("now hidden for <white>Steve"));
        assertEquals("Steve <- <red>You do not have permission.\n", host.run("run Steve /sb toggle Alex"));
        assertEquals("Steve <- <red>You do not have permission.\n", host.run("run Steve /sb nonsense"));
        assertEquals("Bob <- <red>You do not have permission.\n", host.run("run Bob /sb toggle"));
        // Bob, lacking ixrorix.use, is expected to get no sidebar at all.
        assertTrue(host.run("tick 10", "show Bob").contains("sidebar: none"));
    }

    @Test
    void alreadyEnabledOrDisabledChangesNothing() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "tick");
        // Enabling while enabled only prints a warning, and Steve's sidebar is left as it was.
        assertEquals("<yellow>IxroRix is already enabled.\n", host.run("/sb enable"));
        assertTrue(host.run("show Steve").contains("<gray>Player: <white>Steve"));
        host.run("/sb disable");
        assertEquals("<yellow>IxroRix is already disabled.\n", host.run("/sb disable"));
    }

    @Test
    void unknownIdsAndPlayers() throws Exception {
        Host host = new Host(dir);
        // off is disabled and broken names a missing board; the reload below loads both.
        host.write("profiles/off.yml", "enabled: false\nscoreboard: default\ntab: default\n");
        host.write("profiles/broken.yml", "scoreboard: nope\n");
        host.run("/sb reload", "join Steve", "op Steve", "tick");
        assertTrue(host.run("/sb profile nope").contains("<red>Unknown profile: <white>nope<red>."));
        // Both count as invalid rather than unknown for /sb profile, and player and preview reject
        // them too.
        assertTrue(host.run("/sb profile off").contains("Profile <white>off<red> is disabled or references a missing scoreboard/TAB."));
        assertTrue(host.run("/sb profile broken").contains("Profile <white>broken<red> is disabled"));
        assertTrue(host.run("/sb board nope").contains("<red>Unknown scoreboard: <white>nope"));
        assertTrue(host.run("/sb tab nope").contains("<red>Unknown TAB: <white>nope"));
        assertTrue(host.run("/sb player Steve off").contains("Unknown or invalid Profile: <white>off"));
        assertTrue(host.run("run Steve /sb preview broken").contains("Usage: <white>/sb preview \\<profile>"));
        // Each command that needs an online player prints the same line for a name nobody joined
        // with.
        for (String command : new String[] {"/sb inspect Nobody", "/sb player Nobody default", "/sb toggle Nobody"})
            assertEquals("<red>Player not found.\n", host.run(command));
        // No refused command changed the override flag or the default board in config.yml.
        assertTrue(host.read("config.yml").contains("profile-override: false") && host.read("config.yml").contains("default-board: default"));
    }

    @Test
    void togglesPersistAcrossStartsAndMalformedEntriesAreDropped() throws Exception {
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes());
        File data = new File(dir, "plugins/IxroRix/data.yml");
        data.getParentFile().mkdirs();
        // data.yml is written before the Host starts, holding Steve's UUID and one entry that is
        // not a UUID.
        Files.writeString(data.toPath(), "hidden-players:\n- " + steve + "\n- not-a-uuid\n");
        Host host = new Host(dir);
        // Only the valid entry is loaded, so one player counts as hidden before anyone joins.
        assertTrue(host.run("/sb status").contains("Hidden: <white>1"));
        assertTrue(host.run("join Steve", "tick 10", "show Steve").contains("sidebar: none"));
        // Toggling Alex saves data.yml again: Steve's entry is kept and the malformed one is gone.
        host.run("join Alex", "/sb toggle Alex");
        String saved = host.read("data.yml");
        assertTrue(saved.contains(steve.toString()) && !saved.contains("not-a-uuid"), saved);
    }

    @Test
    void guiClicksOnABoardADisabledProfileAnEmptySlotAndAnotherInventory() throws Exception {
        Host host = new Host(dir).withVip();
        // Appending enabled: false makes the vip name tag in slot 1 refuse the click, and Steve
        // keeps the default board.
        host.write("profiles/vip.yml", host.read("profiles/vip.yml") + "enabled: false\n");
        host.run("/sb reload", "join Steve", "op Steve", "tick", "run Steve /sb gui");
        assertTrue(host.run("click Steve 1").contains("Profile <white>vip<red> is disabled"));
        assertTrue(host.run("show Steve").contains("<gray>Player: <white>Steve"));
        // Slot 2 holds the alt sign, which sets the global scoreboard and saves it as
        // default-board: alt.
        assertTrue(host.run("click Steve 2").contains("Global scoreboard changed to <white>alt"));
        String shown = host.run("show Steve");
        assertTrue(shown.contains("sidebar: Alt board") && shown.contains("Welcome"), shown);
        // Six entries give a chest of (6 + 8) / 9 * 9 = 9 slots, so raw slot 30 lies in Steve's
        // own inventory; the click is still cancelled because the editor is open, but 30 is past
        // the six ids, so nothing changes.
        assertEquals("click cancelled\n", host.run("click Steve 30"));
        assertTrue(host.read("config.yml").contains("default-board: alt"));
        // After rejoining Steve no longer has the editor open, so the test expects a click to
        // print nothing.
        host.run("quit Steve", "join Steve");
        assertEquals("", host.run("click Steve 3"));
    }

    @Test
    void statusCapsTpsAndReloadSkipsTheBackupWhenOff() throws Exception {
        Host host = new Host(dir);
        // A fed TPS of 21.5 is shown capped at 20.00.
        assertTrue(host.run("tps 21.5", "/sb status").contains("<gray>TPS: <white>20.00"));
        host.write("config.yml", host.read("config.yml").replace("backup:\n  enabled: true", "backup:\n  enabled: false"));
        // The flag is read before the reload that loads it, so the first reload still backs up.
        host.run("/sb reload");
        assertTrue(new File(host.data, "backups").isDirectory());
        // With the backups folder removed, the second reload runs with backups off and must not
        // create it again.
        deleteTree(new File(host.data, "backups"));
        host.run("/sb reload");
        assertFalse(new File(host.data, "backups").exists());
    }

    /**
     * Deletes children before their folder, since File.delete does not remove a directory that
     * still has entries.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
