// Stand-in for the game's SpriteModel (Project Zomboid engine, not run here).
package zombie.iso;

import org.joml.Vector3f;

public class SpriteModel {
    public String modelScriptName, textureName;
    public final Vector3f translate = new Vector3f(), rotate = new Vector3f();
    public float scale = 1f;
}
