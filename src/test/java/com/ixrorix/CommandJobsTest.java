/*
 * Runs each /sb subcommand through a Host started on a fresh temporary server folder. Each test
 * feeds console or player lines and checks the printed text, the shown sidebar and TAB, and the
 * files the plugin writes. withVip adds a vip profile on the alt board and TAB and reloads before
 * any test line runs. Host.run clears the captured output first, so each assertion sees only what
 * its own lines printed, and it fails on any printed exception or unparsed line.
 */
package com.ixrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each /sb job, typed at the console or by a player.
 */
class CommandJobsTest {
    /**
     * JUnit gives each test a new empty folder, so no config, data or backups carry over from one
     * test to the next.
     */
    @TempDir File dir;

    @Test
    void status() throws Exception {
        Host host = new Host(dir);
        // A TPS of 19.5 is fed before /sb so the report's TPS line can be checked as 19.50, with
        // two decimals.
        String status = host.run("join Steve", "tps 19.5", "/sb");
        assertTrue(status.contains("<gray>Enabled: <white>true <gray>| Visible: <white>1 <gray>| Hidden: <white>0 <gray>| Smart render: <white>true"), status);
        assertTrue(status.contains("Board: <white>default <gray>| TAB: <white>default <gray>| Profile: <white>default <gray>(override false)"));
        assertTrue(status.contains("<gray>TPS: <white>19.50") && status.contains("Global Profile: <white>default") && status.contains("World Profiles: <white>false"));
        // Bare /sb and /sb status are expected to print exactly the same report.
        assertEquals(status, host.run("/sb status"));
    }

    @Test
    void reloadBacksUpFirstThenShowsEditedFilesAndIcons() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "tick");
        // The rewritten board line uses both the heart icon and %player%, so one sidebar line
        // shows that /sb reload reread the board file and config.yml.
        host.write("scoreboards/default.yml", "title:\n  text: New\nlines: ['<icon:heart> %player%']\n");
        host.write("config.yml", host.read("config.yml").replace("heart: \"❤\"", "heart: \"<3\""));
        assertTrue(host.run("/sb reload").contains("<green>Configuration, profiles, scoreboards and tabs reloaded."));
        String shown = host.run("show Steve");
        // The shown line is expected to carry the icon's new text as \<3, followed by the player's
        // name.
        assertTrue(shown.contains("sidebar: New") && shown.contains("] \\<3 Steve"), shown);
        // The reload made the only backup in this fresh folder, so the first entry of backups is
        // that backup, and it must hold the default board file.
        assertTrue(new File(new File(host.data, "backups").listFiles()[0], "scoreboards/default.yml").isFile());
    }

    @Test
    void enableAndDisableForEveryone() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "tick");
        assertTrue(host.run("/sb disable").contains("<red>IxroRix disabled for all players."));
        assertTrue(host.run("show Steve").contains("sidebar: none"));
        // Disabling is saved to config.yml as well as clearing Steve's sidebar.
        assertTrue(host.read("config.yml").contains("enabled: false"));
        assertTrue(host.run("/sb enable").contains("<green>IxroRix enabled for all players."));
        assertTrue(host.run("show Steve").contains("<gray>Player: <white>Steve"));
    }

    @Test
    void togglePersonalVisibility() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "tick");
        // A player running toggle with no argument hides the plugin for himself.
        assertTrue(host.run("run Steve /sb toggle").contains("<red>IxroRix is now hidden for <white>Steve<red>."));
        // Ten ticks run before showing, and the hidden player is expected to have no sidebar and
        // an empty header.
        String hidden = host.run("tick 10", "show Steve");
        assertTrue(hidden.contains("sidebar: none") && hidden.contains("header: \n"), hidden);
        // The hidden state is saved in data.yml under Steve's UUID, the one name-based hashing of
        // OfflinePlayer:Steve gives.
        assertTrue(host.read("data.yml").contains(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()).toString()));
        assertTrue(host.run("/sb toggle Steve").contains("<green>IxroRix is now visible for <white>Steve<green>."));
        assertTrue(host.run("show Steve").contains("<gray>Player: <white>Steve"));
        // The console has no self to toggle, so a bare toggle from it only prints the usage line.
        assertTrue(host.run("/sb toggle").contains("Usage: /sb toggle <player>"));
    }

    @Test
    void profileShowSetListAndReset() throws Exception {
        Host host = new Host(dir).withVip();
        // Steve is opped so he may run /sb profile; with no personal profile set, his resolved
        // profile prints as null while the global one is default.
        String shown = host.run("join Steve", "op Steve", "run Steve /sb profile");
        assertTrue(shown.contains("Global profile: <white>default") && shown.contains("Global override: <white>false") && shown.contains("Your resolved profile: <white>null"), shown);
        // vip points at board alt, so setting vip globally swaps Steve's sidebar to the Alt board
        // title.
        assertTrue(host.run("/sb profile vip").contains("Global profile changed to <white>vip"));
        assertTrue(host.run("show Steve").contains("sidebar: Alt board"));
        // The list names each profile with the board and TAB it refers to.
        assertTrue(host.run("/sb profile list").contains("<gray> - <white>vip <dark_gray>→ <gray>board=<white>alt <dark_gray>| <gray>tab=<white>alt"));
        // Reset clears the override, so the next report shows it as false again.
        assertTrue(host.run("/sb profile reset").contains("Profile override reset."));
        assertTrue(host.run("/sb profile").contains("Global override: <white>false"));
    }

    @Test
    void boardSetsTheLegacyGlobalScoreboard() throws Exception {
        Host host = new Host(dir).withVip();
        host.run("join Steve", "tick");
        // setboard changes only the global scoreboard; the TAB stays default, whose header carries
        // the Welcome line checked below.
        assertTrue(host.run("/sb setboard alt").contains("Global scoreboard changed to <white>alt"));
        String shown = host.run("show Steve");
        assertTrue(shown.contains("sidebar: Alt board") && shown.contains("Welcome"), shown);
    }

    @Test
    void tabSetsTheLegacyGlobalTab() throws Exception {
        Host host = new Host(dir).withVip();
        host.run("join Steve", "tick");
        // settab changes only the TAB; the sidebar stays on the default board, whose first line
        // shows the player.
        assertTrue(host.run("/sb settab alt").contains("Global TAB changed to <white>alt"));
        String shown = host.run("show Steve");
        assertTrue(shown.contains("header: Alt header") && shown.contains("<gray>Player: <white>Steve"), shown);
    }

    @Test
    void listProfilesBoardsAndTabs() throws Exception {
        Host host = new Host(dir).withVip();
        String all = host.run("/sb list all");
        assertTrue(all.contains("<aqua>Profiles: ") && all.contains("<aqua>Scoreboards: ") && all.contains("<aqua>TABs: "), all);
        // The expected text is built from the loaded TAB ids joined with commas, in the order the
        // config map returns them.
        assertEquals("<aqua>TABs: <white>" + String.join(", ", host.plugin().getConfigManager().tabs().keySet()) + "\n", host.run("/sb list tabs"));
        // An unknown list kind prints a hint naming the valid kinds.
        assertTrue(host.run("/sb list bogus").contains("Use /sb list profiles"));
    }

    @Test
    void debug() throws Exception {
        String debug = new Host(dir).run("join Steve", "/sb debug");
        // A fresh folder holds one profile, one board and one TAB layout; with no TPS fed the TPS
        // line is expected to read 20, and PlaceholderAPI is reported missing.
        assertTrue(debug.contains("Enabled: true\nProfiles: 1\nBoards: 1\nTAB layouts: 1\nOnline: 1\nTPS: 20") && debug.contains("PAPI: not installed"), debug);
    }

    @Test
    void conflicts() throws Exception {
        String report = new Host(dir).run("/sb conflicts");
        // With no other plugin loaded, no UI plugin is detected and protection is reported on.
        assertTrue(report.contains("Protection: <white>true") && report.contains("Detected UI plugins: <white>none"), report);
    }

    @Test
    void performance() throws Exception {
        // TPS 16 and MSPT 60 are fed and twenty ticks pass; the report counts one sample, no
        // players, and a degraded state.
        String report = new Host(dir).run("tps 16 60", "tick 20", "/sb performance");
        assertTrue(report.contains("<gray>TPS 16.00 | MSPT 60.00 | players 0 | samples 1") && report.contains("Degraded state: <white>true"), report);
    }

    @Test
    void backupCopiesTheConfiguration() throws Exception {
        Host host = new Host(dir);
        assertTrue(host.run("/sb backup").contains("<green>Backup created: "));
        // The backup folder mirrors the data folder layout, holding config.yml and the default
        // profile, board and TAB files.
        File backup = new File(host.data, "backups").listFiles()[0];
        for (String file : new String[] {"config.yml", "profiles/default.yml", "scoreboards/default.yml", "tabs/default.yml"})
            assertTrue(new File(backup, file).isFile(), file);
    }

    @Test
    void inspect() throws Exception {
        // Health is set to 18.5 first; the report lists world, a null profile, the resolved board
        // and TAB, health over a 20.0 maximum, then level and game mode on one line.
        String report = new Host(dir).run("join Steve", "health Steve 18.5", "/sb inspect Steve");
        assertTrue(report.contains("Player: Steve\nWorld: world\nProfile: null\nScoreboard: default\nTAB: default\nHealth: 18.5/20.0\nLevel: 0 | Gamemode: SURVIVAL"), report);
    }

    @Test
    void editTitleAndLineOfTheDefaultBoard() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "/sb edit title My  Board", "/sb edit line 1 Hi %player%");
        assertTrue(host.read("scoreboards/default.yml").contains("text: My Board"));
        String shown = host.run("show Steve");
        assertTrue(shown.contains("  [-] Hi Steve"), shown);
    }

    @Test
    void playerSetsAndClearsAPersonalProfile() throws Exception {
        Host host = new Host(dir).withVip();
        host.run("join Steve", "join Alex", "tick");
        // A personal profile changes only Steve's sidebar; Alex, joined alongside, keeps the
        // default board.
        assertTrue(host.run("/sb player Steve vip").contains("Personal Profile for <white>Steve<green> set to <white>vip"));
        assertTrue(host.run("show Steve").contains("sidebar: Alt board"));
        assertTrue(host.run("show Alex").contains("<gray>Player: <white>Alex"));
        // Clearing the personal profile returns Steve to the default board.
        assertTrue(host.run("/sb player Steve clear").contains("Personal Profile cleared"));
        assertTrue(host.run("show Steve").contains("<gray>Player: <white>Steve"));
    }

    @Test
    void previewIsForPlayers() throws Exception {
        Host host = new Host(dir).withVip();
        // Preview is opened by an opped player and shows the vip board on his own sidebar; from
        // the console it is refused.
        assertTrue(host.run("join Steve", "op Steve", "run Steve /sb preview vip").contains("Preview active for <white>vip"));
        assertTrue(host.run("show Steve").contains("sidebar: Alt board"));
        assertTrue(host.run("/sb preview vip").contains("Only players can preview a Profile."));
    }

    @Test
    void guiOpensAndAClickSwitchesTheProfile() throws Exception {
        Host host = new Host(dir).withVip();
        // The editor lists profiles, then boards, then TABs, each group sorted by id and one per
        // slot from 0, so with vip loaded there are six items.
        String opened = host.run("join Steve", "op Steve", "tick", "run Steve /sb gui", "show Steve");
        assertTrue(opened.contains("inventory: <dark_aqua>IxroRix Editor\n  0: NAME_TAG default\n  1: NAME_TAG vip\n  2: OAK_SIGN alt\n  3: OAK_SIGN default\n  4: BOOK alt\n  5: BOOK default"), opened);
        // Slot 1 holds the vip name tag; the click is cancelled like every editor click, yet it
        // still sets the global profile and reloads both board and TAB.
        assertTrue(host.run("click Steve 1").contains("click cancelled\n"));
        String shown = host.run("show Steve");
        assertTrue(shown.contains("sidebar: Alt board") && shown.contains("header: Alt header") && shown.contains("Global profile changed to <white>vip"), shown);
        // Only a player can have an inventory opened, so /sb gui from the console is refused.
        assertTrue(host.run("/sb gui").contains("Only players can open the GUI editor."));
    }

    @Test
    void versionHelpAndNoPermission() throws Exception {
        Host host = new Host(dir);
        // version prints the plugin name and version alone, while an unknown subcommand from the
        // console falls back to the help list, which starts with enable.
        assertEquals("<aqua>IxroRix <white>2.2.0\n", host.run("/sb version"));
        String help = host.run("/sb nonsense");
        assertTrue(help.startsWith("<aqua>/sb enable <gray>- enable for everyone") && help.contains("<aqua>/sb version"), help);
        // A player who is not op lacks permission even for version, and the refusal is printed as
        // sent to Steve.
        assertEquals("Steve <- <red>You do not have permission.\n", host.run("join Steve", "run Steve /sb version"));
    }

    @Test
    void tabCompletion() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve");
        // Completion offers the subcommands first; after inspect the online players, after profile
        // the profile ids plus list and reset, after player Steve and after board or tab the
        // loaded ids, and after list its four kinds, to Steve as well.
        assertTrue(host.run("complete console /sb ").startsWith("[enable, disable, toggle, profile, reload,"));
        assertEquals("[Steve]\n", host.run("complete console /sb inspect "));
        assertEquals("[default, list, reset]\n", host.run("complete console /sb profile "));
        assertEquals("[default]\n", host.run("complete console /sb player Steve "));
        assertEquals("[default]\n[default]\n", host.run("complete console /sb board ", "complete console /sb tab "));
        assertEquals("[profiles, boards, tabs, all]\n", host.run("complete Steve /sb list "));
    }
}
