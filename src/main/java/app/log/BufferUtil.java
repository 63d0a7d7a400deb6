/*
 * Copies Java arrays into direct, native-byte-order NIO buffers of the kind OpenGL calls read,
 * rewound to position 0 so a consumer reads from the first element. A null array yields null
 * instead of a buffer.
 */
package app.log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Objects;

public class BufferUtil {
    public static FloatBuffer toFloatBuffer(float[] param) {
        if (Objects.isNull(param)) {
            return null;
        }
        // Direct allocation in native order lets native code read the bytes in place; the size is
        // element count times element width.
        final ByteBuffer paramBuffer = ByteBuffer.allocateDirect(param.length * Float.BYTES);
        paramBuffer.order(ByteOrder.nativeOrder());
        final FloatBuffer paramFloatBuffer = paramBuffer.asFloatBuffer();
        paramFloatBuffer.put(param);
        ((Buffer) paramFloatBuffer).position(0);

        return paramFloatBuffer;
    }

    public static FloatBuffer toFloatBuffer(float[][] param) {
        if (Objects.isNull(param)) {
            return null;
        }
        // Size is rows × the length of row 0, so every row must have row 0's length; rows are
        // written back to back in row order.
        final ByteBuffer paramBuffer = ByteBuffer
                .allocateDirect(param.length * param[0].length * Float.BYTES);
        paramBuffer.order(ByteOrder.nativeOrder());
        final FloatBuffer paramFloatBuffer = paramBuffer.asFloatBuffer();
        for (int i = 0; i < param.length; ++i) {
            paramFloatBuffer.put(param[i]);
        }
        ((Buffer) paramFloatBuffer).position(0);

        return paramFloatBuffer;
    }

    public static IntBuffer toIntBuffer(int[] param) {
        if (Objects.isNull(param)) {
            return null;
        }
        final ByteBuffer paramBuffer = ByteBuffer.allocateDirect(param.length * Integer.BYTES);
        paramBuffer.order(ByteOrder.nativeOrder());
        final IntBuffer paramIntBuffer = paramBuffer.asIntBuffer();
        paramIntBuffer.put(param);
        ((Buffer) paramIntBuffer).position(0);

        return paramIntBuffer;
    }
}
