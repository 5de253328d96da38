package org.bralevan.axostaff.punishment.model;

import java.util.Map;

/**
 * Represents a punishment template.
 * Templates define reusable punishment configurations with escalating levels.
 */
public class PunishmentTemplate {

    private final String key;
    private final String displayName;
    private final String reason;
    private final PunishmentType type;
    /**
     * The caller's map is kept as passed, without a copy, and getLevels returns that same map.
     */
    private final Map<Integer, String> levels;

    /**
     * Creates a new punishment template.
     *
     * @param key         unique template key
     * @param displayName human-readable name
     * @param reason      the default reason for this template
     * @param type        the punishment type
     * @param levels      durations per escalation level
     */
    public PunishmentTemplate(String key, String displayName, String reason,
                              PunishmentType type, Map<Integer, String> levels) {
        this.key = key;
        this.displayName = displayName;
        this.reason = reason;
        this.type = type;
        this.levels = levels;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getReason() {
        return reason;
    }

    public PunishmentType getType() {
        return type;
    }

    public Map<Integer, String> getLevels() {
        return levels;
    }

    /**
     * Gets the duration string for a specific level.
     *
     * @param level the offense level
     * @return the duration string (e.g. "7d", "perm")
     */
    public String getDurationForLevel(int level) {
        // With no levels at all, the template always gives "permanent".
        if (levels == null || levels.isEmpty()) {
            return "permanent";
        }
        if (levels.containsKey(level)) {
            return levels.get(level);
        }
        // Fallback to the highest defined level
        int maxLevel = levels.keySet().stream()
                .max(Integer::compareTo)
                .orElse(1);
        // A level not among the keys gets the highest key's value. With {1: "1d", 2: "7d"}, level
        // 5 and level 0 both give "7d". orElse(1) is not reached because the map is non-empty
        // here.
        return levels.get(maxLevel);
    }
}
