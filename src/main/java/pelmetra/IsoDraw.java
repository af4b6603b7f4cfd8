/*
 * Draws the helicopter models of each visible slot from Bridge in the iso view, at most once per
 * frame per player view. drawAll skips slots that are hidden or not updated within the last
 * second, and drawOne takes the part poses from Xf.parts. It renders the extras with the body pose
 * first, then the body, main rotor and tail rotor. Reused SpriteModel instances are refilled by
 * prep before each render. Only the first error is stored in Bridge.error and printed; later
 * errors are swallowed.
 */
package pelmetra;

import zombie.core.skinnedmodel.model.IsoObjectModelDrawer;
import zombie.core.textures.ColorInfo;
import zombie.iso.IsoCamera;
import zombie.iso.SpriteModel;

/** Draws the body / main rotor / tail rotor models in the iso view. */
public final class IsoDraw {
    private static final SpriteModel body = new SpriteModel();
    private static final SpriteModel rotor = new SpriteModel();
    private static final SpriteModel tail = new SpriteModel();
    /**
     * Twelve reusable instances, so at most twelve names from Bridge.extras are drawn and the rest
     * are skipped.
     */
    private static final SpriteModel[] extra = {
        new SpriteModel(), new SpriteModel(), new SpriteModel(),
        new SpriteModel(), new SpriteModel(), new SpriteModel(),
        new SpriteModel(), new SpriteModel(), new SpriteModel(),
        new SpriteModel(), new SpriteModel(), new SpriteModel() };
    private static final ColorInfo white = new ColorInfo(1f, 1f, 1f, 1f);

    /**
     * Start at -1 so the first frame never matches and is drawn.
     */
    private static int lastFrame = -1, lastPlayer = -1;

    public static void drawAll() {
        try {
            // The patched method can run more than once per frame; draw the
            // helicopters only once per frame per player view.
            IsoCamera.FrameState fs = IsoCamera.frameState;
            if (fs != null) {
                // With no frame state the dedupe check is skipped, so every call draws.
                if (fs.frameCount == lastFrame && fs.playerIndex == lastPlayer) return;
                lastFrame = fs.frameCount;
                lastPlayer = fs.playerIndex;
            }
            long now = System.nanoTime();
            for (int s = 0; s < Bridge.SLOTS; s++) {
                // A slot is drawn only if on and updated within 1,000,000,000 ns, one second.
                if (!Bridge.on[s] || now - Bridge.at[s] > 1_000_000_000L) continue;
                drawOne(Bridge.pose[s]);
            }
        } catch (Throwable t) {
            if (Bridge.error.isEmpty()) {
                Bridge.error = "iso: " + t;
                System.out.println("[DES_HeliScene] iso draw error: " + t);
            }
        }
    }

    private static void prep(SpriteModel s, String script, float yaw, float pitch, float roll, float scale) {
        s.modelScriptName = script;
        s.textureName = null;
        // Translation stays zero because the position goes to renderMain as separate arguments.
        s.translate.set(0f, 0f, 0f);
        s.rotate.set(yaw, pitch, roll);
        // Fold a zero/negative scale to 1.
        s.scale = scale <= 0f ? 1f : scale;
    }

    /** Body / rotor / tail poses; see Xf.parts. */
    public static float[][] parts(float[] p) {
        return Xf.parts(p);
    }

    private static void drawOne(float[] p) {
        float[][] pc = parts(p);
        String[] scripts = { Bridge.bodyScript, Bridge.rotorScript, Bridge.tailScript };
        String[] xs = Bridge.extras;
        // Extras share the body pose (first row).
        for (int j = 0; j < xs.length && j < extra.length; j++) {
            prep(extra[j], xs[j], pc[0][3], pc[0][4], pc[0][5], pc[0][6]);
            IsoObjectModelDrawer.renderMain(extra[j], pc[0][0], pc[0][1], pc[0][2], white, 0f);
        }
        for (int i = 0; i < 3; i++) {
            SpriteModel m = i == 0 ? body : i == 1 ? rotor : tail;
            prep(m, scripts[i], pc[i][3], pc[i][4], pc[i][5], pc[i][6]);
            IsoObjectModelDrawer.renderMain(m, pc[i][0], pc[i][1], pc[i][2], white, 0f);
        }
    }

}
