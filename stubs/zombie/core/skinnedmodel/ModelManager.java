// Stand-in for the game's ModelManager. There is no art: each script gets a blank placeholder model.
package zombie.core.skinnedmodel;

import java.util.HashMap;
import java.util.Map;
import zombie.core.skinnedmodel.model.Model;
import zombie.core.skinnedmodel.model.ModelMesh;
import zombie.core.textures.Texture;
import zombie.scripting.objects.ModelScript;

public final class ModelManager {
    public static final ModelManager instance = new ModelManager();
    private final Map<ModelScript, Model> loaded = new HashMap<>();

    /** The Model of a script, made once and kept. */
    public Model tryGetLoadedModel(ModelScript ms, boolean b) {
        return loaded.computeIfAbsent(ms, s -> {
            Model m = new Model();
            m.mesh = new ModelMesh(s.meshName);
            m.tex = new Texture();
            m.mesh.ready = true;
            return m;
        });
    }
}
