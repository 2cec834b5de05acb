// Stand-in for the Paper API (not the real server): the sounds QuareTo plays.
package org.bukkit;

public enum Sound {
    ENTITY_WITHER_SPAWN
}
