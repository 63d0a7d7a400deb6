/*
 * Reads a Wavefront OBJ text asset and flattens its faces into one interleaved float array for
 * drawing. Vertex, texture and normal lines are collected into lists first, then face corners are
 * resolved against them in file order. Each corner becomes 8 floats: position x,y,z, texture u,v
 * and normal x,y,z. Bad parameters, an unreadable asset, a malformed number or an out-of-range
 * index all give an empty array.
 */
package app.model.loader;

import app.log.VrLogger;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjModelLoader {
    private static final String TAG = "ModelLoader";

    public static float[] loadModel(Context context, String objFile) {
        if ((context == null) || TextUtils.isEmpty(objFile)) {
            VrLogger.error(TAG, "load model faild because of wrong parameters.");
            return new float[0];
        }

        // 存储在obj文件中的顶点坐标数据
        List<Float[]> v = new ArrayList<Float[]>(1024);
        // 存储在obj文件中的材质坐标数据
        List<Float[]> vt = new ArrayList<Float[]>(1024);
        // 存储在obj文件中的法向量
        List<Float[]> vn = new ArrayList<Float[]>(1024);
        // 存储一条面对应的 顶点坐标索引，材质坐标索引以及法向量索引
        List<Integer[]> face = new ArrayList<Integer[]>(1024);

        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(context.getAssets().open(objFile), "utf-8"))) {
            br.lines().forEach(line -> {
                String[] array = line.split(" ");
                // vt and vn must be tested before v, since those lines also start with "v".
                if (line.startsWith("vt")) {
                    // Keeps u as read and stores v negated; a third texture component, if present,
                    // is ignored.
                    vt.add(new Float[]{Float.parseFloat(array[1]), -Float.parseFloat(array[2])});
                } else if (line.startsWith("vn")) {
                    vn.add(new Float[]{
                        Float.parseFloat(array[1]), Float.parseFloat(array[2]),
                        Float.parseFloat(array[3])
                    });
                } else if (line.startsWith("v")) {
                    v.add(new Float[]{
                        Float.parseFloat(array[1]), Float.parseFloat(array[2]),
                        Float.parseFloat(array[3])
                    });
                } else if (line.startsWith("f")) {
                    // every part after the "f" token contains: v/vt/vn
                    for (int i = 1; i < array.length; i++) {
                        // Every corner needs all three indices. "1//3" splits with an empty middle
                        // part whose parse throws NumberFormatException, and "1/2" throws
                        // IndexOutOfBoundsException, and both end in the empty result. A quad line
                        // adds four corners, since nothing here triangulates.
                        String[] values = TextUtils.split(array[i], "/");
                        // obj文件从1开始， 目前数组从0开始，索引保存时减一
                        face.add(new Integer[]{
                            Integer.parseInt(values[0]) - 1, Integer.parseInt(values[1]) - 1,
                            Integer.parseInt(values[2]) - 1
                        });
                    }
                } else {
                    VrLogger.debug(TAG, () -> "skip none-data line");
                }
            });

            // 按照顶点坐标：材质坐标：法向量的格式每一个面存放
            float[] modelData = new float[face.size() * 8];
            // Example: "f 1/1/1 2/2/2 3/3/3" adds three corners, so the array holds 24 floats and
            // index ends at 24.
            int index = 0;
            // 遍历每一个面，取出顶点坐标、材质坐标、法向量放入数组
            Iterator<Integer[]> iFace = face.iterator();
            while (iFace.hasNext()) {
                Integer[] indice = iFace.next();
                // Indices were already made zero-based, so an OBJ index of 1 reads list element 0.
                // An index past the end of a list lands in the catch below.
                Float[] vertex = v.get(indice[0]);
                Float[] texcord = vt.get(indice[1]);
                Float[] normal = vn.get(indice[2]);

                for (Float item : vertex) {
                    modelData[index++] = item;
                }
                for (Float item : texcord) {
                    modelData[index++] = item;
                }
                for (Float item : normal) {
                    modelData[index++] = item;
                }
            }
            return modelData;
        } catch (IOException | NumberFormatException | IndexOutOfBoundsException exception) {
            VrLogger.error(TAG, () -> "load data error " + exception.getMessage());
            return new float[0];
        }
    }
}
