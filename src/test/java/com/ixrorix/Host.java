package com.ixrorix;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;

import standin.ConsoleHost;

/**
 * The plugin loaded by the console host on a server folder, as a user starts it; run() feeds
 * host lines and returns what they printed.
 */
final class Host {
    final File data;
    final String startLog;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ConsoleHost host;

    Host(File serverFolder) throws ReflectiveOperationException {
        data = new File(serverFolder, "plugins/IxroRix");
        host = new ConsoleHost(serverFolder, new PrintStream(out, true, StandardCharsets.UTF_8));
        host.start();
        startLog = out.toString(StandardCharsets.UTF_8);
        assertFalse(startLog.contains("Exception"), startLog);
    }

    String run(String... lines) {
        out.reset();
        for (String line : lines) host.run(line);
        String printed = out.toString(StandardCharsets.UTF_8);
        assertFalse(printed.contains("Exception") || printed.contains("Not understood"), printed);
        return printed;
    }

    void write(String path, String content) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
    }

    String read(String path) throws IOException { return Files.readString(new File(data, path).toPath()); }

    IxroRix plugin() { return (IxroRix) Bukkit.getPluginManager().getPlugins()[0]; }

    /**
     * A second profile "vip" on a board and TAB layout "alt", with nametag, boss bar and action
     * bar on, then /sb reload.
     */
    Host withVip() throws IOException {
        write("scoreboards/alt.yml", "title:\n  text: Alt board\nlines:\n  - 'Alt %player%'\n");
        write("tabs/alt.yml", "header:\n  lines: ['Alt header']\nfooter:\n  lines: ['Alt footer']\n");
        write("profiles/vip.yml", "scoreboard: alt\ntab: alt\nnametag:\n  prefix: '<gold>[VIP] '\n  suffix: ' *'\n"
                + "bossbar:\n  enabled: true\n  text: 'Hi %player%'\n  progress: 0.5\n  color: red\nactionbar:\n  enabled: true\n  text: 'Lvl %level%'\n");
        run("/sb reload");
        return this;
    }
}
