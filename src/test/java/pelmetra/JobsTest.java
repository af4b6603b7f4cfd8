/*
 * JUnit tests that drive Bridge through its public static methods and read back what each draw
 * path handed on: the iso pass through TestHost.iso and Viewpoint's model list through
 * TestHost.vp. Each test starts from TestHost.reset, which restores Bridge's defaults and reloads
 * media/scripts, so no test depends on another having run first. The load test also reads mod.info
 * and runs Main with standard output captured.
 */
package pelmetra;

import static org.junit.jupiter.api.Assertions.*;
import static pelmetra.TestHost.*;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;
import me.zed_0xff.zombie_buddy.Exposer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import viewpoint.models.Models;
import zombie.core.skinnedmodel.model.IsoObjectModelDrawer.Draw;

/** One test for each job of shared/JOBS.md. */
class JobsTest {
    @BeforeEach void reset() throws IOException { TestHost.reset(); }

    @Test void load() throws IOException {
        Properties info = new Properties();
        // mod.info is read relative to the working directory, so the tests must run from the mod
        // root, where TestHost also finds media/scripts.
        try (FileReader r = new FileReader("mod.info")) { info.load(r); }
        assertEquals(Main.class.getPackageName(), info.getProperty("javaPkgName"));
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is redirected so Main's load message can be checked, and it is restored in
        // finally even if Main throws.
        System.setOut(new PrintStream(buf));
        try { Main.main(new String[0]); } finally { System.setOut(out); }
        assertSame(Bridge.class, Exposer.exposed.get("DES_HS_R"));
        assertEquals("[DES_HeliScene] 3D heli renderer bridge loaded", buf.toString().trim());
    }

    @Test void poseAHelicopter() {
        // The eight numbers after the slot are stored as given in pose[slot], and the slot is
        // marked on and stamped with System.nanoTime, which must be less than a second old here.
        assertTrue(Bridge.setPose(2, 1, 2, 3, 4, 5, 6, 7, 8));
        assertArrayEquals(new float[] { 1, 2, 3, 4, 5, 6, 7, 8 }, Bridge.pose[2]);
        assertTrue(Bridge.on[2]);
        assertTrue(System.nanoTime() - Bridge.at[2] < 1_000_000_000L);
    }

    @Test void hideAHelicopter() {
        Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
        // Hiding slot 0 leaves nothing for either path to draw, even though its pose is still set.
        Bridge.hide(0);
        assertEquals(List.of(), iso());
        assertEquals(List.of(), vp(10, 20));
    }

    @Test void drawInTheIsoView() {
        Bridge.setPose(0, 10, 20, 5, 30, 5, -3, 45, 1);
        List<Draw> d = iso();
        // Xf.parts gives the expected row of each part, with 0 for the body, 1 for the main rotor
        // and 2 for the tail rotor; each row holds x, y, z, three rotations and scale.
        float[][] pc = Xf.parts(Bridge.pose[0]);
        // There are 14 draws because the eleven default extras come before the three main parts.
        assertEquals(14, d.size());
        for (int i = 0; i < 14; i++) {
            // The extras first, at the body pose, then body, main rotor and tail rotor.
            float[] row = pc[Math.max(0, i - 11)];
            // For i = 12, i - 11 = 1 picks the main rotor's row and SCRIPTS[1], and for every i
            // below 11 the max gives the body row 0.
            assertEquals(i < 11 ? EXTRAS[i] : SCRIPTS[i - 11], d.get(i).script());
            assertArrayEquals(new float[] { row[0], row[1], row[2], row[3], row[4], row[5], row[6] }, new float[] {
                d.get(i).x(), d.get(i).y(), d.get(i).z(), d.get(i).rotate().x, d.get(i).rotate().y, d.get(i).rotate().z, d.get(i).scale() });
        }
    }

    @Test void drawInViewpointPanels() {
        Bridge.setPose(0, 10, 20, 5, 30, 5, -3, 45, 1);
        // With the camera at (10, 25), the entry's translation is the part position relative to
        // the camera, with both horizontal axes negated and the height scaled by VpDraw.STOREY; a
        // part at y 20 gives m32 = -(20 - 25) = 5.
        List<Models.Entry> e = vp(10, 25);
        float[][] pc = Xf.parts(Bridge.pose[0]);
        assertEquals(14, e.size());
        // VpDraw.added counts every entry that the model list accepted.
        assertEquals(14, VpDraw.added);
        for (int i = 0; i < 14; i++) {
            // Body, main rotor and tail rotor first, then the extras at the body pose.
            float[] row = pc[i < 3 ? i : 0];
            Models.Entry x = e.get(i);
            // The expected mesh name is the script name with '.' turned to '/', as the mesh keys
            // in media/scripts give it.
            assertEquals((i < 3 ? SCRIPTS[i] : EXTRAS[i - 3]).replace('.', '/'), x.mesh.name);
            assertEquals(-(row[0] - 10), x.matrix.m30(), 1e-4);
            assertEquals(row[2] * VpDraw.STOREY, x.matrix.m31(), 1e-4);
            assertEquals(-(row[1] - 25), x.matrix.m32(), 1e-4);
            assertArrayEquals(new float[] { 1, 1, 1, 1 }, x.material);
            assertArrayEquals(new float[] { 1, 1, 1, 1 }, x.light);
            assertEquals(x.matrix, x.boundsMatrix);
        }
    }

    @Test void chooseTheModels() {
        // Null leaves the rotor and tail at SCRIPTS[1] and SCRIPTS[2], and setExtras takes a
        // comma-separated list of script names.
        Bridge.setScripts("DES_HeliScene.HueyChin", null, null);
        Bridge.setExtras("DES_HeliScene.HueyHood");
        Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
        // The two paths order their parts differently: iso draws the extras first, while Viewpoint
        // adds the main parts first.
        assertEquals(List.of("DES_HeliScene.HueyHood", "DES_HeliScene.HueyChin", SCRIPTS[1], SCRIPTS[2]),
            iso().stream().map(Draw::script).toList());
        assertEquals(List.of("DES_HeliScene/HueyChin", "DES_HeliScene/HueyRotor", "DES_HeliScene/HueyTailRotor",
            "DES_HeliScene/HueyHood"), vp(10, 20).stream().map(x -> x.mesh.name).toList());
        // With no extras only the three main parts are drawn.
        Bridge.setExtras(null);
        assertEquals(3, iso().size());
    }

    @Test void calibrateThePoseMapping() {
        // sign -1 and offset 90 turn a yaw of 30 into a world yaw of 60.
        Bridge.setCal(-1, 90, 1, -1);
        // With a global scale of 0 the body is drawn at 2/3, and a positive global scale such as
        // 1.5 is used as given.
        Bridge.setScale(0);
        Bridge.setPose(0, 10, 20, 0, 30, 0, 0, 0, 1);
        // Index 11 is the body, the first draw after the eleven extras.
        Draw body = iso().get(11);
        assertEquals(60, body.rotate().y, 1e-3);
        assertEquals(2 / 3f, body.scale(), 1e-6);
        Bridge.setScale(1.5);
        assertEquals(1.5f, iso().get(11).scale(), 1e-6);
    }

    @Test void status() {
        // status gives "ok" while error is empty, otherwise the error text, followed by the count
        // of Viewpoint entries added.
        assertEquals("ok vpAdded=0", Bridge.status());
        Bridge.setPose(0, 10, 20, 0, 0, 0, 0, 0, 1);
        vp(10, 20);
        // A null extras array makes the iso pass throw; error keeps the failure with an "iso: "
        // prefix, and the count of 14 from the earlier Viewpoint pass stays.
        Bridge.extras = null;
        iso();
        assertTrue(Bridge.error.startsWith("iso: java.lang.NullPointerException"));
        assertEquals(Bridge.error + " vpAdded=14", Bridge.status());
    }
}
