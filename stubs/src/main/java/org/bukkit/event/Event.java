// Stand-in for the Paper API (not the real server): handlers are found by their parameter type,
// so events need no handler lists here.
package org.bukkit.event;

public abstract class Event {
}
