/* Stand-in for Paper's org.bukkit.util.Transformation. */
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public record Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
    /**
     * Paper's class also offers getTranslation and the rotation getters.
     */
    public Vector3f getScale() { return scale; }
}
