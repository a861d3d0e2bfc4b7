/* Stand-in for Paper's org.bukkit.entity.Display. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public abstract class Display extends Entity {
    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    private Billboard billboard = Billboard.FIXED;
    private Transformation transformation;

    protected Display(Location location) { super(UUID.randomUUID(), location.clone()); }

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public Billboard getBillboard() { return billboard; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    /**
     * Null until set here, while Paper's display entities always have a transformation.
     */
    public Transformation getTransformation() { return transformation; }
}
