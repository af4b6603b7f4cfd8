// Stand-in for the game's Model: a loaded model script's mesh and texture.
package zombie.core.skinnedmodel.model;

import zombie.core.textures.Texture;

public class Model {
    public ModelMesh mesh;
    public Texture tex;

    public boolean isReady() { return mesh != null && mesh.isReady(); }
}
