/*
 * Joins two line lists into rows, padding each left entry with spaces so the right entry starts
 * after a fixed visible width; the shorter list is filled out with empty strings.
 */
package com.ixrorix.layout;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public final class LayoutEngine {
    public List<String> formatColumns(Player player, List<String> left, List<String> right, int width) {
        int maxSize = Math.max(left.size(), right.size());
        List<String> combined = new ArrayList<>(maxSize);
        
        for (int i = 0; i < maxSize; i++) {
            String l = i < left.size() ? left.get(i) : "";
            String r = i < right.size() ? right.get(i) : "";
            
            // Pad left column to width
            String padding = " ".repeat(Math.max(1, width - stripColor(l).length()));
            combined.add(l + padding + r);
        }
        
        return combined;
    }
    
    private String stripColor(String text) {
        // Removes anything in angle brackets, then section-sign codes using digits or the
        // lowercase letters listed.
        return text.replaceAll("<[^>]*>", "").replaceAll("\u00a7[0-9a-fk-or]", "");
    }
}
