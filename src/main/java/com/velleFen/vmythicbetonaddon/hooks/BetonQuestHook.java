/*
 * Answers whether a player holds a BetonQuest tag by calling into the BetonQuest plugin only
 * through reflection, so no BetonQuest types are needed at compile time. hasTag resolves a profile
 * for the player, then that profile's player data, then its tags object, trying alternative
 * accessor chains in turn. Each spelling of the tag from expandCandidates is tested against the
 * tags object's has method and against its stored set. Any reflective or runtime failure yields
 * false, and only the first such failure is logged until resetFailureFlag is called.
 */
package com.velleFen.vmythicbetonaddon.hooks;

import com.velleFen.vmythicbetonaddon.VMythicBetonAddon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class BetonQuestHook {
    private final VMythicBetonAddon plugin;
    /**
     * Set by the first failure in hasTag so repeated condition checks produce one warning;
     * compareAndSet keeps it to one even when calls overlap across threads.
     */
    private final AtomicBoolean runtimeFailureLogged = new AtomicBoolean(false);

    public BetonQuestHook(VMythicBetonAddon plugin) {
        this.plugin = plugin;
    }

    public boolean hasTag(Player player, String fullTag) {
        if (player == null || fullTag == null || fullTag.isBlank()) {
            return false;
        }

        // Looked up on every call rather than cached, so a BetonQuest that is disabled later is
        // noticed; a missing or disabled plugin gives false without logging.
        Plugin betonQuest = Bukkit.getPluginManager().getPlugin("BetonQuest");
        if (betonQuest == null || !betonQuest.isEnabled()) {
            return false;
        }

        try {
            Object profile = resolveProfile(betonQuest, player);
            if (profile == null) {
                return false;
            }

            Object playerData = resolvePlayerData(betonQuest, profile);
            if (playerData == null) {
                return false;
            }

            // Unlike the IfPresent helpers, invokeNoArgs throws NoSuchMethodException when tags is
            // absent, which ends in the catch block below.
            Object tags = invokeNoArgs(playerData, "tags");
            // The stored set is read once here and reused for every candidate spelling.
            Set<String> storedTags = resolveStoredTags(tags);
            // For example "pkg>tag" is checked as "pkg>tag" and then "pkg.tag"; the first hit
            // returns true.
            for (String candidate : expandCandidates(fullTag)) {
                if (hasTag(tags, storedTags, candidate)) {
                    return true;
                }
            }

            return false;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            // Exceptions thrown inside BetonQuest also arrive here, because invoke unwraps
            // unchecked causes from InvocationTargetException.
            if (runtimeFailureLogged.compareAndSet(false, true)) {
                // The innermost cause is logged because reflective wrapper exceptions carry little
                // of the real message.
                Throwable root = rootCause(exception);
                plugin.getLogger().warning("Failed to query BetonQuest tags. The bqtag condition is now failing safely: "
                        + root.getClass().getSimpleName() + " - " + root.getMessage());
            }
            return false;
        }
    }

    /**
     * Re-arms the one-time warning so the next failure is logged again.
     */
    public void resetFailureFlag() {
        runtimeFailureLogged.set(false);
    }

    /**
     * Tries getBetonQuestApi().profiles().getProfile(player) first, then
     * getProfileProvider().getProfile(player), returning null when neither chain's entry methods
     * exist. If profiles() exists but getProfile cannot be matched, invoke throws instead of
     * falling through.
     */
    private Object resolveProfile(Plugin betonQuest, Player player) throws ReflectiveOperationException {
        Object api = invokeNoArgsIfPresent(betonQuest, "getBetonQuestApi");
        if (api != null) {
            Object profiles = invokeNoArgsIfPresent(api, "profiles");
            if (profiles != null) {
                return invoke(profiles, "getProfile", player);
            }
        }

        Object profileProvider = invokeNoArgsIfPresent(betonQuest, "getProfileProvider");
        if (profileProvider != null) {
            return invoke(profileProvider, "getProfile", player);
        }

        return null;
    }

    /**
     * Prefers getPlayerDataStorage().get(profile), then
     * getBetonQuestApi().persistence().playerData().get(profile); each missing link falls through
     * to the next chain or to null.
     */
    private Object resolvePlayerData(Plugin betonQuest, Object profile) throws ReflectiveOperationException {
        Object storage = invokeNoArgsIfPresent(betonQuest, "getPlayerDataStorage");
        if (storage != null) {
            return invoke(storage, "get", profile);
        }

        Object api = invokeNoArgsIfPresent(betonQuest, "getBetonQuestApi");
        if (api != null) {
            Object persistence = invokeNoArgsIfPresent(api, "persistence");
            if (persistence != null) {
                Object playerDataStorage = invokeNoArgsIfPresent(persistence, "playerData");
                if (playerDataStorage != null) {
                    return invoke(playerDataStorage, "get", profile);
                }
            }
        }

        return null;
    }

    /**
     * A has result that is false, not a Boolean, or null because has is absent still falls back to
     * the stored set, so either source can confirm the tag.
     */
    private boolean hasTag(Object tags, Set<String> storedTags, String candidate) throws ReflectiveOperationException {
        Object result = invokeIfPresent(tags, "has", candidate);
        if (result instanceof Boolean value && value) {
            return true;
        }

        return storedTags.contains(candidate);
    }

    /**
     * Copies only String entries from tags.get() into an insertion-ordered set; anything other
     * than a Set, including an absent get method, yields an empty immutable set.
     */
    private Set<String> resolveStoredTags(Object tags) throws ReflectiveOperationException {
        Object value = invokeNoArgsIfPresent(tags, "get");
        if (value instanceof Set<?> rawSet) {
            Set<String> result = new LinkedHashSet<>();
            for (Object entry : rawSet) {
                if (entry instanceof String tag) {
                    result.add(tag);
                }
            }
            return result;
        }

        return Set.of();
    }

    private Object invokeNoArgs(Object target, String methodName) throws ReflectiveOperationException {
        return invoke(target, methodName);
    }

    private Object invokeNoArgsIfPresent(Object target, String methodName) throws ReflectiveOperationException {
        return invokeIfPresent(target, methodName);
    }

    /**
     * Returns null both when the method is missing and when it returns null, so callers cannot
     * tell these cases apart.
     */
    private Object invokeIfPresent(Object target, String methodName, Object... args) throws ReflectiveOperationException {
        Method method = findMethod(target, methodName, args);
        if (method == null) {
            return null;
        }

        return invoke(method, target, args);
    }

    /**
     * Same lookup as invokeIfPresent, but a missing method is an error naming the target class and
     * method.
     */
    private Object invoke(Object target, String methodName, Object... args) throws ReflectiveOperationException {
        Method method = findMethod(target, methodName, args);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "#" + methodName);
        }

        return invoke(method, target, args);
    }

    /**
     * setAccessible allows calling public methods declared on non-public classes; unchecked causes
     * are rethrown as they are so callers see the real exception, while checked causes stay
     * wrapped.
     */
    private Object invoke(Method method, Object target, Object... args) throws ReflectiveOperationException {
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw exception;
        }
    }

    /**
     * Searches public methods, inherited ones included, for the given name and argument count, and
     * returns the first whose parameters accept the arguments' runtime classes, or null; the order
     * comes from getMethods, which is unspecified.
     */
    private Method findMethod(Object target, String methodName, Object... args) {
        if (target == null) {
            return null;
        }

        Method fallback = null;
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length) {
                continue;
            }

            if (accepts(method, args)) {
                return method;
            }

            if (fallback == null) {
                fallback = method;
            }
        }

        return args.length == 0 ? fallback : null;
    }

    /**
     * A null argument matches any parameter type; a primitive parameter never accepts a boxed
     * argument here, since int.class.isAssignableFrom(Integer.class) is false.
     */
    private boolean accepts(Method method, Object... args) {
        Class<?>[] parameterTypes = method.getParameterTypes();
        for (int index = 0; index < parameterTypes.length; index++) {
            Object arg = args[index];
            if (arg == null) {
                continue;
            }

            if (!parameterTypes[index].isAssignableFrom(arg.getClass())) {
                return false;
            }
        }

        return true;
    }

    // Tries the tag with both '.' and '>' as the package separator.
    private Set<String> expandCandidates(String fullTag) {
        Set<String> candidates = new LinkedHashSet<>();
        String trimmed = fullTag.trim();
        candidates.add(trimmed);

        // Every '>' becomes '.', so "a>b>c" adds "a.b.c".
        if (trimmed.indexOf('>') >= 0) {
            candidates.add(trimmed.replace('>', '.'));
        }

        if (trimmed.indexOf('.') >= 0) {
            // Only the first dot becomes '>', so "pkg.sub.tag" adds "pkg>sub.tag"; the
            // LinkedHashSet drops duplicates and keeps the trimmed input first.
            int firstDot = trimmed.indexOf('.');
            candidates.add(trimmed.substring(0, firstDot) + ">" + trimmed.substring(firstDot + 1));
        }

        return candidates;
    }

    private Throwable rootCause(Throwable throwable) {
        Throwable current = throwable;
        // The self-reference check stops at a throwable that names itself as its own cause.
        while (current.getCause() != null && current.getCause() != current) {
            current = current.getCause();
        }
        return current;
    }
}
