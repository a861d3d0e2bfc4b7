/* Stand-in for Paper's org.bukkit.boss.BossBar: prints to each viewer when it is shown, retitled or removed. */
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;

public class BossBar {
    private String title;
    private double progress = 1.0;
    private boolean visible = true;
    private final List<Player> players = new ArrayList<>();

    public BossBar(String title, BarColor color, BarStyle style) { this.title = title; }

    public void addPlayer(Player p) { players.add(p); show(p); }

    /**
     * Unlike Paper, neither this nor setVisible updates viewers; a new progress shows only at the
     * next setTitle or addPlayer.
     */
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0");
        this.progress = progress;
    }

    public void setTitle(String title) { this.title = title; players.forEach(this::show); }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void removeAll() { players.forEach(p -> p.print("bossbar removed")); players.clear(); }
    public double getProgress() { return progress; }
    public boolean isVisible() { return visible; }

    private void show(Player p) { p.print("bossbar: " + title + String.format(Locale.ROOT, " (%.2f)", progress)); }
}
