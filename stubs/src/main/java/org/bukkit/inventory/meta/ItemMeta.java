// Stand-in for the Paper API (not the real server).
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {

    private String displayName = "";
    private List<String> lore;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
}
