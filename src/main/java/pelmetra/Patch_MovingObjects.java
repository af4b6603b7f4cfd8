/*
 * Runs IsoDraw.drawAll when the patched render method exits; after the first Throwable reaches it,
 * disabled is set and later calls return at once.
 */
package pelmetra;

import me.zed_0xff.zombie_buddy.Patch;

/** Draws the helicopters after FBORenderCell.renderMovingObjects. */
@Patch(className = "zombie.iso.fboRenderChunk.FBORenderCell", methodName = "renderMovingObjects")
public final class Patch_MovingObjects {
    public static volatile boolean disabled = false;

    @Patch.OnExit
    public static void exit() {
        if (disabled) return;
        try {
            IsoDraw.drawAll();
        } catch (Throwable t) {
            disabled = true;
            System.out.println("[DES_HeliScene] iso render disabled: " + t);
        }
    }
}
