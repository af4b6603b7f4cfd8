// Stand-in for the game's IsoCamera (Project Zomboid engine, not run here).
package zombie.iso;

public final class IsoCamera {
    /** The frame being drawn; the game's frame loop advances it. */
    public static FrameState frameState = new FrameState();

    public static class FrameState { public int frameCount, playerIndex; }
}
