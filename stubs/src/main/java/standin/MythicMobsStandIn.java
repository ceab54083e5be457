// Stand-in for the MythicMobs plug-in: loads a condition line the way MythicMobs loads a condition it does
// not know itself, through MythicConditionLoadEvent, and checks what a listener registered.
package standin;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

public final class MythicMobsStandIn extends JavaPlugin {
    public String check(Entity target, String line) {
        final MythicConditionLoadEvent event = new MythicConditionLoadEvent(new MythicLineConfig(line));
        Bukkit.getPluginManager().callEvent(event);
        if (!(event.getCondition() instanceof IEntityCondition condition)) {
            return "No plug-in registered the condition " + event.getConditionName();
        }
        return String.valueOf(condition.check(() -> target));
    }
}
