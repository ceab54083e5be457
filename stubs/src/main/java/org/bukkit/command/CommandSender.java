// Stand-in for Paper's org.bukkit.command.CommandSender; as on Paper, it takes Adventure components.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
