// Stand-in for MythicMobs' MythicConditionLoadEvent: fired for a condition name MythicMobs does not know,
// so that a listener can register the condition that handles it.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;

import org.bukkit.event.Event;

public final class MythicConditionLoadEvent extends Event {
    private final MythicLineConfig config;
    private SkillCondition condition;

    public MythicConditionLoadEvent(MythicLineConfig config) {
        this.config = config;
    }

    public String getConditionName() {
        return config.getKey();
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public void register(SkillCondition condition) {
        this.condition = condition;
    }

    public SkillCondition getCondition() {
        return condition;
    }
}
