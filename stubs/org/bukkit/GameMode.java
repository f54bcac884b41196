// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
