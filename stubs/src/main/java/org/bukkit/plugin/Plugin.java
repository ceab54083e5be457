// Stand-in for Paper's org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
