/*
 * Tracks cooldowns per UUID within named categories, storing each expiry as an absolute time in
 * epoch milliseconds. setCooldown writes the expiry, and isOnCooldown and getRemainingSeconds read
 * it. isOnCooldown also removes an entry it finds expired, while purgeExpired sweeps every
 * category and drops empty ones.
 */
package com.dallavio.net.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CooldownManager {

    /**
     * Outer key is the category; each inner map goes from UUID to end time in epoch milliseconds.
     */
    private final Map<String, Map<UUID, Long>> cooldowns = new ConcurrentHashMap<>();

    public boolean isOnCooldown(UUID uuid, String category) {
        Map<UUID, Long> categoryCooldowns = cooldowns.get(category);
        if (categoryCooldowns == null) return false;

        Long endTime = categoryCooldowns.get(uuid);
        if (endTime == null) return false;

        // An entry counts as expired from its end time onward, matching the <= test in
        // purgeExpired.
        if (System.currentTimeMillis() >= endTime) {
            categoryCooldowns.remove(uuid);
            return false;
        }
        return true;
    }

    public void setCooldown(UUID uuid, String category, long durationSeconds) {
        // The put runs inside compute, so purgeExpired cannot discard the category map between
        // fetching it and writing to it.
        cooldowns.compute(category, (k, map) -> {
            if (map == null) map = new ConcurrentHashMap<>();
            // For example, 5 seconds set at 1,000,000 ms gives an end time of 1,005,000.
            map.put(uuid, System.currentTimeMillis() + (durationSeconds * 1000));
            return map;
        });
    }

    public long getRemainingSeconds(UUID uuid, String category) {
        Map<UUID, Long> categoryCooldowns = cooldowns.get(category);
        if (categoryCooldowns == null) return 0;

        Long endTime = categoryCooldowns.get(uuid);
        if (endTime == null) return 0;

        // Division truncates, so 2,500 ms left reports 2, and 999 ms left reports 0 while
        // isOnCooldown still returns true.
        long remaining = (endTime - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    public void clearCooldown(UUID uuid, String category) {
        // An emptied category map stays in place until purgeExpired discards it.
        Map<UUID, Long> categoryCooldowns = cooldowns.get(category);
        if (categoryCooldowns != null) {
            categoryCooldowns.remove(uuid);
        }
    }

    public void purgeExpired() {
        for (Map<UUID, Long> map : cooldowns.values()) {
            Iterator<Map.Entry<UUID, Long>> it = map.entrySet().iterator();
            // The time is read once per category, so later categories are tested against a
            // slightly later time.
            long now = System.currentTimeMillis();
            while (it.hasNext()) {
                if (it.next().getValue() <= now) {
                    it.remove();
                }
            }
        }
        // Empty per-category maps are discarded after the sweep, each one atomically with respect
        // to setCooldown, which recreates them through compute.
        cooldowns.keySet().forEach(k -> cooldowns.computeIfPresent(k, (key, map) -> map.isEmpty() ? null : map));
    }

    public void clearAll() {
        cooldowns.clear();
    }
}
