// Stand-in for the Paper API (not the real server): the one who clicks in or closes a menu.
package org.bukkit.entity;

public interface HumanEntity {

    String getName();
}
