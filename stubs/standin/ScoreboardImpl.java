// Stand-in for a Paper server's scoreboards (not part of the plugin), written from what IxroRix calls: it keeps what a board holds.
package standin;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

final class ScoreboardImpl implements Scoreboard {
    final Map<String, Obj> objectives = new LinkedHashMap<>();
    final Map<String, TeamImpl> teams = new LinkedHashMap<>();

    @Override
    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Obj objective = new Obj(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override public Team getTeam(String name) { return teams.get(name); }

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        TeamImpl team = new TeamImpl(name);
        teams.put(name, team);
        return team;
    }

    @Override public Set<Team> getTeams() { return new LinkedHashSet<>(teams.values()); }

    Obj sidebar() {
        for (Obj objective : objectives.values()) if (objective.slot == DisplaySlot.SIDEBAR) return objective;
        return null;
    }

    final class Obj implements Objective {
        final String name;
        final Map<String, Line> lines = new LinkedHashMap<>();
        Component displayName;
        DisplaySlot slot;

        Obj(String name, Component displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * A slot shows one objective, so the one that held it loses it.
         */
        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            for (Obj other : objectives.values()) if (other.slot == slot) other.slot = null;
            this.slot = slot;
        }

        @Override public Component displayName() { return displayName; }
        @Override public void displayName(Component displayName) { this.displayName = displayName; }
        @Override public Score getScore(String entry) { return lines.getOrDefault(entry, new Line(entry)); }
        /**
         * An objective still works after unregister in this stub, unlike Paper, which throws
         * IllegalStateException on calls to an unregistered objective.
         */
        @Override public void unregister() { objectives.remove(name); }

        /**
         * A score is on the board from the first value set on it until it is reset.
         */
        final class Line implements Score {
            final String entry;
            int score;
            Component customName;
            NumberFormat numberFormat;

            Line(String entry) { this.entry = entry; }

            @Override public void setScore(int score) { this.score = score; lines.putIfAbsent(entry, this); }
            @Override public void customName(Component name) { customName = name; lines.putIfAbsent(entry, this); }
            @Override public void numberFormat(NumberFormat format) { numberFormat = format; lines.putIfAbsent(entry, this); }
            @Override public void resetScore() { lines.remove(entry); }
        }
    }

    final class TeamImpl implements Team {
        final String name;
        final Set<String> entries = new LinkedHashSet<>();
        Component prefix = Component.empty();
        Component suffix = Component.empty();

        TeamImpl(String name) { this.name = name; }

        @Override public void prefix(Component prefix) { this.prefix = prefix; }
        @Override public void suffix(Component suffix) { this.suffix = suffix; }

        /**
         * An entry belongs to one team of a board at a time.
         */
        @Override
        public void addEntry(String entry) {
            for (TeamImpl team : teams.values()) team.entries.remove(entry);
            entries.add(entry);
        }

        @Override public boolean removeEntry(String entry) { return entries.remove(entry); }
        @Override public boolean hasEntry(String entry) { return entries.contains(entry); }
        @Override public Set<String> getEntries() { return new LinkedHashSet<>(entries); }
        /**
         * A team still works after unregister in this stub, unlike Paper, which throws
         * IllegalStateException on calls to an unregistered team.
         */
        @Override public void unregister() { teams.remove(name); }
    }
}
