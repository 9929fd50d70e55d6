// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A stack of 2D transforms. Each pose maps a point p to (t + s * p), so calls compose in order like
 * matrices: a later scale applies to coordinates given later. z is accepted and ignored, since GUI
 * drawing here is flat.
 */
public final class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0.0F, 0.0F, 1.0F, 1.0F));
    }

    public void pushPose() {
        Pose top = poses.peek();
        poses.push(new Pose(top.tx, top.ty, top.sx, top.sy));
    }

    public void popPose() {
        if (poses.size() <= 1) {
            throw new IllegalStateException("Cannot pop the last pose");
        }
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        Pose top = poses.peek();
        // The offset is given in the current (scaled) coordinates.
        top.tx += top.sx * x;
        top.ty += top.sy * y;
    }

    public void scale(float x, float y, float z) {
        Pose top = poses.peek();
        top.sx *= x;
        top.sy *= y;
    }

    /** The point after the current translate and scale. */
    public float[] transform(float x, float y) {
        Pose top = poses.peek();
        return new float[] {top.tx + top.sx * x, top.ty + top.sy * y};
    }

    public float scaleX() {
        return poses.peek().sx;
    }

    /** Mutable so translate and scale can update the top in place. */
    private static final class Pose {
        private float tx;
        private float ty;
        private float sx;
        private float sy;

        private Pose(float tx, float ty, float sx, float sy) {
            this.tx = tx;
            this.ty = ty;
            this.sx = sx;
            this.sy = sy;
        }
    }
}
