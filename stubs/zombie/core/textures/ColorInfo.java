// Stand-in for the game's ColorInfo (Project Zomboid engine, not run here).
package zombie.core.textures;

public class ColorInfo {
    public float r, g, b, a;

    public ColorInfo(float r, float g, float b, float a) { this.r = r; this.g = g; this.b = b; this.a = a; }
}
