/*
 * Provides a PlaceholderAPI expansion whose one placeholder, hastag_<package>_<tag>, returns
 * "true" or "false" from BetonQuestHook.hasTag; any other parameter returns null, which
 * PlaceholderAPI treats as unknown.
 */
package com.velleFen.vmythicbetonaddon.hooks;

import com.velleFen.vmythicbetonaddon.VMythicBetonAddon;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PAPIHook extends PlaceholderExpansion {
    private final VMythicBetonAddon plugin;

    public PAPIHook(VMythicBetonAddon plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "vmythicbetonaddon";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered across PlaceholderAPI reloads.
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // Without a player there is no tag to check, so the result is "false" rather than unknown.
        if (player == null) {
            return "false";
        }

        // The prefix match ignores case, but the package and tag keep their original case.
        if (!params.toLowerCase(Locale.ROOT).startsWith("hastag_")) {
            return null;
        }

        String payload = params.substring("hastag_".length()).trim();
        if (payload.isEmpty()) {
            return "false";
        }

        String packageName;
        String tagName;
        // Splits at the first underscore, so "hastag_main_boss_killed" checks "main.boss_killed"
        // and "hastag_done" checks DEFAULT_PACKAGE + ".done"; a package name containing '_' cannot
        // be written.
        int separatorIndex = payload.indexOf('_');
        if (separatorIndex < 0) {
            packageName = VMythicBetonAddon.DEFAULT_PACKAGE;
            tagName = payload;
        } else {
            packageName = payload.substring(0, separatorIndex).trim();
            tagName = payload.substring(separatorIndex + 1).trim();
            if (packageName.isEmpty()) {
                packageName = VMythicBetonAddon.DEFAULT_PACKAGE;
            }
        }

        if (tagName.isEmpty()) {
            return "false";
        }

        // Joined with '.', which BetonQuestHook also retries with '>'.
        return Boolean.toString(plugin.getBetonQuestHook().hasTag(player, packageName + "." + tagName));
    }
}
