package pelmetra;

/** Shared pose state and calibration, set through the exposed static methods. */
public final class Bridge {
    /**
     * Every per-slot array is sized by this; setPose and hide ignore slots outside 0..SLOTS-1.
     */
    public static final int SLOTS = 4;
    /** per slot: x, y, z(alt), yaw, pitch, roll, rotorDeg, scale. */
    public static final float[][] pose = new float[SLOTS][8];
    /**
     * A slot is drawn only while on is true and its last setPose is under one second old.
     */
    public static final boolean[] on = new boolean[SLOTS];
    /** nanoTime of the last update of a slot; slots not updated
     *  for a second are treated as hidden. */
    public static final long[] at = new long[SLOTS];

    /** Model script names for body, main rotor and tail rotor. */
    public static volatile String bodyScript = "DES_HeliScene.HueyBody";
    public static volatile String rotorScript = "DES_HeliScene.HueyRotor";
    public static volatile String tailScript = "DES_HeliScene.HueyTailRotor";

    /** Pose calibration: worldYaw = yawSign*yaw + yawOffset; pitch and roll
     *  are multiplied by their signs. */
    public static volatile double yawSign = -1.0, yawOffset = 90.0;
    public static volatile double pitchSign = 1.0, rollSign = -1.0;
    /** Global scale multiplier applied on top of the per-slot scale. */
    public static volatile double globalScale = 2.0 / 3.0;

    // Offsets set through setOffsets/setOffsets2; lift is added to the
    // altitude of every part.
    public static volatile double mastZ = 0.0, tailBack = 4.87, tailUp = 1.24;
    public static volatile double tailSide = -0.22;
    public static volatile double lift = 0.0;
    /** Tail rotor mount in model units, multiplied by the part scale. */
    public static volatile float tailOffX = 0.33f, tailOffY = 3.045f, tailOffZ = -7.3f;

    public static volatile boolean modelOffsets = true;

    public static void setTailOffset(double x, double y, double z) {
        tailOffX = (float) x; tailOffY = (float) y; tailOffZ = (float) z;
    }
    public static void setModelOffsets(boolean b) { modelOffsets = b; }
    public static volatile boolean forwardZ = true;
    public static volatile boolean vpMeshTransform = true;
    public static void setVpMeshTransform(boolean b) { vpMeshTransform = b; }

    /** Extra parts drawn with the body pose; setExtras takes a comma-separated list. */
    public static volatile String[] extras = {
        "DES_HeliScene.HueyRocketPod", "DES_HeliScene.HueyHood", "DES_HeliScene.HueyDoorFL",
        "DES_HeliScene.HueyDoorFR", "DES_HeliScene.HueyDoorRL", "DES_HeliScene.HueyDoorRR",
        "DES_HeliScene.HueyWinFL", "DES_HeliScene.HueyWinFR", "DES_HeliScene.HueyWinRL",
        "DES_HeliScene.HueyWinRR", "DES_HeliScene.HueyChin"
    };

    /**
     * Holds only the first render error: the draw paths write it only while it is empty, and
     * status reports "ok" until then.
     */
    public static volatile String error = "";

    public static void setExtras(String s) {
        // Names are not trimmed, so spaces around commas stay part of the script names. Null or
        // empty input leaves no extras.
        extras = (s == null || s.isEmpty()) ? new String[0] : s.split(",");
    }
    /**
     * Zero, negative and NaN values are ignored, so the previous scale stays.
     */
    public static void setScale(double s) { if (s > 0) globalScale = s; }

    /** Stores the pose of one slot and marks it visible; returns false for
     *  an out-of-range slot. */
    public static boolean setPose(double slot, double x, double y, double z,
                                  double yaw, double pitch, double roll,
                                  double rotorDeg, double scale) {
        // Scripts pass numbers as doubles and the cast truncates toward zero, so 1.9 selects slot
        // 1 and -0.5 selects slot 0.
        int s = (int) slot;
        if (s < 0 || s >= SLOTS) return false;
        float[] p = pose[s];
        p[0] = (float) x; p[1] = (float) y; p[2] = (float) z;
        p[3] = (float) yaw; p[4] = (float) pitch; p[5] = (float) roll;
        p[6] = (float) rotorDeg; p[7] = (float) scale;
        on[s] = true;
        // Once now - at exceeds one second, the renderers treat the slot as hidden.
        at[s] = System.nanoTime();
        return true;
    }

    public static void hide(double slot) {
        int s = (int) slot;
        if (s >= 0 && s < SLOTS) on[s] = false;
    }

    /**
     * A null argument keeps the current script name.
     */
    public static void setScripts(String body, String rotor, String tail) {
        if (body != null) bodyScript = body;
        if (rotor != null) rotorScript = rotor;
        if (tail != null) tailScript = tail;
    }

    /**
     * Example: sign -1 and offset 90 turn a yaw of 30 into a world yaw of 60.
     */
    public static void setCal(double sign, double offset, double pitchSign_, double rollSign_) {
        yawSign = sign; yawOffset = offset; pitchSign = pitchSign_; rollSign = rollSign_;
    }

    public static void setOffsets(double mast, double back, double up) {
        mastZ = mast; tailBack = back; tailUp = up;
    }

    /**
     * fwdZ true puts pitch on the X rotation and roll on Z; false swaps them.
     */
    public static void setOffsets2(double side, double lift_, boolean fwdZ) {
        tailSide = side; lift = lift_; forwardZ = fwdZ;
    }

    public static String status() {
        return (error.isEmpty() ? "ok" : error) + " vpAdded=" + VpDraw.added;
    }
}
