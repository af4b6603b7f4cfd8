// Stand-in for the game's ModelInstance; only looked up by name.
package zombie.core.skinnedmodel.model;

public class ModelInstance {}
