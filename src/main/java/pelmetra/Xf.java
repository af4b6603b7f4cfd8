package pelmetra;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Shared pose-to-transform math for the iso and Viewpoint render paths. */
public final class Xf {
    private Xf() {}

    /**
     * Degrees to radians (pi/180).
     */
    static final float D2R = 0.017453292f;
    static final float PX = 1.5f, PY = 1.5f, PZ = -1.5f;

    /** Body / rotor / tail poses, one row each:
     *  x, y, z, rotX, rotY, rotZ (degrees), scale. */
    public static float[][] parts(float[] p) {
        float px = p[0], py = p[1], pz = (float) (p[2] + Bridge.lift);
        float yaw = p[3], pitch = (float) (Bridge.pitchSign * p[4]);
        float roll = (float) (Bridge.rollSign * p[5]);
        float rotorAngle = p[6];
        // Example: a per-slot scale of 0 becomes 1, times the default 2/3 gives 0.667; a scale of
        // 3 gives 2.0.
        float scale = (float) ((p[7] <= 0f ? 1f : p[7]) * Bridge.globalScale);
        float worldYaw = (float) (Bridge.yawSign * yaw + Bridge.yawOffset);
        boolean forwardZ = Bridge.forwardZ; // picks whether pitch or roll goes on X
        // With forwardZ true, pitch turns about X and roll about Z; false swaps them.
        float rx = forwardZ ? pitch : roll, rz = forwardZ ? roll : pitch;

        // Hull orientation: yaw about Y, then X, then Z.
        Matrix4f orient = new Matrix4f()
            .rotateY(-worldYaw * D2R).rotateX(rx * D2R).rotateZ(rz * D2R);
        // Converted back to Euler angles because SpriteModel takes angles, not a matrix. Every row
        // stores the Y angle negated.
        float[] r = eulerXYZ(orient);
        // The main rotor sits at the hull origin and spins about hull Y. The tail rotor spins
        // about X at 1.7 times the main rotor angle.
        return new float[][] {
            { px, py, pz, r[0], -r[1], r[2], scale },
            attach(orient, px, py, pz, scale, 0f, 0f, 0f, new Matrix4f(orient).rotateY(rotorAngle * D2R)),
            attach(orient, px, py, pz, scale, Bridge.tailOffX, Bridge.tailOffY, Bridge.tailOffZ,
                   new Matrix4f(orient).rotateX(rotorAngle * 1.7f * D2R)) };
    }

    /** Pose of a part mounted at (offX, offY, offZ) model units from the hull
     *  origin: the offset is scaled, rotated by `orient` and mapped to world
     *  axes; the rotation comes from `local`. */
    static float[] attach(Matrix4f orient, float px, float py, float pz,
            float scale, float offX, float offY, float offZ, Matrix4f local) {
        // transformDirection ignores translation, so only the hull rotation moves the mount.
        Vector3f v = orient.transformDirection(new Vector3f(offX * scale, offY * scale, offZ * scale));
        // Example with identity orient at scale 2/3: the 1.5 factor cancels the scale, so the tail
        // lands at x-0.33, y-7.3 and z+3.045/2.449, about z+1.24.
        float sdx = v.x * PX, sdy = v.y * PY, sdz = v.z * PZ;
        float[] r = eulerXYZ(local);
        // model Y maps to world z, divided by the vertical scale factor
        return new float[] { px - sdx, py - sdz, pz + sdy / VpDraw.STOREY, r[0], -r[1], r[2], scale };
    }

    /** Euler (deg) of a direction matrix such that m = Rx*Ry*Rz. */
    public static float[] eulerXYZ(Matrix4f m) {
        // Clamped so that float rounding just past ±1 cannot make asin return NaN.
        float sy = Math.max(-1f, Math.min(1f, m.m20()));
        float ex = (float) Math.atan2(-m.m21(), m.m22());
        float ey = (float) Math.asin(sy);
        float ez = (float) Math.atan2(-m.m10(), m.m00());
        return new float[] { ex / D2R, ey / D2R, ez / D2R };
    }

    /** Part pose -> model local transform: rotation, then the script scale
     *  and the part scale when they differ from 1. */
    public static Matrix4f drawerLocal(Matrix4f m, float[] pc, float scriptScale) {
        // pc[4] holds the negated Y angle, so negating it again restores the eulerXYZ value.
        // rotateXYZ applies X, Y, Z in the same order.
        m.rotateXYZ(pc[3] * D2R, -pc[4] * D2R, pc[5] * D2R);
        if (scriptScale != 1f) {
            m.scale(scriptScale);
        }
        // The two factors multiply: script scale 0.5 and part scale 2/3 give 1/3.
        if (pc[6] != 1f) {
            m.scale(pc[6]);
        }
        return m;
    }

    /** Camera-relative world placement of a part pose. */
    public static Matrix4f place(Matrix4f m, float[] pc, float cx, float cy, float cz) {
        // World x and y become Viewpoint x and z, both negated, and height is scaled by STOREY.
        // The mirror on x and the half turn about Y follow.
        return m.translation(-(pc[0] - cx), (pc[2] - cz) * VpDraw.STOREY, -(pc[1] - cy))
            .scale(-1.5f, 1.5f, 1.5f)
            .rotateY((float) Math.PI);
    }
}
