// Stand-in for Paper's org.bukkit.Bukkit: the static door to the one running stand-in server.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

import standin.Server;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /**
     * Bukkit throws once a server is set; this stub replaces it.
     */
    public static void setServer(Server running) {
        server = running;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }
}
