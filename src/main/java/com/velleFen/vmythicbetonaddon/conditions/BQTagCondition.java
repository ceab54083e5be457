/*
 * MythicMobs entity condition named "bqtag" that passes only when the target is a player for whom
 * the BetonQuest hook reports every configured tag. Full tag identifiers are built once in the
 * constructor from the tag and package options, and each check walks that list. Warnings are
 * logged at most once per key through a static set shared by all instances, which clearWarnings
 * empties so a plugin reload lets them log again.
 */
package com.velleFen.vmythicbetonaddon.conditions;

import com.velleFen.vmythicbetonaddon.VMythicBetonAddon;
import com.velleFen.vmythicbetonaddon.utils.MessageUtils;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class BQTagCondition extends SkillCondition implements IEntityCondition {

    /**
     * Static and concurrent, so all instances share it; each key logs once until clearWarnings
     * runs.
     */
    private static final Set<String> WARNED_KEYS = ConcurrentHashMap.newKeySet();
    private static final String MISSING_TAG_MESSAGE =
            "The bqtag condition was loaded without a tag argument.";
    private static final String NON_PLAYER_MESSAGE =
            "The bqtag condition can only evaluate player targets.";

    private final VMythicBetonAddon plugin;
    private final List<String> tagIdentifiers;

    public BQTagCondition(final VMythicBetonAddon plugin, final MythicLineConfig config) {
        super("bqtag");
        this.plugin = plugin;
        // Resolved once here; a changed condition line takes effect only in a new instance.
        this.tagIdentifiers = resolveIdentifiers(config);

        // With no tags the condition stays false for every check, so the warning flags a broken
        // line.
        if (tagIdentifiers.isEmpty()) {
            warnOnce("missing-tag", MISSING_TAG_MESSAGE);
        }
    }

    @Override
    public boolean check(final AbstractEntity targetEntity) {
        // A null or non-player target fails and logs the warning at most once.
        if (targetEntity == null || !(targetEntity.getBukkitEntity() instanceof final Player player)) {
            warnOnce("non-player-target", NON_PLAYER_MESSAGE);
            return false;
        }

        // An empty list returns false instead of passing vacuously through the loop below.
        if (tagIdentifiers.isEmpty()) {
            return false;
        }

        // Every tag must be present; the loop stops at the first one the hook does not report.
        for (final String identifier : tagIdentifiers) {
            if (!plugin.getBetonQuestHook().hasTag(player, identifier)) {
                return false;
            }
        }

        return true;
    }

    private List<String> resolveIdentifiers(final MythicLineConfig config) {
        final List<String> tags = parseList(config.getString(new String[]{"tag", "t"}, null));
        // Accepts the keys package, p and pack and defaults to DEFAULT_PACKAGE.
        final List<String> parsedPackages = parseList(config.getString(new String[]{"package", "p", "pack"}, VMythicBetonAddon.DEFAULT_PACKAGE));
        // Input such as "," parses to an empty list, so the default package is used again.
        final List<String> packages = parsedPackages.isEmpty() ? List.of(VMythicBetonAddon.DEFAULT_PACKAGE) : parsedPackages;
        final List<String> identifiers = new ArrayList<>(tags.size());

        // Each tag takes the package at the same position, or the last package given.
        for (int index = 0; index < tags.size(); index++) {
            final String tag = tags.get(index);
            if (isExplicitIdentifier(tag)) {
                identifiers.add(tag);
                continue;
            }

            // Example: tag=a,b,c with package=p1,p2 gives p1.a, p2.b and p2.c; a tag such as q.x
            // is kept as written.
            final String packageName = packages.get(Math.min(index, packages.size() - 1));
            identifiers.add(packageName + "." + tag);
        }

        // The stored list is unmodifiable.
        return List.copyOf(identifiers);
    }

    private boolean isExplicitIdentifier(final String tag) {
        // A '>' or '.' anywhere in the tag marks it as already carrying its package.
        return tag.indexOf('>') >= 0 || tag.indexOf('.') >= 0;
    }

    private List<String> parseList(final String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            return List.of();
        }

        // Example: " a, ,b " splits and trims to [a, b], with the blank entry dropped.
        return Arrays.stream(rawValue.split(","))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .toList();
    }

    private void warnOnce(final String key, final String message) {
        // add returns false when the key is already present, which skips repeat warnings.
        if (!WARNED_KEYS.add(key)) {
            return;
        }

        plugin.getLogger().warning(MessageUtils.toPlainText(message));
    }

    public static void clearWarnings() {
        WARNED_KEYS.clear();
    }
}
