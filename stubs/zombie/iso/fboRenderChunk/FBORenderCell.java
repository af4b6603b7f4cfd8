// Stand-in for the game's FBORenderCell; its render pass is not rebuilt and draws nothing here.
package zombie.iso.fboRenderChunk;

public class FBORenderCell {
    public void renderMovingObjects() {}
}
