// Stand-in for Mojang's PoseStack (not served here): a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

/**
 * Each Pose here holds only its pose matrix and lacks the normal matrix that Mojang's Pose keeps
 * beside it.
 */
public class PoseStack {
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_252922_() {
            return pose;
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void translate(float x, float y, float z) {
        m_85850_().pose.translate(x, y, z);
    }

    /** pushPose. */
    public void m_85836_() {
        stack.push(new Pose(new Matrix4f(m_85850_().pose)));
    }

    /** popPose. */
    public void m_85849_() {
        stack.pop();
    }

    /** last. */
    public Pose m_85850_() {
        return stack.peek();
    }

    /** setIdentity. */
    public void m_166856_() {
        m_85850_().pose.identity();
    }
}
