/*
 * Plugin entry point that, on enable, stores a static instance, prints a console banner, wires the
 * main command, registers the Mythic condition listener and registers the PlaceholderAPI hook when
 * that plugin is loaded. The BetonQuest hook is built with the plugin object and kept for its
 * whole life, while the placeholder hook field is state shared by enable, reload and disable.
 * Reload clears the bqtag warnings, resets the hook's failure flag and retries placeholder
 * registration. Disable unregisters the placeholder hook and nulls the instance, so getInstance
 * returns null before enable and after disable.
 */
package com.velleFen.vmythicbetonaddon;

import com.velleFen.vmythicbetonaddon.commands.MainCommand;
import com.velleFen.vmythicbetonaddon.conditions.BQTagCondition;
import com.velleFen.vmythicbetonaddon.hooks.BetonQuestHook;
import com.velleFen.vmythicbetonaddon.hooks.PAPIHook;
import com.velleFen.vmythicbetonaddon.listeners.MythicConditionListener;
import com.velleFen.vmythicbetonaddon.utils.MessageUtils;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class VMythicBetonAddon extends JavaPlugin {

    private static final String COMMAND_NAME = "vmythicbetonaddon";
    /**
     * Public so BQTagCondition can use it when a condition line gives no package, or gives only
     * blanks and commas.
     */
    public static final String DEFAULT_PACKAGE = "yggdrasil";

    private static final String PREFIX = "<gray>[<light_purple>vMythicBetonAddon<gray>] </gray>";

    private static final String MESSAGE_ENABLED =
            PREFIX + "<green>Plugin habilitado.</green>";
    private static final String MESSAGE_DISABLED =
            PREFIX + "<red>Plugin desativado.</red>";

    private static VMythicBetonAddon instance;

    /**
     * Built with the plugin object and never replaced, so a reload keeps this same hook and only
     * resets its failure flag.
     */
    private final BetonQuestHook betonQuestHook = new BetonQuestHook(this);
    /**
     * Stays null while PlaceholderAPI is absent and after disable; a non-null value blocks a
     * second registration.
     */
    private PAPIHook papiHook;

    @Override
    public void onEnable() {
        // Set before anything else so that code started later in onEnable can already reach
        // getInstance.
        instance = this;
        logBanner();
        registerCommand();
        registerListener(new MythicConditionListener(this));
        registerPlaceholderHook();
        sendConsoleMessage(MESSAGE_ENABLED);
    }

    @Override
    public void onDisable() {
        // The hook may never have been created if PlaceholderAPI was missing at enable and at
        // every reload.
        if (papiHook != null) {
            papiHook.unregister();
            papiHook = null;
        }

        sendConsoleMessage(MESSAGE_DISABLED);
        instance = null;
    }

    public void reloadPlugin() {
        BQTagCondition.clearWarnings();
        betonQuestHook.resetFailureFlag();
        // Because registration returns early when papiHook is set, this only registers something
        // when PlaceholderAPI is loaded now and no hook exists yet.
        registerPlaceholderHook();
    }

    private void registerCommand() {
        // Fails enable with a NullPointerException if the plugin descriptor does not declare the
        // command.
        final PluginCommand command = Objects.requireNonNull(
                getCommand(COMMAND_NAME),
                "Command vmythicbetonaddon is not defined"
        );
        // One object serves as both executor and tab completer.
        final MainCommand executor = new MainCommand(this);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }

    private void registerListener(final Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, this);
    }

    private void registerPlaceholderHook() {
        // Example: PlaceholderAPI loaded and papiHook null leads to registration; PlaceholderAPI
        // loaded and papiHook already set returns with nothing done.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null || papiHook != null) {
            return;
        }

        papiHook = new PAPIHook(this);
        papiHook.register();
    }

    private void logBanner() {
        final String version = getPluginMeta().getVersion();
        Bukkit.getConsoleSender().sendMessage("");
        Bukkit.getConsoleSender().sendMessage("§d                  _     _             ");
        Bukkit.getConsoleSender().sendMessage("§d         /\\\\      | |   | |            ");
        Bukkit.getConsoleSender().sendMessage("§d __   __/  \\\\   __| | __| | ___  _ __  ");
        Bukkit.getConsoleSender().sendMessage("§d \\ \\ / / /\\\\ \\ / _` |/ _` |/ _ \\\\| '_ \\ ");
        Bukkit.getConsoleSender().sendMessage("§d  \\ V / ____ \\\\ (_| | (_| | (_) | | | |");
        Bukkit.getConsoleSender().sendMessage("§d   \\_/_/    \\_\\\\__,_|\\__,_|\\___/|_| |_|");
        Bukkit.getConsoleSender().sendMessage("§d                vMythicBetonAddon");
        Bukkit.getConsoleSender().sendMessage("");
        Bukkit.getConsoleSender().sendMessage("         §bPlugin desenvolvido por §3ExampleDev §7- §av" + version);
        Bukkit.getConsoleSender().sendMessage("");
    }

    /**
     * Null or blank messages are dropped so no empty line reaches the console.
     */
    public void sendConsoleMessage(final String message) {
        if (message == null || message.isBlank()) {
            return;
        }
        Bukkit.getConsoleSender().sendMessage(MessageUtils.parse(message));
    }

    public static VMythicBetonAddon getInstance() {
        return instance;
    }

    public BetonQuestHook getBetonQuestHook() {
        return betonQuestHook;
    }
}
