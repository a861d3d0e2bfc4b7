/* Stand-in for Paper's org.bukkit.configuration.file.FileConfiguration. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    /**
     * Paper implements save; here abstract.
     */
    public abstract void save(File file) throws IOException;
}
