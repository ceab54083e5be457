// Stand-in for Paper's JavaPlugin: the stand-in server hands each plug-in its plugin.yml data, its logger
// and its commands, then enables and disables it.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private PluginMeta meta;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private boolean enabled;

    public final void init(PluginMeta meta, Logger logger, Map<String, PluginCommand> commands) {
        this.meta = meta;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Public here; Paper's JavaPlugin.setEnabled is protected.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }
}
