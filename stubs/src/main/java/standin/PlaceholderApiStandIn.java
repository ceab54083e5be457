// Stand-in for the PlaceholderAPI plug-in: a registry of expansions by identifier, which replaces each
// %identifier_params% in a text with what that expansion answers.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderApiStandIn extends JavaPlugin {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]*)%");

    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public boolean register(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion) == null;
    }

    public boolean unregister(PlaceholderExpansion expansion) {
        return expansions.remove(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }

    // A null answer or an unknown identifier leaves the placeholder as it stands.
    public String setPlaceholders(Player player, String text) {
        return PLACEHOLDER.matcher(text).replaceAll(match -> {
            final PlaceholderExpansion expansion = expansions.get(match.group(1).toLowerCase(Locale.ROOT));
            final String value = expansion == null ? null : expansion.onPlaceholderRequest(player, match.group(2));
            return Matcher.quoteReplacement(value == null ? match.group() : value);
        });
    }
}
