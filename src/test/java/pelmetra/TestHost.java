/*
 * Helpers that drive the mod as the game would during tests. reset puts every static setting of
 * Bridge, VpDraw and both patches back and reloads the model scripts. iso and vp each run one pass
 * of a draw path by calling the patch's exit method directly, and return what the renderer or the
 * model list received.
 */
package pelmetra;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import viewpoint.models.Models;
import zombie.core.skinnedmodel.model.IsoObjectModelDrawer;
import zombie.iso.IsoCamera;
import zombie.scripting.ScriptManager;

/** Plays the host's part for the tests: resets the mod's static state and runs frames. */
final class TestHost {
    /**
     * These are read from Bridge when TestHost is first used, before any test changes Bridge, so
     * they hold the defaults that reset restores.
     */
    static final String[] SCRIPTS = { Bridge.bodyScript, Bridge.rotorScript, Bridge.tailScript };
    static final String[] EXTRAS = Bridge.extras;

    /** Bridge at its defaults, no slot shown, both paths on, fresh model scripts and models. */
    static void reset() throws IOException {
        // Scripts are re-read on every reset, so a test may change a ModelScript freely; the new
        // ModelScript objects also get new cached models, because ModelManager keys its cache by
        // script.
        ScriptManager.instance.load(Path.of("media/scripts"));
        Arrays.fill(Bridge.on, false);
        for (int s = 0; s < Bridge.SLOTS; s++) Bridge.pose[s] = new float[8];
        Bridge.setScripts(SCRIPTS[0], SCRIPTS[1], SCRIPTS[2]);
        Bridge.extras = EXTRAS;
        Bridge.setCal(-1, 90, 1, -1);
        Bridge.globalScale = 2.0 / 3.0;
        Bridge.setOffsets2(-0.22, 0, true);
        Bridge.setTailOffset(0.33, 3.045, -7.3);
        Bridge.error = "";
        VpDraw.added = 0;
        Patch_MovingObjects.disabled = false;
        Patch_VpModels.disabled = false;
        IsoCamera.frameState.playerIndex = 0;
    }

    /** A new frame of the game's iso pass: what the renderer was handed. */
    static List<IsoObjectModelDrawer.Draw> iso() {
        // The frame count is advanced so the once-per-frame check lets this pass draw.
        IsoCamera.frameState.frameCount++;
        IsoObjectModelDrawer.drawn.clear();
        Patch_MovingObjects.exit();
        return new ArrayList<>(IsoObjectModelDrawer.drawn);
    }

    /** Viewpoint's snapshot: what its model list was handed. */
    static List<Models.Entry> vp(Models.Snapshot s) {
        Models.snapshot(s);
        // Models.snapshot empties the list first, then the patch fills it.
        Patch_VpModels.exit(s);
        return s.scene.models.entries;
    }

    static List<Models.Entry> vp(float cx, float cy) { return vp(new Models.Snapshot(cx, cy, 0)); }
}
