// Stand-in for MythicMobs' SkillCondition: the base of a condition built from a skill line.
package io.lumine.mythic.core.skills;

public abstract class SkillCondition {
    // The line is MythicMobs' own bookkeeping; nothing in the stand-ins reads it back.
    protected SkillCondition(String line) {
    }
}
