/*
 * Registers a BQTagCondition, built from that condition's own config, whenever MythicMobs loads a
 * condition named bqtag in any letter case; other names pass through untouched.
 */
package com.velleFen.vmythicbetonaddon.listeners;

import com.velleFen.vmythicbetonaddon.VMythicBetonAddon;
import com.velleFen.vmythicbetonaddon.conditions.BQTagCondition;

import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class MythicConditionListener implements Listener {
    private final VMythicBetonAddon plugin;

    public MythicConditionListener(VMythicBetonAddon plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onConditionLoad(MythicConditionLoadEvent event) {
        if (!event.getConditionName().equalsIgnoreCase("bqtag")) {
            return;
        }

        // Each load event gets a fresh condition instance holding that line's config.
        event.register(new BQTagCondition(plugin, event.getConfig()));
    }
}
