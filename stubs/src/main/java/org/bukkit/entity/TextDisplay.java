/* Stand-in for Paper's org.bukkit.entity.TextDisplay. */
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;

public class TextDisplay extends Display {
    public enum TextAlignment { CENTER, LEFT, RIGHT }

    private String text = "";

    public TextDisplay(Location location) { super(location); }

    @Override public EntityType getType() { return EntityType.TEXT_DISPLAY; }
    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
    /**
     * From here on, the setters discard their argument, while Paper stores each value on the
     * entity.
     */
    public void setAlignment(TextAlignment alignment) {}
    public void setSeeThrough(boolean seeThrough) {}
    public void setShadowed(boolean shadowed) {}
    public void setDefaultBackground(boolean defaultBackground) {}
    public void setBackgroundColor(Color color) {}
}
