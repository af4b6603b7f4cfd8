// Stand-in for ZombieBuddy's Exposer, which makes a Java class callable from the game's Lua scripts.
package me.zed_0xff.zombie_buddy;

import java.util.HashMap;
import java.util.Map;

public final class Exposer {
    /** Exposed classes by the name that Lua finds them under. */
    public static final Map<String, Class<?>> exposed = new HashMap<>();

    public static void exposeClass(Class<?> c, String name) { exposed.put(name, c); }
}
