// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getVersion();
}
