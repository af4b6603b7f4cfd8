// Stand-in for the Viewpoint mod's model module: the snapshot's model list that it would render (not here).
package viewpoint.models;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import zombie.core.skinnedmodel.model.ModelInstance;
import zombie.core.skinnedmodel.model.ModelMesh;
import zombie.core.textures.Texture;

public final class Models {
    /** Starts a new snapshot by emptying its model list. */
    public static void snapshot(Snapshot s) { s.scene.models.entries.clear(); }

    public static class Snapshot {
        public final Scene scene = new Scene();
        public float camX, camY, camZ;

        public Snapshot(float x, float y, float z) { camX = x; camY = y; camZ = z; }
    }

    public static class Scene { public ModelList models = new ModelList(64); }

    /** Copies of what each slot was handed. */
    public static class Entry {
        public ModelMesh mesh;
        public ModelInstance instance;
        public Texture tex;
        public Matrix4f matrix, boundsMatrix;
        /** The four int arguments of add; the third is the cull mode. */
        public int[] ints;
        public float[] material, light;
        public Vector3f min, max;
        public float boundsScale;
    }

    /** A model list of fixed capacity. */
    public static class ModelList {
        public final List<Entry> entries = new ArrayList<>();
        private final int capacity;

        public ModelList(int capacity) { this.capacity = capacity; }

        /** The new entry's slot, or -1 once the list is full. */
        public int add(ModelMesh mesh, ModelInstance inst, Texture tex, Matrix4f m, int a, int b, int cull, int d) {
            if (entries.size() >= capacity) return -1;
            Entry e = new Entry();
            e.mesh = mesh; e.instance = inst; e.tex = tex; e.matrix = new Matrix4f(m);
            e.ints = new int[] { a, b, cull, d };
            entries.add(e);
            return entries.size() - 1;
        }

        public void material(int slot, float a, float b, float c, float d) { entries.get(slot).material = new float[] { a, b, c, d }; }

        public void light(int slot, float a, float b, float c, float d) { entries.get(slot).light = new float[] { a, b, c, d }; }

        public void bounds(int slot, Matrix4f m, Vector3f min, Vector3f max, float s) {
            Entry e = entries.get(slot);
            e.boundsMatrix = new Matrix4f(m); e.min = new Vector3f(min); e.max = new Vector3f(max); e.boundsScale = s;
        }
    }
}
