/*
 * Tests for the rules that the jobs rest on, grouped by area: slot range and staleness, the iso
 * pass's once-per-frame drawing, its cap on extras, its scale fallback and its error handling,
 * then Viewpoint's distance cut, its skipped models, its full list and its off switch, and last
 * the pose arithmetic in Xf. The outer @BeforeEach also runs before every nested test, so changes
 * one test makes to Bridge statics, model scripts or the patches' flags never reach another.
 */
package pelmetra;

import static org.junit.jupiter.api.Assertions.*;
import static pelmetra.TestHost.*;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import viewpoint.models.Models;
import zombie.core.skinnedmodel.ModelManager;
import zombie.core.skinnedmodel.model.IsoObjectModelDrawer;
import zombie.iso.IsoCamera;
import zombie.scripting.ScriptManager;

/** The rules and error paths that the jobs rest on. */
class RulesTest {
    @BeforeEach void reset() throws IOException { TestHost.reset(); }

    @Nested class Slots {
        @Test void slotIsTruncatedAndOutOfRangeIgnored() {
            // Slot numbers are cut toward zero, so 1.9 gives slot 1 and -0.5 gives slot 0; 4 and
            // -1 fall outside 0..3, so setPose returns false and hide ignores them.
            assertTrue(Bridge.setPose(1.9, 1, 0, 0, 0, 0, 0, 0, 1));
            assertTrue(Bridge.setPose(-0.5, 2, 0, 0, 0, 0, 0, 0, 1));
            assertEquals(1, Bridge.pose[1][0]);
            assertEquals(2, Bridge.pose[0][0]);
            assertFalse(Bridge.setPose(4, 0, 0, 0, 0, 0, 0, 0, 1));
            assertFalse(Bridge.setPose(-1, 0, 0, 0, 0, 0, 0, 0, 1));
            Bridge.hide(-1);
            Bridge.hide(4);
            assertArrayEquals(new boolean[] { true, true, false, false }, Bridge.on);
        }

        @Test void staleSlotIsDrawnByNeitherPath() {
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
            // Moving the timestamp back 1.1 s makes the pose too old for either path to draw.
            Bridge.at[0] -= 1_100_000_000L;
            assertEquals(List.of(), iso());
            assertEquals(List.of(), vp(10, 20));
        }
    }

    @Nested class Iso {
        @Test void drawnOncePerFramePerPlayer() {
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
            assertEquals(14, iso().size());
            // A second exit in the same frame for the same player adds nothing, while switching
            // playerIndex to 1 draws all 14 again, so the once-per-frame mark is kept per player.
            Patch_MovingObjects.exit();
            assertEquals(14, IsoObjectModelDrawer.drawn.size());
            IsoCamera.frameState.playerIndex = 1;
            Patch_MovingObjects.exit();
            assertEquals(28, IsoObjectModelDrawer.drawn.size());
        }

        @Test void atMostTwelveExtrasWhereViewpointTakesAll() {
            // With thirteen extras the iso pass draws 12 + 3 = 15, while Viewpoint takes 13 + 3 =
            // 16.
            Bridge.setExtras(String.join(",", Collections.nCopies(13, "DES_HeliScene.HueyHood")));
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
            assertEquals(15, iso().size());
            assertEquals(16, vp(10, 20).size());
        }

        @Test void slotScaleZeroGivesGlobalScale() {
            // A slot scale of 0 makes every part fall back to the global scale of 2/3.
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 0);
            for (IsoObjectModelDrawer.Draw d : iso()) assertEquals(2 / 3f, d.scale(), 1e-6);
        }

        @Test void firstErrorIsKeptAndDrawingIsTriedAgain() {
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
            // The null extras array makes the iso pass throw, which sets error.
            Bridge.extras = null;
            iso();
            String first = Bridge.error;
            assertTrue(first.startsWith("iso: java.lang.NullPointerException"));
            // A one-element pose makes the next pass fail again, yet error keeps the first text.
            Bridge.extras = new String[0];
            Bridge.pose[0] = new float[1];
            iso();
            assertEquals(first, Bridge.error);
            // Once the pose is valid again the pass draws, and the 3 parts with no extras show
            // that errors do not switch the iso path off.
            Bridge.pose[0] = new float[8];
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
            assertEquals(3, iso().size());
        }
    }

    @Nested class Viewpoint {
        @Test void slotOver300UnitsAwayHorizontallyIsSkipped() {
            // The pose is at (0, 0) and 1000 high, and height is ignored: a camera at (299, 0) is
            // 299 away and gets all 14, while (212, 213) is sqrt(212² + 213²) ≈ 300.5 away and
            // gets none.
            Bridge.setPose(0, 0, 0, 1000, 0, 0, 0, 0, 1);
            assertEquals(14, vp(299, 0).size());
            assertEquals(0, vp(212, 213).size());
        }

        @Test void unknownScriptAndModelNotReadyAreSkipped() {
            Bridge.setScripts("DES_HeliScene.Nope", null, null);
            // ModelManager caches one Model per ModelScript, so marking this mesh unready holds
            // when the patch looks it up; the unknown body script and the unready rotor each drop
            // one entry, giving 14 - 2 = 12, and neither is counted.
            ModelManager.instance.tryGetLoadedModel(ScriptManager.instance.getModelScript(SCRIPTS[1]), true).mesh.ready = false;
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
            assertEquals(12, vp(10, 20).size());
            assertEquals(12, VpDraw.added);
        }

        @Test void refusedAddGetsNothingMoreAndIsNotCounted() {
            Models.Snapshot s = new Models.Snapshot(10, 20, 0);
            // A list of capacity 1 accepts the first add and refuses the rest with -1; only the
            // accepted entry is counted, and a refusal does not disable the path.
            s.scene.models = new Models.ModelList(1);
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
            assertEquals(1, vp(s).size());
            assertEquals(1, VpDraw.added);
            assertFalse(Patch_VpModels.disabled);
        }

        @Test void negativeCullFaceBecomesZero() {
            // A negative cullFace is passed to the list as 0, and any other value is passed as
            // given.
            ScriptManager.instance.getModelScript(SCRIPTS[0]).cullFace = -2;
            ScriptManager.instance.getModelScript(SCRIPTS[1]).cullFace = 1;
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
            List<Models.Entry> e = vp(10, 20);
            assertEquals(0, e.get(0).ints[2]);
            assertEquals(1, e.get(1).ints[2]);
        }

        @Test void escapingErrorSwitchesThePathOff() {
            Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
            // An exception escaping the Viewpoint exit sets disabled, and the path stays off even
            // after extras is restored.
            Bridge.extras = null;
            vp(10, 20);
            assertTrue(Patch_VpModels.disabled);
            Bridge.extras = EXTRAS;
            assertEquals(List.of(), vp(10, 20));
        }
    }

    @Nested class PoseMath {
        @Test void tailAtIdentityOrientationAndItsMount() {
            // With calibration (1, 0, 1, 1) and all angles zero, the tail sits at its mount offset
            // from the body: x 10 - 0.33 = 9.67 and y 20 - 7.3 = 12.7; with a zero offset it sits
            // at the body's (10, 20, 5).
            Bridge.setCal(1, 0, 1, 1);
            Bridge.setPose(0, 10, 20, 5, 0, 0, 0, 0, 1);
            float[] tail = Xf.parts(Bridge.pose[0])[2];
            assertArrayEquals(new float[] { 9.67f, 12.7f, 6.2432f }, new float[] { tail[0], tail[1], tail[2] }, 1e-3f);
            Bridge.setTailOffset(0, 0, 0);
            tail = Xf.parts(Bridge.pose[0])[2];
            assertArrayEquals(new float[] { 10, 20, 5 }, new float[] { tail[0], tail[1], tail[2] }, 1e-5f);
        }

        @Test void scriptScaleAndPartScaleMultiply() {
            // drawerLocal multiplies the part's scale by the script's scale, so 2/3 × 0.5 = 1/3.
            Matrix4f m = Xf.drawerLocal(new Matrix4f(), new float[] { 0, 0, 0, 0, 0, 0, 2 / 3f }, 0.5f);
            assertEquals(1 / 3f, m.getScale(new Vector3f()).x, 1e-6);
        }

        @Test void fwdZSwapsTheAxesOfPitchAndRoll() {
            Bridge.setCal(1, 0, 1, 1);
            // With the third argument of setOffsets2 true, as reset sets it, a pitch of 10 lands
            // on the X rotation (body[3]); with false it lands on Z (body[5]).
            Bridge.setPose(0, 0, 0, 0, 0, 10, 0, 0, 1);
            float[] body = Xf.parts(Bridge.pose[0])[0];
            assertArrayEquals(new float[] { 10, 0 }, new float[] { body[3], body[5] }, 1e-4f);
            Bridge.setOffsets2(-0.22, 0, false);
            body = Xf.parts(Bridge.pose[0])[0];
            assertArrayEquals(new float[] { 0, 10 }, new float[] { body[3], body[5] }, 1e-4f);
        }

        @Test void liftRaisesEveryPart() {
            Bridge.setPose(0, 10, 20, 5, 30, 5, -3, 45, 1);
            float[][] low = Xf.parts(Bridge.pose[0]);
            // A lift of 2, the second argument, raises every part's z by exactly 2 and leaves all
            // the other values unchanged.
            Bridge.setOffsets2(-0.22, 2, true);
            float[][] high = Xf.parts(Bridge.pose[0]);
            for (int i = 0; i < 3; i++) {
                low[i][2] += 2;
                assertArrayEquals(low[i], high[i], 1e-4f);
            }
        }

        @Test void eulerAnglesRebuildTheHullOrientation() {
            Bridge.setPose(0, 0, 0, 0, 30, 20, -15, 0, 1);
            float[] body = Xf.parts(Bridge.pose[0])[0];
            // Setting the scale to 1 makes the comparison test rotation only.
            body[6] = 1;
            // world yaw -30 + 90 = 60; pitch 20 on X; roll -1 * -15 = 15 on Z.
            Matrix4f hull = new Matrix4f().rotateY(-60 * Xf.D2R).rotateX(20 * Xf.D2R).rotateZ(15 * Xf.D2R);
            // The rotations must apply as Y, then X, then Z, with the world yaw negated for the
            // matrix, to within 1e-5.
            assertTrue(hull.equals(Xf.drawerLocal(new Matrix4f(), body, 1f), 1e-5f));
        }
    }
}
