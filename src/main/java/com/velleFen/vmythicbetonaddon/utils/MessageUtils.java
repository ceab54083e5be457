package com.velleFen.vmythicbetonaddon.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Messages are written in MiniMessage markup; this turns them into components for senders and into
 * plain text for the log.
 */
public final class MessageUtils {

    /**
     * One parser instance serves every call to this class.
     */
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private MessageUtils() {
    }

    public static Component parse(final String message) {
        return MINI_MESSAGE.deserialize(message);
    }

    /**
     * Markup is parsed and then dropped, so "<red>Reloaded</red>" gives "Reloaded" for the log.
     */
    public static String toPlainText(final String message) {
        return PlainTextComponentSerializer.plainText().serialize(parse(message));
    }

    /**
     * Callers pass MiniMessage markup, not finished text; console and players both get the parsed
     * component.
     */
    public static void send(final CommandSender sender, final String message) {
        sender.sendMessage(parse(message));
    }
}
