package com.velleFen.vmythicbetonaddon;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velleFen.vmythicbetonaddon.conditions.BQTagCondition;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.BetonQuestStandIn;
import standin.PlaceholderApiStandIn;
import standin.Server;

/**
 * Runs the plug-in as the stand-in server loads it from plugin.yml on the class path, through the
 * server's console lines.
 */
class VMythicBetonAddonTest {
    private static final String HAS_KEY = "%vmythicbetonaddon_hastag_main_key%";

    /**
     * The PrintStream is made with autoflush on, so toString sees every line printed so far
     * without a manual flush.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * Replaced on every start; the Server constructor also points the static Bukkit server at it,
     * so Bukkit calls reach the newest server.
     */
    private Server server;

    @BeforeEach
    void start() throws Exception {
        start("MythicMobs", "BetonQuest", "PlaceholderAPI");
    }

    private void start(final String... standIns) throws Exception {
        // The once-only warnings are static, so each test begins with none given.
        BQTagCondition.clearWarnings();
        console.reset();
        server = new Server(new PrintStream(console, true, UTF_8), standIns);
        // Reads plugin.yml and the main class through this loader and enables the plug-in at once.
        server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        // A test that already stopped the server stops it again here, which prints nothing because
        // setEnabled ignores an unchanged state.
        server.stop();
    }

    /**
     * Each line's RuntimeException is caught by Server.run and printed as an Error line, so a
     * failing line shows up in the returned text instead of being thrown.
     */
    private String run(final String... lines) {
        console.reset();
        for (final String line : lines) {
            server.run(line);
        }
        return console.toString(UTF_8);
    }

    /**
     * Adds and enables a plug-in under the given name with no declared commands, as the hand-made
     * BetonQuest classes below need.
     */
    private void add(final String name, final JavaPlugin plugin) {
        server.add(plugin, new PluginMeta(name, "test"), Map.of());
    }

    private PlaceholderApiStandIn papi() {
        return (PlaceholderApiStandIn) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
    }

    // Jobs, one test each.

    @Test
    void enableRegistersEverythingAndDisableUndoesIt() {
        // Read without a reset, so it still holds what enabling printed during start.
        final String enabled = console.toString(UTF_8);
        assertTrue(enabled.contains("v1.0.0") && enabled.contains("[vMythicBetonAddon] Plugin habilitado."), enabled);
        run("join Steve");
        // Steve has no tags yet, so both the condition and the placeholder answer false.
        assertEquals("[vMythicBetonAddon] Use /vmythicbetonaddon reload\nfalse\nfalse\n",
                run("vmythicbetonaddon", "mythic Steve bqtag{tag=key}", "papi Steve " + HAS_KEY));

        console.reset();
        // Disabling must print only the disable line, clear the static instance and unregister the
        // expansion, so the placeholder afterwards stays as typed.
        server.stop();
        assertEquals("[vMythicBetonAddon] Plugin desativado.\n", console.toString(UTF_8));
        assertNull(VMythicBetonAddon.getInstance());
        assertEquals(HAS_KEY + "\n", run("papi Steve " + HAS_KEY));
    }

    @Test
    void reloadFromConsole() {
        // The console sender passes every permission check, so no permission node is needed here.
        assertEquals("[vMythicBetonAddon] Recarregando integracao...\n[vMythicBetonAddon] Integracao recarregada.\n",
                run("vmythicbetonaddon reload"));
    }

    @Test
    void tabCompletesTheFirstWordOnly() {
        // The tab line splits its arguments with a limit of -1, so a trailing space gives a
        // second, empty word; only the first word gets reload offered.
        assertEquals("[reload]\n[]\n", run("tab vmythicbetonaddon re", "tab vmythicbetonaddon reload "));
    }

    @Test
    void bqtagPassesOnlyWithEveryTag() {
        // Steve holds both tags, Alex only main.key, so the two-tag condition passes for Steve
        // alone.
        run("join Steve", "join Alex", "tag Steve main.key", "tag Steve main.door", "tag Alex main.key");
        assertEquals("true\nfalse\n", run("mythic Steve bqtag{tag=key,door;package=main}",
                "mythic Alex bqtag{tag=key,door;package=main}"));
    }

    @Test
    void placeholderAnswersTrueAndFalse() {
        run("join Steve", "join Alex", "tag Steve main.key");
        assertEquals("true\nfalse\n", run("papi Steve " + HAS_KEY, "papi Alex " + HAS_KEY));
    }

    @Test
    void hasTagForOtherPlugins() {
        run("join Steve", "tag Steve main.key");
        final Player steve = server.getPlayer("Steve");
        assertTrue(VMythicBetonAddon.getInstance().getBetonQuestHook().hasTag(steve, "main.key"));
        assertFalse(VMythicBetonAddon.getInstance().getBetonQuestHook().hasTag(steve, "main.door"));
    }

    // Rules the jobs rest on.

    @Test
    void commandUsagePermissionsAndFailingReload() {
        // Words after the name on a join line become that player's only permissions: Rita holds
        // the reload node, Alex the admin node, Steve none.
        run("join Steve", "join Rita vmythicbetonaddon.reload", "join Alex vmythicbetonaddon.admin");
        assertEquals("[vMythicBetonAddon] Use /vmythicbetonaddon reload\n", run("vmythicbetonaddon other"));
        assertEquals("[Steve] [vMythicBetonAddon] Voce nao tem permissao para isso.\n", run("as Steve vmythicbetonaddon reload"));
        assertTrue(run("as Rita vmythicbetonaddon reload").contains("[Rita] [vMythicBetonAddon] Integracao recarregada."));
        // The subcommand is matched without case.
        assertTrue(run("as Alex vmythicbetonaddon RELOAD").contains("[Alex] [vMythicBetonAddon] Integracao recarregada."));

        // With no server behind Bukkit the reload throws, which is logged and answered, not passed on.
        Bukkit.setServer(null);
        final String failed = run("vmythicbetonaddon reload");
        // Restored before asserting, so later lines and the after-each stop reach this server
        // through Bukkit again.
        Bukkit.setServer(server);
        assertTrue(failed.contains("[SEVERE] [vMythicBetonAddon] Failed to reload vMythicBetonAddon")
                && failed.contains("[vMythicBetonAddon] Ocorreu um erro ao recarregar a integracao."), failed);
    }

    @Test
    void bqtagResolvesThePackageOfEachTag() {
        // Tags in four packages: q and r are listed by p=, other is named in full, and yggdrasil
        // is given no package at all.
        run("join Steve", "tag Steve q.a", "tag Steve r.b", "tag Steve r.c", "tag Steve other.x", "tag Steve yggdrasil.y");
        // Traced: a, b and c are each found in one of q and r; t=other.x names its package, so
        // pack=q does not apply; an empty package and no package both reach yggdrasil.y; BQTAG
        // matches without case; and the name other gets no condition registered.
        assertEquals("true\ntrue\ntrue\ntrue\nNo plug-in registered the condition other\n",
                run("mythic Steve bqtag{tag=a,b,c;p=q,r}", "mythic Steve bqtag{t=other.x;pack=q}",
                        "mythic Steve bqtag{tag=y;package=}", "mythic Steve BQTAG{tag=y}", "mythic Steve other{tag=y}"));
    }

    @Test
    void bqtagWarnsOnceUntilReload() {
        run("join Steve", "tag Steve main.key");
        final String[] lines = {"mythic zombie bqtag{tag=key}", "mythic zombie bqtag{tag=key}",
                "mythic Steve bqtag{p=main}", "mythic Steve bqtag{p=main}"};
        final String warned = run(lines);
        // Each warning appears only before the first of its two lines; both lines still answer
        // false.
        assertEquals("[WARNING] [vMythicBetonAddon] The bqtag condition can only evaluate player targets.\nfalse\nfalse\n"
                + "[WARNING] [vMythicBetonAddon] The bqtag condition was loaded without a tag argument.\nfalse\nfalse\n", warned);
        run("vmythicbetonaddon reload");
        // The same output again after reload shows that reload clears the once-only warnings.
        assertEquals(warned, run(lines));
    }

    @Test
    void placeholderParams() {
        // A tag with no package in params is looked up in yggdrasil, and main_got_key splits only
        // at the first underscore, so a tag name may hold underscores.
        run("join Steve", "tag Steve yggdrasil.key", "tag Steve main.got_key");
        assertEquals("true true %vmythicbetonaddon_other%\n", run("papi Steve %vmythicbetonaddon_hastag_key% "
                + "%vmythicbetonaddon_hastag_main_got_key% %vmythicbetonaddon_other%"));
        // Without a player even a params the hook does not handle answers false.
        assertEquals("false", papi().setPlaceholders(null, "%vmythicbetonaddon_other%"));
    }

    @Test
    void placeholderHookWaitsForPlaceholderApi() throws Exception {
        server.stop();
        // PlaceholderAPI is added only after the plug-in has enabled, so no hook can be registered
        // at enable time.
        start("MythicMobs", "BetonQuest");
        server.addStandIn("PlaceholderAPI");
        run("join Steve", "tag Steve main.key");
        assertEquals(HAS_KEY + "\n", run("papi Steve " + HAS_KEY));
        // Reload is what picks up the PlaceholderAPI that arrived late.
        run("vmythicbetonaddon reload", "vmythicbetonaddon reload");
        assertEquals("true\n", run("papi Steve " + HAS_KEY));
        // A second hook from the second reload would leave the first registered after disable.
        server.stop();
        assertEquals(HAS_KEY + "\n", run("papi Steve " + HAS_KEY));
    }

    @Test
    void hasTagReadsBothSpellingsAndTheOlderApi() throws Exception {
        // The tag is stored with > between package and name, and a query with a dot still finds
        // it.
        run("join Steve", "tag Steve main>key");
        assertTrue(VMythicBetonAddon.getInstance().getBetonQuestHook().hasTag(server.getPlayer("Steve"), "main.key"));

        server.stop();
        start("MythicMobs");
        // This BetonQuest exposes only the older method pair, and its storage reports main.key for
        // anyone.
        add("BetonQuest", new LegacyBetonQuest());
        run("join Steve");
        assertTrue(VMythicBetonAddon.getInstance().getBetonQuestHook().hasTag(server.getPlayer("Steve"), "main.key"));
    }

    @Test
    void hasTagFailsSafely() throws Exception {
        run("join Steve", "tag Steve main.key");
        ((JavaPlugin) Bukkit.getPluginManager().getPlugin("BetonQuest")).setEnabled(false);
        // With BetonQuest disabled the condition answers false even though Steve holds the tag.
        assertEquals("false\n", run("mythic Steve bqtag{tag=key;p=main}"));

        server.stop();
        start("MythicMobs");
        run("join Steve");
        // With no BetonQuest plug-in at all the answer is false and no warning is printed.
        assertEquals("false\n", run("mythic Steve bqtag{tag=key}"));
        add("BetonQuest", new BrokenBetonQuest());
        final String warning = "[WARNING] [vMythicBetonAddon] Failed to query BetonQuest tags. The bqtag condition is now "
                + "failing safely: IllegalStateException - broken\n";
        // The warning names the exception's class and message, and appears for the first check
        // only.
        assertEquals(warning + "false\nfalse\n", run("mythic Steve bqtag{tag=key}", "mythic Steve bqtag{tag=key}"));
        // After a reload the warning is printed again, so reload clears this one too.
        assertTrue(run("vmythicbetonaddon reload", "mythic Steve bqtag{tag=key}").contains(warning));
    }

    // BetonQuest's older API shape: getProfileProvider().getProfile and getPlayerDataStorage().get.
    public static final class LegacyBetonQuest extends JavaPlugin {
        public BetonQuestStandIn.Profiles getProfileProvider() {
            return new BetonQuestStandIn.Profiles();
        }

        public LegacyStorage getPlayerDataStorage() {
            return new LegacyStorage();
        }
    }

    public static final class LegacyStorage {
        public BetonQuestStandIn.PlayerData get(final BetonQuestStandIn.Profile profile) {
            // Every profile gets main.key, so hasTag on main.key is true for any player.
            return new BetonQuestStandIn.PlayerData(new BetonQuestStandIn.Tags(Set.of("main.key")));
        }
    }

    public static final class BrokenBetonQuest extends JavaPlugin {
        public Object getBetonQuestApi() {
            // The message broken is what the expected warning in hasTagFailsSafely quotes.
            throw new IllegalStateException("broken");
        }
    }
}
