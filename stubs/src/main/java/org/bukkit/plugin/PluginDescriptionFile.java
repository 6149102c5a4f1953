// Stand-in for the Bukkit server API, not the real server: a plug-in's plugin.yml (name, version,
// main class and commands).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<?, ?> values;

    public PluginDescriptionFile(InputStream pluginYml) {
        this.values = new Yaml().load(pluginYml);
    }

    public String getName() {
        return String.valueOf(values.get("name"));
    }

    public String getVersion() {
        return String.valueOf(values.get("version"));
    }

    public String getMain() {
        return String.valueOf(values.get("main"));
    }

    public Set<?> getCommands() {
        return values.get("commands") instanceof Map<?, ?> commands ? commands.keySet() : Set.of();
    }
}
