package pelmetra;

import me.zed_0xff.zombie_buddy.Patch;

/** Adds the helicopters to Viewpoint's model snapshot. */
@Patch(className = "viewpoint.models.Models", methodName = "snapshot")
public final class Patch_VpModels {
    public static volatile boolean disabled = false;

    @Patch.OnExit
    public static void exit(@Patch.Argument(0) Object snapshot) {
        // Set on the first escaping error and never cleared in this class.
        if (disabled) return;
        try {
            VpDraw.emit(snapshot);
        } catch (Throwable t) {
            disabled = true; // iso path keeps working; only VP panels stop
            System.out.println("[DES_HeliScene] Viewpoint render disabled (iso still works): " + t);
        }
    }
}
