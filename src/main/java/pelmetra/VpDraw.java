package pelmetra;

import zombie.core.skinnedmodel.ModelManager;
import zombie.core.skinnedmodel.model.Model;
import zombie.core.skinnedmodel.model.ModelInstanceRenderData;
import zombie.core.skinnedmodel.model.ModelMesh;
import zombie.core.textures.Texture;

/** Draws the helicopters through Viewpoint's Models module: one model entry
 *  per part, using the same pose table as the iso path. */
public final class VpDraw {
    /**
     * Multiplier from world height to Viewpoint's vertical axis; Xf.attach divides by it.
     */
    static final float STOREY = 2.4494896f;

    /** Viewpoint members, resolved by reflection on first use. */
    private static java.lang.reflect.Field fScene, fCamX, fCamY, fCamZ, fModels;
    /**
     * Cached from the first snapshot. A failed lookup throws out of emit, and Patch_VpModels then
     * disables this path.
     */
    private static java.lang.reflect.Method mAdd, mMaterial, mLight, mBounds;

    /**
     * Shared temporaries, so emit and emitPart must not run on two threads at once or reenter.
     */
    private static final org.joml.Matrix4f m = new org.joml.Matrix4f(), local = new org.joml.Matrix4f();

    /** Model parts added to Viewpoint since load (diagnostic). */
    public static volatile int added = 0;

    private static java.lang.reflect.Field field(Class<?> c, String n) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(n);
        f.setAccessible(true);
        return f;
    }

    public static void emit(Object snapshot) throws Exception {
        if (snapshot == null) return;
        // Cheap bail-out (no allocation): no fresh slot -> no work at all.
        long now = System.nanoTime();
        boolean any = false;
        for (int s = 0; s < Bridge.SLOTS; s++) {
            // Stops at the first fresh slot; the reflection below runs only when something may be
            // drawn.
            if (Bridge.on[s] && now - Bridge.at[s] < 1_000_000_000L) { any = true; break; }
        }
        if (!any) return;
        if (fScene == null) {
            Class<?> c = snapshot.getClass();
            fScene = field(c, "scene");
            fCamX = field(c, "camX"); fCamY = field(c, "camY"); fCamZ = field(c, "camZ");
        }
        Object scene = fScene.get(snapshot);
        if (scene == null) return;
        if (fModels == null) fModels = field(scene.getClass(), "models");
        Object models = fModels.get(scene);
        if (models == null) return;
        if (mAdd == null) {
            Class<?> c = models.getClass();
            mAdd = c.getMethod("add", ModelMesh.class,
                Class.forName("zombie.core.skinnedmodel.model.ModelInstance"),
                Texture.class, org.joml.Matrix4f.class, int.class, int.class, int.class, int.class);
            mMaterial = c.getMethod("material", int.class, float.class, float.class, float.class, float.class);
            mLight = c.getMethod("light", int.class, float.class, float.class, float.class, float.class);
            mBounds = c.getMethod("bounds", int.class, org.joml.Matrix4f.class,
                org.joml.Vector3f.class, org.joml.Vector3f.class, float.class);
        }

        // The camera position is read on every call, and all placements are relative to it.
        float cx = fCamX.getFloat(snapshot), cy = fCamY.getFloat(snapshot), cz = fCamZ.getFloat(snapshot);

        for (int slot = 0; slot < Bridge.SLOTS; slot++) {
            if (!Bridge.on[slot] || now - Bridge.at[slot] > 1_000_000_000L) continue;
            float[] p = Bridge.pose[slot];
            float dx = p[0] - cx, dy = p[1] - cy;
            // Horizontal distance only: height is ignored, and comparing squares avoids a square
            // root.
            if (dx * dx + dy * dy > 300f * 300f) continue; // distance cull

            // Same pose table as the iso path; extras use the body pose.
            float[][] pc = IsoDraw.parts(p);
            String[] scripts = { Bridge.bodyScript, Bridge.rotorScript, Bridge.tailScript };
            for (int i = 0; i < 3; i++) emitPart(models, scripts[i], pc[i], cx, cy, cz);
            // Unlike the iso path, every extra is emitted, not only the first twelve.
            for (String x : Bridge.extras) emitPart(models, x, pc[0], cx, cy, cz);
        }
    }

    /** Emits one model script part. m and local are shared static
     *  temporaries holding the camera-relative composite. */
    private static void emitPart(Object models, String script, float[] pc,
            float cx, float cy, float cz) throws Exception {
        zombie.scripting.objects.ModelScript ms =
            zombie.scripting.ScriptManager.instance.getModelScript(script);
        // Unknown script names are skipped silently.
        if (ms == null) return;
        Model model = ModelManager.instance.tryGetLoadedModel(ms, true);
        // A model that is still loading is skipped now and tried again on the next snapshot.
        if (model == null || model.mesh == null
                || !model.isReady() || !model.mesh.isReady()) return;
        // m ends up as placement * local * mesh transform, so the part is rotated and scaled in
        // its own frame before it is placed.
        Xf.place(m, pc, cx, cy, cz);         // world position relative to the camera
        Xf.drawerLocal(local.identity(), pc, ms.scale);
        ModelInstanceRenderData.postMultiplyMeshTransform(local, model.mesh);
        m.mul(local);                       // m * postMul(local, mesh)
        // Negative cullFace values are folded to 0.
        int cull = ms.cullFace > 0 ? ms.cullFace : 0; // script-controlled
        int slot = (int) mAdd.invoke(models, model.mesh, null, model.tex, m, -1, -1, cull, 3);
        // A negative return means the entry was not added, so no material, light or bounds are
        // set.
        if (slot < 0) return; // not added
        mMaterial.invoke(models, slot, 1f, 1f, 1f, 1f);
        mLight.invoke(models, slot, 1f, 1f, 1f, 1f);
        // Bounds use the same composite matrix as the draw.
        mBounds.invoke(models, slot, m, model.mesh.minXyz, model.mesh.maxXyz, 1.0f);
        // Counts accepted parts only; the increment is not atomic.
        added++;
    }
}
