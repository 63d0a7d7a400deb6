package com.huawei.vrvirtualscreen.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Objects;

/**
 * buffer tools
 *
 */
public class BufferUtil {
    private BufferUtil() {
    }

    /**
     * get float buffer
     *
     * @param array float array
     * @return float buffer
     */
    public static FloatBuffer toFloatBuffer(float[] array) {
        if (Objects.isNull(array)) {
            return null;
        }
        // Four bytes per element; direct, native-order storage is what GLES calls expect for
        // client arrays.
        ByteBuffer vbb = ByteBuffer.allocateDirect(array.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = vbb.asFloatBuffer();
        floatBuffer.put(array);
        // Rewind after put, otherwise a reader would start at the end and see no data.
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * get int buffer
     *
     * @param array int array
     * @return int buffer
     */
    public static IntBuffer toIntBuffer(int[] array) {
        if (Objects.isNull(array)) {
            return null;
        }
        // Same layout as the float case: four bytes per int, native order, position reset to 0
        // below.
        ByteBuffer vbb = ByteBuffer.allocateDirect(array.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        IntBuffer intBuffer = vbb.asIntBuffer();
        intBuffer.put(array);
        intBuffer.position(0);
        return intBuffer;
    }
}
