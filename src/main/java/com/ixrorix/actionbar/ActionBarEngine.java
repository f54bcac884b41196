/*
 * Shows a player an action bar built from the profile that resolves for them, and does nothing
 * when no profile resolves, actionbar.enabled is false (its default) or the text is empty.
 */
package com.ixrorix.actionbar;

import com.ixrorix.config.ConfigManager;
import com.ixrorix.placeholder.PlaceholderEngine;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ActionBarEngine {
    private final JavaPlugin plugin; private final ConfigManager config; private final PlaceholderEngine placeholders; private final MiniMessage mini=MiniMessage.miniMessage();
    public ActionBarEngine(JavaPlugin plugin, ConfigManager config, PlaceholderEngine placeholders){this.plugin=plugin;this.config=config;this.placeholders=placeholders;}
    /**
     * Placeholders are substituted before MiniMessage parsing, so values they insert can carry
     * their own formatting tags.
     */
    public void update(Player p){String pr=config.resolveProfile(p); if(pr==null)return; FileConfiguration c=config.profile(pr); if(!c.getBoolean("actionbar.enabled",false))return; String text=c.getString("actionbar.text",""); if(text.isEmpty())return; p.sendActionBar(mini.deserialize(placeholders.apply(p,text)));}
}
