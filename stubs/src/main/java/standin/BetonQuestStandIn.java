// Stand-in for the BetonQuest plug-in: the tags the console's `tag` line gives each player, reached
// through getBetonQuestApi().profiles().getProfile(player) and
// getBetonQuestApi().persistence().playerData().get(profile).tags().
package standin;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class BetonQuestStandIn extends JavaPlugin {
    private final Map<Player, Set<String>> tags = new ConcurrentHashMap<>();

    public void addTag(Player player, String tag) {
        tags.computeIfAbsent(player, key -> ConcurrentHashMap.newKeySet()).add(tag);
    }

    public Api getBetonQuestApi() {
        return new Api(new Profiles(), new Persistence(new PlayerDataStorage()));
    }

    public record Api(Profiles profiles, Persistence persistence) {
    }

    public record Persistence(PlayerDataStorage playerData) {
    }

    public record Profile(Player player) {
    }

    public record PlayerData(Tags tags) {
    }

    public record Tags(Set<String> get) {
        public boolean has(String tag) {
            return get.contains(tag);
        }
    }

    public static final class Profiles {
        public Profile getProfile(Player player) {
            return new Profile(player);
        }
    }

    public final class PlayerDataStorage {
        public PlayerData get(Profile profile) {
            return new PlayerData(new Tags(tags.getOrDefault(profile.player(), Set.of())));
        }
    }
}
