// Stand-in for ZombieBuddy's Patch annotations (the host mod loader, not run here).
package me.zed_0xff.zombie_buddy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the game method that the annotated class's @OnExit methods follow. */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Patch {
    String className();
    String methodName();

    /** Runs after the patched method returns. */
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
    @interface OnExit {}

    /** Binds a parameter to the patched method's argument of this index. */
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.PARAMETER)
    @interface Argument { int value(); }
}
