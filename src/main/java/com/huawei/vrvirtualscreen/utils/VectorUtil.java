package com.huawei.vrvirtualscreen.utils;

import app.log.VrLogger;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.huawei.vrbase.data.Vector3;

import java.util.Objects;
import java.util.Optional;

/**
 * 三维空间向量运算类
 *
 */
public class VectorUtil {
    private static final String TAG = "VectorUtil";
    /**
     * Tolerance per component used by Point3F.equals; differences below this count as equal.
     */
    private static final float EQUAL_RANGE = 1e-7f;

    private VectorUtil() {
    }

    /**
     * get cross vector = vectorA X vectorB
     *
     * @param vectorA vector A
     * @param vectorB vector B
     * @return cross vector
     */
    @NonNull
    public static Point3F getCross(@NonNull Point3F vectorA, @NonNull Point3F vectorB) {
        Point3F cross = new Point3F();
        // Right-handed cross product; swapping the arguments negates the result and hence the
        // rotation direction.
        cross.mX = vectorA.mY * vectorB.mZ - vectorB.mY * vectorA.mZ;
        cross.mY = vectorB.mX * vectorA.mZ - vectorA.mX * vectorB.mZ;
        cross.mZ = vectorA.mX * vectorB.mY - vectorB.mX * vectorA.mY;
        return cross;
    }

    /**
     * get dot product = vectorA O vectorB
     *
     * @param vectorA vector A
     * @param vectorB vector B
     * @return dot product
     */
    public static float getDot(@NonNull Point3F vectorA, @NonNull Point3F vectorB) {
        return vectorA.mX * vectorB.mX + vectorA.mY * vectorB.mY + vectorA.mZ * vectorB.mZ;
    }

    /**
     * 获取以pointA 为起点、pointB为终点的向量
     *
     * @param pointA start point
     * @param pointB end point
     * @return vector
     */
    @NonNull
    public static Point3F getVector(@NonNull Point3F pointA, @NonNull Point3F pointB) {
        Point3F vector = new Point3F();
        vector.mX = pointB.mX - pointA.mX;
        vector.mY = pointB.mY - pointA.mY;
        vector.mZ = pointB.mZ - pointA.mZ;
        return vector;
    }

    /**
     * 缩放向量
     *
     * @param vector vector
     * @param scale scale scale
     * @return vector
     */
    public static Point3F scaleVector(@NonNull Point3F vector, float scale) {
        // Mutates and returns the argument itself; copy first when the original must survive.
        vector.mX = vector.mX * scale;
        vector.mY = vector.mY * scale;
        vector.mZ = vector.mZ * scale;
        return vector;
    }

    /**
     * 生成一个新的向量
     *
     * @param start 向量起点
     * @param vector 向量
     * @return 起点为start的新向量
     */
    public static Point3F addVector(@NonNull Point3F start, @NonNull Point3F vector) {
        Point3F end = new Point3F();
        end.mX = start.mX + vector.mX;
        end.mY = start.mY + vector.mY;
        end.mZ = start.mZ + vector.mZ;
        return end;
    }

    /**
     * 将向量单位化
     *
     * @param vector vector
     */
    public static void unitVector(@NonNull Point3F vector) {
        float scale = (float) Math.sqrt(vector.mX * vector.mX + vector.mY * vector.mY + vector.mZ * vector.mZ);
        // A zero vector is left unchanged rather than producing NaN components.
        if (scale == 0) {
            VrLogger.warn(TAG, () -> "vector length is 0!");
            return;
        }
        vector.mX = vector.mX / scale;
        vector.mY = vector.mY / scale;
        vector.mZ = vector.mZ / scale;
    }

    /**
     * get the vector length
     *
     * @param vector vector
     * @return vector length
     */
    public static float getVectorLength(@NonNull Point3F vector) {
        return (float) Math.sqrt(vector.mX * vector.mX + vector.mY * vector.mY + vector.mZ * vector.mZ);
    }

    /**
     * 从beforeVector 到 nextVector 的变换表达为一个围绕 rotationAxis 旋转 angle(逆时针) 的变换，将旋转轴和角度返回
     *
     * @param beforeVector before Vector
     * @param afterVector after Vector
     * @return 旋转轴 + 角度
     */
    public static Optional<Pair<Point3F, Float>> getRotationByVectors(Point3F beforeVector,
                                                                      Point3F afterVector) {
        // Identical directions need no rotation, so no axis or angle is returned.
        if (Objects.isNull(beforeVector) || Objects.isNull(afterVector) || Point3F.equals(beforeVector, afterVector)) {
            return Optional.empty();
        }

        Point3F rotationAxis = getCross(beforeVector, afterVector);
        // Exactly zero cross means parallel or antiparallel vectors, with no unique axis; an
        // exactly zero result returns empty, nearly parallel vectors do not.
        if (isCoordinateOrigin(rotationAxis)) {
            return Optional.empty();
        }
        return getAngleByVectors(beforeVector, afterVector)
                .map(angle -> new Pair<>(rotationAxis, angle));
    }

    /**
     * 求两个向量的夹角
     *
     * @param vectorA vector A
     * @param vectorB vector B
     * @return 夹角，单位：度
     */
    public static Optional<Float> getAngleByVectors(Point3F vectorA, Point3F vectorB) {
        if (Objects.isNull(vectorA) || Objects.isNull(vectorB)) {
            return Optional.empty();
        }
        // A zero-length vector gives NaN here; NaN fails both comparisons below and reaches acos,
        // yielding NaN degrees.
        Float cosRotation = getDot(vectorA, vectorB) / getVectorLength(vectorA) / getVectorLength(vectorB);
        // Rounding can push the cosine slightly past ±1; those cases return empty instead of being
        // clamped.
        if (cosRotation < -1 || 1 < cosRotation) {
            return Optional.empty();
        }
        float rotationAngle = (float) Math.acos(
                getDot(vectorA, vectorB) / getVectorLength(vectorA) / getVectorLength(vectorB));
        // Result lies in 0 to 180 degrees; direction comes from the cross axis, not the sign.
        // Example: cosine 0 gives 90.
        return Optional.of((float) (rotationAngle * 180.0f / Math.PI));
    }

    /**
     * 判断一个点（向量）是否为坐标原点
     *
     * @param point 点（向量）
     * @return bool
     */
    private static boolean isCoordinateOrigin(Point3F point) {
        return point.mX == 0 && point.mY == 0 && point.mZ == 0;
    }

    /**
     * 三维坐标（向量）数据写入数组，用于给gl传输顶点数据
     *
     * @param point 三维坐标（向量）
     * @param array 数组
     * @param index 写入起始位置
     */
    public static void enterPointInfoIntoArray(Point3F point, float[] array, int index) {
        if (Objects.isNull(point) || Objects.isNull(array)) {
            VrLogger.info(TAG, () -> "params error.");
            return;
        }
        // Needs three slots from index; an out-of-range index writes nothing and logs nothing.
        Optional.of(index).filter(safeIndex -> safeIndex >= 0 && safeIndex + 2 < array.length)
                .ifPresent(safeIndex -> {
                    array[safeIndex] = point.getX();
                    array[safeIndex + 1] = point.getY();
                    array[safeIndex + 2] = point.getZ();
                });
    }

    /**
     * 计算向量调整的轨迹序列，三角形的边AD， AD上方向AB长度为b
     *
     * @param pointA 三角形顶点A
     * @param pointD 三角形顶点D
     * @param lengthAb A点到B点的距离
     * @param lengthCd C点到D点的距离
     * @return 轨迹序列
     */
    public static Optional<Point3F[]> calculateVectorsInLine(Point3F pointA, Point3F pointD, float lengthAb,
                                                             float lengthCd) {
        if (Objects.isNull(pointA) || Objects.isNull(pointD)) {
            VrLogger.error(TAG, () -> "point params error!");
            return Optional.empty();
        }
        // Returned vectors are offsets from A, not absolute points: A itself, B, C and D.
        Point3F[] vectors = new Point3F[4];
        // 获取A点指向D点的向量，大小为其绝对长度
        Point3F vectorAD = VectorUtil.getVector(pointA, pointD);
        // 将其单位化，得到方向向量
        Point3F vectorADUnit = vectorAD.copy();
        // If A equals D the unit step is skipped, so AB, DC and AC are all zero.
        VectorUtil.unitVector(vectorADUnit);
        // B = A + AD * b
        Point3F vectorAB = VectorUtil.scaleVector(vectorADUnit.copy(), lengthAb);
        // Scales vectorADUnit in place; safe only because it is not used again afterwards.
        Point3F vectorDC = VectorUtil.scaleVector(vectorADUnit, -lengthCd);
        Point3F vectorAC = VectorUtil.addVector(vectorAD, vectorDC);
        vectors[0] = new Point3F(0, 0, 0);
        vectors[1] = vectorAB;
        vectors[2] = vectorAC;
        vectors[3] = vectorAD;
        return Optional.of(vectors);
    }

    /**
     * 三维点（向量）
     */
    public static final class Point3F {
        private float mX;
        private float mY;
        private float mZ;

        /**
         * constructor
         */
        public Point3F() {
            this(0f, 0f, 0f);
        }

        /**
         * constructor
         *
         * @param x x axis value
         * @param y y axis value
         * @param z z axis value
         */
        public Point3F(float x, float y, float z) {
            mX = x;
            mY = y;
            mZ = z;
        }

        /**
         * 复制构造函数
         *
         * @param copy 需要复制的对象
         */
        public Point3F(@NonNull Point3F copy) {
            copyForm(copy);
        }

        /**
         * constructor
         *
         * @param point vector3
         */
        public Point3F(@NonNull Vector3 point) {
            this(point.getX(), point.getY(), point.getZ());
        }

        /**
         * 从下copyForm变量到自身
         *
         * @param copy copy vector
         */
        public void copyForm(@NonNull Point3F copy) {
            mX = copy.mX;
            mY = copy.mY;
            mZ = copy.mZ;
        }

        /**
         * copy
         *
         * @return copy point3f
         */
        public Point3F copy() {
            return new Point3F(mX, mY, mZ);
        }

        /**
         * vector 3
         *
         * @return vector 3
         */
        public Vector3 toVector3() {
            return new Vector3(mX, mY, mZ);
        }

        /**
         * override to string method.
         *
         * @return string in readable format.
         */
        @Override
        @NonNull
        public String toString() {
            return "(" + mX + ", " + mY + ", " + mZ + ")";
        }

        /**
         * floats equal or not
         *
         * @param one point1
         * @param other point2
         * @return 是否相等
         */
        public static boolean equals(Point3F one, Point3F other) {
            // Component-wise with EQUAL_RANGE; both arguments must be non-null or this throws.
            if (Math.abs(one.mX - other.mX) < EQUAL_RANGE && Math.abs(one.mY - other.mY) < EQUAL_RANGE && Math.abs(
                    one.mZ - other.mZ) < EQUAL_RANGE) {
                return true;
            }
            return false;
        }

        /**
         * get x axis value
         *
         * @return x value
         */
        public float getX() {
            return mX;
        }

        /**
         * set x axis value
         *
         * @param x x
         */
        public void setX(float x) {
            mX = x;
        }

        /**
         * get y axis value
         *
         * @return y
         */
        public float getY() {
            return mY;
        }

        /**
         * set y axis value
         *
         * @param y y
         */
        public void setY(float y) {
            mY = y;
        }

        /**
         * get z axis value
         *
         * @return z
         */
        public float getZ() {
            return mZ;
        }

        /**
         * set z axis value
         *
         * @param z z
         */
        public void setZ(float z) {
            mZ = z;
        }
    }
}
