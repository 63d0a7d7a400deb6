package com.huawei.vrvirtualscreen.handle.helper;

import android.content.Context;
import android.text.TextUtils;

import app.log.VrLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ModelLoader {
    private static final String TAG = "ModelLoader";
    private static final String VERTEX_POSITION_PREFIX = "v";
    private static final String VERTEX_TEXTURE_PREFIX = "vt";
    private static final String VERTEX_NORMAL_PREFIX = "vn";
    private static final String FACE_PREFIX = "f";
    private static final String SPLIT_FLAG = " ";
    private static final String FACE_SPLIT_FLAG = "/";
    private static final int DEFAULT_VERTEX_NUM = 1024;
    private static final int VERTEX_DATA_DIMENSION = 8;

    private ModelLoader() {
    }

    /**
     * Load obj models from assets
     *
     * @param context program context
     * @param filename name of obj models
     * @return models' vertex data
     */
    public static float[] loadObj(Context context, String filename) {
        if (context == null || TextUtils.isEmpty(filename)) {
            VrLogger.error(TAG, "load model faild because of wrong parameters.");
            return new float[0];
        }

        float[] result;
        List<Float[]> vertexTexture = new ArrayList<>(DEFAULT_VERTEX_NUM);
        List<Float[]> vertexNormal = new ArrayList<>(DEFAULT_VERTEX_NUM);
        List<Float[]> vertexPosition = new ArrayList<>(DEFAULT_VERTEX_NUM);
        List<Integer[]> face = new ArrayList<>(DEFAULT_VERTEX_NUM);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(filename), "utf-8"))) {
            reader.lines().forEach(line -> {
                // Split on single spaces only, so a line with doubled spaces yields empty tokens
                // and fails to parse.
                String[] values = line.split(SPLIT_FLAG);
                // The "vt" and "vn" checks must come before "v", since both lines also start with
                // "v".
                if (line.startsWith(VERTEX_TEXTURE_PREFIX)) {
                    vertexTexture.add(new Float[]{Float.parseFloat(values[1]),
                        -Float.parseFloat(values[2])});
                } else if (line.startsWith(VERTEX_NORMAL_PREFIX)) {
                    vertexNormal.add(new Float[]{Float.parseFloat(values[1]),
                        Float.parseFloat(values[2]), Float.parseFloat(values[3])});
                } else if (line.startsWith(VERTEX_POSITION_PREFIX)) {
                    vertexPosition.add(new Float[]{Float.parseFloat(values[1]),
                        Float.parseFloat(values[2]), Float.parseFloat(values[3])});
                } else if (line.startsWith(FACE_PREFIX)) {
                    for (int i = 1; i < values.length; i++) {
                        String[] splitValues = TextUtils.split(values[i], FACE_SPLIT_FLAG);
                        face.add(new Integer[]{Integer.parseInt(splitValues[0]) - 1,
                            Integer.parseInt(splitValues[1]) - 1,
                            Integer.parseInt(splitValues[2]) - 1});
                    }
                } else {
                    VrLogger.debug(TAG, () -> "skip none-data line");
                }
            });

            int position = 0;
            // Each face vertex yields 3 position + 2 texture + 3 normal = 8 floats, e.g. 36 face
            // vertices give 288 floats.
            result = new float[face.size() * VERTEX_DATA_DIMENSION];
            for (Integer[] integers : face) {
                Float[] floats1 = vertexPosition.get(integers[0]);
                for (Float aFloat : floats1) {
                    result[position++] = aFloat;
                }
                Float[] floats2 = vertexTexture.get(integers[1]);
                for (Float aFloat : floats2) {
                    result[position++] = aFloat;
                }
                Float[] floats3 = vertexNormal.get(integers[2]);
                for (Float aFloat : floats3) {
                    result[position++] = aFloat;
                }
            }
        } catch (IOException | NumberFormatException | IndexOutOfBoundsException e) {
            VrLogger.error(TAG, () -> "load data error " + e.getMessage());
            result = new float[0];
        }
        return result;
    }
}
