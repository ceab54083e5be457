// Stand-in for PlaceholderAPI's PlaceholderExpansion: register() and unregister() go to the registry of
// the PlaceholderAPI stand-in plug-in, when one is loaded.
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import standin.PlaceholderApiStandIn;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        return canRegister() && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderApiStandIn api
                && api.register(this);
    }

    public boolean unregister() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderApiStandIn api
                && api.unregister(this);
    }
}
