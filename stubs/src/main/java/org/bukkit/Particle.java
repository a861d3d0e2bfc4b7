/* Stand-in for Paper's org.bukkit.Particle: the particle named in the plug-in's defaults. */
package org.bukkit;

public enum Particle { PORTAL }
