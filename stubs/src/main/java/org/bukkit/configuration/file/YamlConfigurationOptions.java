// Stand-in for the Paper API (not the real server).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private String header;

    public String header() { return header; }

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copy) { return this; }
}
