// Stand-in for the game's ModelScript: one `model` block of a script file.
package zombie.scripting.objects;

public class ModelScript {
    public String meshName, textureName;
    public float scale = 1f;
    public int cullFace;
}
