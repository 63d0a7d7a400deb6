/*
 * Provides a mutable float 3-vector and static vector math on it: difference, sum, dot, cross,
 * length, normalization, angles, and building a four-point frame. The methods normalize and scale
 * change their argument in place, while the others return new vectors. Optional-returning methods
 * report null, degenerate or out-of-range input as empty instead of throwing.
 */
package app.log;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.huawei.vrbase.data.Vector3;

import java.util.Optional;

public class VectorUtil {
    /**
     * Log tag used by the warnings and errors in this class.
     */
    private static final String TAG = "VectorUtil";

    /**
     * Vector3
     */
    public static final class Vec3 {
        public float x;
        public float y;
        public float z;

        public Vec3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Vec3() {
            this(0.f, 0.f, 0.f);
        }

        public Vec3(@NonNull Vec3 rhs) {
            this(rhs.x, rhs.y, rhs.z);
        }

        public Vec3(@NonNull Vector3 rhs) {
            this(rhs.getX(), rhs.getY(), rhs.getZ());
        }

        public Vec3 copy() {
            return new Vec3(this.x, this.y, this.z);
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getZ() {
            return z;
        }

        public void setZ(float z) {
            this.z = z;
        }

        public void copyFrom(@NonNull Vec3 src) {
            this.x = src.x;
            this.y = src.y;
            this.z = src.z;
        }

        public Vector3 toVector3() {
            return new Vector3(this.x, this.y, this.z);
        }

        @NonNull
        @Override
        public String toString() {
            return "(" + x + ", " + y + ", " + z + ")";
        }

        public static float getX(Vec3 instance) {
            return instance.getX();
        }

        /**
         * Each setter returns the value it stored, not the vector.
         */
        public static float setX(Vec3 instance, float value) {
            instance.setX(value);
            return value;
        }

        public static float getY(Vec3 instance) {
            return instance.getY();
        }

        public static float setY(Vec3 instance, float value) {
            instance.setY(value);
            return value;
        }

        public static float getZ(Vec3 instance) {
            return instance.getZ();
        }

        public static float setZ(Vec3 instance, float value) {
            instance.setZ(value);
            return value;
        }

        /**
         * Per-component absolute tolerance of 1e-7, so (0, 0, 0) and (5e-8, 0, 0) compare equal,
         * while large coordinates effectively need exact equality.
         */
        public static boolean approxEquals(Vec3 lhs, Vec3 rhs) {
            final float epsilon = 1.0e-7f;
            return Math.abs(lhs.x - rhs.x) < epsilon
                    && Math.abs(lhs.y - rhs.y) < epsilon
                    && Math.abs(lhs.z - rhs.z) < epsilon;
        }
    }

    /**
     * The vector from p1 to p2, that is p2 - p1.
     */
    @NonNull
    public static Vec3 getVector(@NonNull Vec3 p1, @NonNull Vec3 p2) {
        final Vec3 mVec = new Vec3();

        Vec3.setX(mVec, Vec3.getX(p2) - Vec3.getX(p1));
        Vec3.setY(mVec, Vec3.getY(p2) - Vec3.getY(p1));
        Vec3.setZ(mVec, Vec3.getZ(p2) - Vec3.getZ(p1));

        return mVec;
    }

    public static Vec3 add(@NonNull Vec3 p1, @NonNull Vec3 p2) {
        final Vec3 mVec = new Vec3();

        Vec3.setX(mVec, Vec3.getX(p1) + Vec3.getX(p2));
        Vec3.setY(mVec, Vec3.getY(p1) + Vec3.getY(p2));
        Vec3.setZ(mVec, Vec3.getZ(p1) + Vec3.getZ(p2));

        return mVec;
    }

    public static float dot(@NonNull Vec3 p1, @NonNull Vec3 p2) {
        return Vec3.getX(p1) * Vec3.getX(p2) + Vec3.getY(p1) * Vec3.getY(p2)
                + Vec3.getZ(p1) * Vec3.getZ(p2);
    }

    /**
     * Works in place; a zero-length vector is left unchanged and only a warning is logged.
     */
    public static void normalize(@NonNull Vec3 vec) {
        final float length = (float) Math.sqrt(Vec3.getX(vec) * Vec3.getX(vec)
                + Vec3.getY(vec) * Vec3.getY(vec)
                + Vec3.getZ(vec) * Vec3.getZ(vec));

        if (length == 0) {
            VrLogger.warn(TAG, () -> "vector length is 0!");
            return;
        }

        Vec3.setX(vec, Vec3.getX(vec) / length);
        Vec3.setY(vec, Vec3.getY(vec) / length);
        Vec3.setZ(vec, Vec3.getZ(vec) / length);
    }

    @NonNull
    public static Vec3 cross(@NonNull Vec3 vec1, @NonNull Vec3 vec2) {
        final Vec3 result = new Vec3();

        // Example: cross((1,0,0), (0,1,0)) gives x = 0·0 − 1·0 = 0, y = 0·0 − 1·0 = 0, z = 1·1 −
        // 0·0 = 1, that is (0,0,1).
        Vec3.setX(result, Vec3.getY(vec1) * Vec3.getZ(vec2) - Vec3.getY(vec2) * Vec3.getZ(vec1));
        Vec3.setY(result, Vec3.getX(vec2) * Vec3.getZ(vec1) - Vec3.getX(vec1) * Vec3.getZ(vec2));
        Vec3.setZ(result, Vec3.getX(vec1) * Vec3.getY(vec2) - Vec3.getX(vec2) * Vec3.getY(vec1));

        return result;
    }

    /**
     * Result is in degrees; for (1,0,0) and (0,1,0) the cosine is 0 and the angle is 90.
     */
    public static Optional<Float> angleBetween(Vec3 axis1, Vec3 axis2) {
        if (axis1 == null || axis2 == null) {
            return Optional.empty();
        }

        final float cosValue = VectorUtil.dot(axis1, axis2) / VectorUtil.length(axis1)
                / VectorUtil.length(axis2);
        // acos accepts only values in [-1, 1], so a cosine outside that range returns empty
        // instead of NaN.
        if (cosValue < -1 || cosValue > 1) {
            return Optional.empty();
        }
        return Optional.of((float) ((float) Math.acos(cosValue) * 180 / Math.PI));
    }

    public static float length(@NonNull Vec3 vec) {
        return (float) Math.sqrt(Vec3.getX(vec) * Vec3.getX(vec)
                + Vec3.getY(vec) * Vec3.getY(vec)
                + Vec3.getZ(vec) * Vec3.getZ(vec));
    }

    public static boolean isZero(Vec3 vec) {
        return Vec3.getX(vec) == 0.f && Vec3.getY(vec) == 0.f && Vec3.getZ(vec) == 0.f;
    }

    /**
     * Writes x, y and z into three consecutive slots; with a null argument it logs and returns
     * without writing.
     */
    public static void writeToArray(Vec3 vec, float[] output, int offset) {
        if (vec == null || output == null) {
            VrLogger.info(TAG, () -> "params error.");
            return;
        }
        // The last written index offset + 2 must be inside the array; for length 3 only offset 0
        // writes, and any out-of-range offset is skipped silently.
        Optional.of(offset).filter(o -> o >= 0 && o + 2 < output.length).ifPresent(offsetInt -> {
            output[offsetInt] = vec.getX();
            output[offsetInt + 1] = vec.getY();
            output[offsetInt + 2] = vec.getZ();
        });

    }

    /**
     * The returned normal is the unnormalized cross product, paired with the angle in degrees from
     * angleBetween.
     */
    public static Optional<Pair<Vec3, Float>> planeNormalAndAngle(Vec3 start, Vec3 end) {
        if (start == null || end == null || Vec3.approxEquals(start, end)) {
            return Optional.empty();
        }
        final Vec3 planeNormal = cross(start, end);//平面法线
        // An exactly zero cross product means the vectors are parallel or antiparallel, so no
        // unique plane exists.
        if (isZero(planeNormal)) {
            return Optional.empty();
        }
        return angleBetween(start, end).map(angle -> new Pair<>(planeNormal, angle));
    }

    /**
     * 构造平面
     *
     * @param leftUp  左上角
     * @param leftDown  左下角
     * @param width 宽
     * @param height  高
     * @return 左下角起，逆时针，长度为四的四点数组
     */
    public static Optional<Vec3[]> buildFrame(Vec3 leftUp, Vec3 leftDown, float width, float height) {
        if (leftUp == null || leftDown == null) {
            VrLogger.error(TAG, () -> "point params error!");
            return Optional.empty();
        }

        // Each entry is an offset relative to leftUp's frame origin, not an absolute point.
        final Vec3[] panelOffsets = new Vec3[4];
        final Vec3 up = VectorUtil.getVector(leftUp, leftDown); // 指向上方向量
        // Copied because normalize and scale change their argument, and the unscaled up is still
        // needed for rightUp and entry 3.
        final Vec3 copyUp = up.copy();
        VectorUtil.normalize(copyUp);

        final Vec3 right = copyUp.copy();
        // right is the unit direction scaled by width.
        VectorUtil.scale(right, width);//右方向量

        // The unit copy becomes −height times the direction, and rightUp is up plus that vector.
        VectorUtil.scale(copyUp, -height);
        final Vec3 rightUp = VectorUtil.add(up, copyUp);//右上方向量

        panelOffsets[0] = new Vec3(0.f, 0.f, 0.f);
        panelOffsets[1] = right;
        panelOffsets[2] = rightUp;
        panelOffsets[3] = up;

        return Optional.of(panelOffsets);
    }

    /**
     * Changes vec in place and returns the same instance so calls can be chained.
     */
    public static Vec3 scale(@NonNull Vec3 vec, float scale) {
        Vec3.setX(vec, Vec3.getX(vec) * scale);
        Vec3.setY(vec, Vec3.getY(vec) * scale);
        Vec3.setZ(vec, Vec3.getZ(vec) * scale);

        return vec;
    }
}
