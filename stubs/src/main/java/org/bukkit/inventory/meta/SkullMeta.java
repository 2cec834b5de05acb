// Stand-in for the Paper API (not the real server): a head's owner only picks its skin.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    public boolean setOwningPlayer(OfflinePlayer owner) { return true; }
}
