// Stand-in for MythicMobs' IEntityCondition: a condition checked against a target entity.
package io.lumine.mythic.api.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;

public interface IEntityCondition {
    boolean check(AbstractEntity target);
}
