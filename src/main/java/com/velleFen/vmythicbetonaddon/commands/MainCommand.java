/*
 * Handles the plugin's command, whose only action is reload: the first argument is matched without
 * regard to case, and a missing or different argument prints the usage line. A reload needs
 * permission for players only, sends a start message, calls the plugin's reloadPlugin and then
 * reports success, or logs at SEVERE and reports an error if a RuntimeException escapes. Tab
 * completion offers the subcommands that start with the typed first argument. Every path of
 * onCommand returns true.
 */
package com.velleFen.vmythicbetonaddon.commands;

import com.velleFen.vmythicbetonaddon.VMythicBetonAddon;
import com.velleFen.vmythicbetonaddon.utils.MessageUtils;

import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainCommand implements CommandExecutor, TabCompleter {

    /**
     * Feeds tab completion only; onCommand checks "reload" as a literal, so a new entry here would
     * be suggested but not run.
     */
    private static final List<String> SUBCOMMANDS = List.of("reload");
    private static final String PREFIX = "<gray>[<light_purple>vMythicBetonAddon<gray>] </gray>";
    private static final String MESSAGE_NO_PERMISSION =
            PREFIX + "<red>Voce nao tem permissao para isso.</red>";
    private static final String MESSAGE_RELOAD_START =
            PREFIX + "<yellow>Recarregando integracao...</yellow>";
    private static final String MESSAGE_RELOAD_DONE =
            PREFIX + "<green>Integracao recarregada.</green>";
    private static final String MESSAGE_INTERNAL_ERROR =
            PREFIX + "<red>Ocorreu um erro ao recarregar a integracao.</red>";
    private static final String MESSAGE_USAGE =
            PREFIX + "<yellow>Use /vmythicbetonaddon reload</yellow>";

    private final VMythicBetonAddon plugin;

    public MainCommand(final VMythicBetonAddon plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(
            @NotNull final CommandSender sender,
            @NotNull final Command command,
            @NotNull final String label,
            @NotNull final String[] args
    ) {
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        if (!args[0].equalsIgnoreCase("reload")) {
            sendUsage(sender);
            return true;
        }

        // Console and other non-player senders always pass this check.
        if (!hasPermission(sender, "vmythicbetonaddon.reload")) {
            MessageUtils.send(sender, MESSAGE_NO_PERMISSION);
            return true;
        }

        // Sent before the reload so the sender sees it even when the reload then fails.
        MessageUtils.send(sender, MESSAGE_RELOAD_START);
        try {
            plugin.reloadPlugin();
            MessageUtils.send(sender, MESSAGE_RELOAD_DONE);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Failed to reload vMythicBetonAddon", exception);
            MessageUtils.send(sender, MESSAGE_INTERNAL_ERROR);
        }

        // Returning true in every case means Bukkit never prints the descriptor's usage text.
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(
            @NotNull final CommandSender sender,
            @NotNull final Command command,
            @NotNull final String alias,
            @NotNull final String[] args
    ) {
        // Example: args ["re"] gives ["reload"], args ["x"] gives an empty list, and two or more
        // args give an empty list.
        if (args.length != 1) {
            return List.of();
        }

        // Lowercased with the root locale so "RE" still matches "reload".
        final String prefix = args[0].toLowerCase(Locale.ROOT);
        return SUBCOMMANDS.stream()
                .filter(value -> value.startsWith(prefix))
                .toList();
    }

    private boolean hasPermission(final CommandSender sender, final String permission) {
        // Non-players always pass; a player needs the specific node or the admin node.
        return !(sender instanceof Player) || sender.hasPermission(permission) || sender.hasPermission("vmythicbetonaddon.admin");
    }

    private void sendUsage(final CommandSender sender) {
        MessageUtils.send(sender, MESSAGE_USAGE);
    }
}
