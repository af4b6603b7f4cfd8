// Stand-in for the game's Texture; there is no art, so it holds nothing.
package zombie.core.textures;

public class Texture {}
