/*
 * Replaces each inline conditional tag of the form <if:COND>yes<else>no> in a text with one of its
 * two branches, chosen by testing the condition against the player's health or experience level.
 * The regex match in process feeds evaluate, and the chosen branch is spliced back in place of the
 * tag.
 */
package com.ixrorix.script;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public final class ScriptEngine {
    /**
     * Group 1 is a word, an optional operator and an operand, so "hp<10" or "lvl>5". Group 2 runs
     * lazily to the first "<else>", and group 3 runs to the next ">".
     */
    private static final Pattern IF_PATTERN = Pattern.compile("<if:(\\w+[<>]?[^<>]*)>(.+?)<else>(.+?)>");

    public String process(Player player, String text) {
        // Text without the tag opener is returned as is, which skips the regex work.
        if (text == null || !text.contains("<if:")) return text;
        Matcher matcher = IF_PATTERN.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String condition = matcher.group(1);
            String ifTrue = matcher.group(2);
            String ifFalse = matcher.group(3);
            boolean result = evaluate(player, condition);
            // quoteReplacement keeps "$" and "\" in branch text literal instead of treating them
            // as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(result ? ifTrue : ifFalse));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    // Conditions look like "hp<10" or "lvl>5"; anything unparsable counts as false.
    private boolean evaluate(Player player, String condition) {
        try {
            if (condition.startsWith("hp")) {
                // The operand starts after the two-letter key and the operator, so "hp<10" gives
                // 10.
                double val = Double.parseDouble(condition.substring(3));
                if (condition.contains("<")) return player.getHealth() < val;
                if (condition.contains(">")) return player.getHealth() > val;
            }
            if (condition.startsWith("lvl")) {
                // The operand starts after the three-letter key and the operator, so "lvl>5" gives
                // 5.
                int val = Integer.parseInt(condition.substring(4));
                if (condition.contains("<")) return player.getLevel() < val;
                if (condition.contains(">")) return player.getLevel() > val;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
