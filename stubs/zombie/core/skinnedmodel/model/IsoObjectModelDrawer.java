// Stand-in for the game's iso model renderer: it draws nothing and keeps a copy of each call.
package zombie.core.skinnedmodel.model;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;
import zombie.core.textures.ColorInfo;
import zombie.iso.SpriteModel;

public final class IsoObjectModelDrawer {
    /** One renderMain call, copied since callers reuse their SpriteModel. */
    public record Draw(String script, float x, float y, float z, Vector3f rotate, float scale) {}

    public static final List<Draw> drawn = new ArrayList<>();

    public static void renderMain(SpriteModel m, float x, float y, float z, ColorInfo c, float f) {
        drawn.add(new Draw(m.modelScriptName, x, y, z, new Vector3f(m.rotate), m.scale));
    }
}
