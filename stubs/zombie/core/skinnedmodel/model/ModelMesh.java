// Stand-in for the game's ModelMesh; there is no art, so every mesh is a blank placeholder.
package zombie.core.skinnedmodel.model;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ModelMesh {
    /** The mesh name of the model script. */
    public final String name;
    /** Set by the model manager once it has made the mesh. */
    public boolean ready;
    public final Vector3f minXyz = new Vector3f(), maxXyz = new Vector3f();
    /** The mesh's own transform: identity for the placeholder. */
    public final Matrix4f transform = new Matrix4f();

    public ModelMesh(String name) { this.name = name; }

    public boolean isReady() { return ready; }
}
