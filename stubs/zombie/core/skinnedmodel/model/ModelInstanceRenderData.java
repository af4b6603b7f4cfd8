// Stand-in for the game's ModelInstanceRenderData (Project Zomboid engine, not run here).
package zombie.core.skinnedmodel.model;

import org.joml.Matrix4f;

public final class ModelInstanceRenderData {
    public static void postMultiplyMeshTransform(Matrix4f m, ModelMesh mesh) { m.mul(mesh.transform); }
}
