/*
 * Replaces <icon:key> tags in text with symbols from a cache. The cache holds five built-in
 * entries merged with the top-level keys of the "icons" section of config.yml, and config entries
 * replace built-ins of the same name. Unknown keys leave the tag as written. reload rebuilds the
 * cache from whatever main() currently holds, so config.yml edits appear only after
 * ConfigManager.reload has re-read it.
 */
package com.ixrorix.icon;

import com.ixrorix.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public final class IconEngine {
    private final ConfigManager config;
    private final Map<String, String> iconCache = new HashMap<>();
    /**
     * The reluctant .+? makes "<icon:a><icon:b>" yield the keys "a" and "b" rather than one key
     * spanning both tags.
     */
    private static final Pattern ICON_PATTERN = Pattern.compile("<icon:(.+?)>");

    public IconEngine(ConfigManager config) {
        this.config = config;
        loadIcons();
    }

    private void loadIcons() {
        // Built-in icons, overridable by the "icons" config section
        iconCache.put("heart", "\u2764");
        iconCache.put("star", "\u2b50");
        iconCache.put("sword", "\u2694");
        iconCache.put("shield", "\ud83d\udee1");
        iconCache.put("coin", "\u26c3");
        
        ConfigurationSection iconsConfig = config.main().getConfigurationSection("icons");
        if (iconsConfig != null) {
            for (String key : iconsConfig.getKeys(false)) {
                iconCache.put(key, iconsConfig.getString(key));
            }
        }
    }

    public String process(Player player, String text) {
        // Null and text with no "<icon:" are returned unchanged without running the regex.
        if (text == null || !text.contains("<icon:")) return text;
        
        Matcher matcher = ICON_PATTERN.matcher(text);
        StringBuilder sb = new StringBuilder();
        
        while (matcher.find()) {
            String iconKey = matcher.group(1);
            // For an unknown key, group(0) puts the whole original tag back.
            String replacement = iconCache.getOrDefault(iconKey, matcher.group(0));
            // quoteReplacement stops a "$" or "\" inside a configured icon from being read as a
            // group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        
        return sb.toString();
    }

    public void reload() {
        iconCache.clear();
        loadIcons();
    }
}
