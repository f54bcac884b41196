/*
 * Caches the one-minute TPS (capped at 20) and the average tick time on each sample call, counts
 * calls, and reports them. All readings stay 0 until sample first runs, so callers must sample
 * periodically.
 */
package com.ixrorix.util;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class PerformanceMonitor {
    private final JavaPlugin plugin;
    private long samples;
    private double lastTps;
    private double lastMspt;

    public PerformanceMonitor(JavaPlugin plugin) { this.plugin = plugin; }
    public void sample() { lastTps = Math.min(20.0D, Bukkit.getTPS()[0]); lastMspt = Bukkit.getAverageTickTime(); samples++; }
    public long samples() { return samples; }
    public double tps() { return lastTps; }
    public double mspt() { return lastMspt; }
    /**
     * The lastTps > 0 guard keeps the never-sampled state from reading as degraded; the threshold
     * key and default match ScoreboardEngine's low-TPS check.
     */
    public boolean degraded() { double t = plugin.getConfig().getDouble("settings.adaptive-performance.low-tps-threshold", 18.0D); return lastTps > 0 && lastTps < t; }
    public String summary() { return String.format(Locale.ROOT, "TPS %.2f | MSPT %.2f | players %d | samples %d", lastTps, lastMspt, Bukkit.getOnlinePlayers().size(), samples); }
}
