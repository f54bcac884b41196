/*
 * Copies the plugin's config.yml and its profiles, scoreboards and tabs folders into a timestamped
 * folder under backups in the data folder. backupRuntimeFiles drives copyDirectory and
 * copyIfExists, which skip missing sources. The first IOException stops the copy, is logged, and
 * makes the method return null; a missing data folder also gives null. Otherwise it returns the
 * backup folder.
 */
package com.ixrorix.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.stream.Stream;

import org.bukkit.plugin.java.JavaPlugin;

public final class BackupManager {
    /**
     * Second resolution: two backups in the same second share a folder, and REPLACE_EXISTING
     * overwrites the earlier copies.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    private final JavaPlugin plugin;

    public BackupManager(JavaPlugin plugin) { this.plugin = plugin; }

    public File backupRuntimeFiles() {
        File root = plugin.getDataFolder();
        if (!root.exists()) return null;
        // backups sits inside root, but only the listed names are copied, so earlier backups are
        // never copied again.
        File backup = new File(root, "backups/" + LocalDateTime.now().format(FORMAT));
        try {
            copyIfExists(new File(root, "config.yml"), new File(backup, "config.yml"));
            copyDirectory(new File(root, "profiles"), new File(backup, "profiles"));
            copyDirectory(new File(root, "scoreboards"), new File(backup, "scoreboards"));
            copyDirectory(new File(root, "tabs"), new File(backup, "tabs"));
            return backup;
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not create IxroRix backup: " + ex.getMessage());
            return null;
        }
    }

    private void copyDirectory(File source, File target) throws IOException {
        if (!source.isDirectory()) return;
        // Files.walk yields source itself first, with an empty relative path that maps onto
        // target, and lists each directory before its contents.
        try (Stream<Path> paths = Files.walk(source.toPath())) {
            paths.forEach(path -> {
                try {
                    Path relative = source.toPath().relativize(path);
                    File dest = new File(target, relative.toString());
                    if (Files.isDirectory(path)) dest.mkdirs();
                    else copyIfExists(path.toFile(), dest);
                } catch (IOException ex) {
                    // Wrapping in this private type lets the outer catch separate copy failures
                    // from other runtime exceptions.
                    throw new BackupIOException(ex);
                }
            });
        } catch (BackupIOException ex) {
            // Unwrap the IOException tunnelled out of the lambda
            throw (IOException) ex.getCause();
        }
    }

    private void copyIfExists(File source, File target) throws IOException {
        if (!source.exists()) return;
        File parent = target.getParentFile();
        // Parent folders are created here so a file copy succeeds even before its directory has
        // been visited.
        if (parent != null) parent.mkdirs();
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static final class BackupIOException extends RuntimeException {
        private BackupIOException(IOException cause) { super(cause); }
    }
}
