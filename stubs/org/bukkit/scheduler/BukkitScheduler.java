// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Task ids are positive; -1 is never handed out.
 */
public interface BukkitScheduler {
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
    BukkitTask runTask(Plugin plugin, Runnable task);
    void cancelTask(int taskId);
}
