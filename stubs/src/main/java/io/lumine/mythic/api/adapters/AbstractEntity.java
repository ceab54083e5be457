// Stand-in for MythicMobs' AbstractEntity: a skill target wrapping a Bukkit entity.
package io.lumine.mythic.api.adapters;

import org.bukkit.entity.Entity;

public interface AbstractEntity {
    Entity getBukkitEntity();
}
