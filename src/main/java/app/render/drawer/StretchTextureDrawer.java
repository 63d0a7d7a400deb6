/*
 * Draws a bitmap on a quad split into a 4x4 grid of vertices, three by three cells. QuadParams
 * carries the shape plus eight floats: x0 and x1 feed the offsets along the top edge, x2 and x3
 * feed the offsets down the left edge, and the y values set the texture coordinates of the inner
 * lines. The constructor and setParams rebuild the vertex array from these values, and setParams
 * also passes the shape to rectHolder and queues an upload.
 */
package app.render.drawer;

import app.collision.RectInfo;
import app.display.launcher.TaskScheduler;
import app.log.VectorUtil;
import app.log.VectorUtil.Vec3;
import app.log.VrLogger;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Optional;

import kotlin.Unit;

public class StretchTextureDrawer extends TextureDrawer {
    /**
     * Nine cells, two triangles each: a cell whose top-left vertex is i uses (i, i+1, i+4) and
     * (i+1, i+4, i+5), so i = 1 gives 1,2,5 and 2,5,6; that makes 54 indices in all.
     */
    public static final int[] quadIndices = new int[]{
            0, 1, 4, 1, 4, 5, 1, 2, 5, 2, 5, 6,
            2, 3, 6, 3, 6, 7, 4, 5, 8, 5, 8, 9,
            5, 6, 9, 6, 9, 10, 6, 7, 10, 7, 10, 11,
            8, 9, 12, 9, 12, 13, 9, 10, 13, 10, 13, 14,
            10, 11, 14, 11, 14, 15};

    public static final class QuadParams {
        public RectInfo shape;
        public float x0, y0, x1, y1,
                x2, y2, x3, y3;

        /**
         * Both arrays must have at least four entries; entry k goes to xk and yk.
         */
        public QuadParams(@NonNull RectInfo shape, @NonNull float[] xArr, @NonNull float[] yArr) {
            this.shape = shape;
            this.x0 = xArr[0];
            this.y0 = yArr[0];
            this.x1 = xArr[1];
            this.y1 = yArr[1];
            this.x2 = xArr[2];
            this.y2 = yArr[2];
            this.x3 = xArr[3];
            this.y3 = yArr[3];
        }

        public static RectInfo getShape(QuadParams params) {
            return params.shape;
        }

        public static float getX0(QuadParams params) {
            return params.x0;
        }

        public static float getX1(QuadParams params) {
            return params.x1;
        }

        public static float getX2(QuadParams params) {
            return params.x2;
        }

        public static float getX3(QuadParams params) {
            return params.x3;
        }

        public static float getY0(QuadParams params) {
            return params.y0;
        }

        public static float getY1(QuadParams params) {
            return params.y1;
        }

        public static float getY2(QuadParams params) {
            return params.y2;
        }

        public static float getY3(QuadParams params) {
            return params.y3;
        }
    }

    public StretchTextureDrawer(String tag, QuadParams params, Bitmap bitmap) {
        super(tag == null ? "StretchTextureDrawer" : tag, QuadParams.getShape(params), bitmap);
        initBuffers();
        updateVertexData(params);
    }

    public final void initBuffers() {
        vertices = new float[80]; // 4x4 grid, 5 floats per vertex (position + texcoord)
        // The table is copied so changes made through indices cannot alter the shared static
        // table.
        indices = Arrays.copyOf(quadIndices, quadIndices.length);
    }

    public final void fillVertices(QuadParams params,
                              Vec3[] frontEdge, Vec3[] leftEdge,
                              float[] widthScale, float[] heightScale) {
        for (int h = 0; h < 4; ++h) {
            for (int w = 0; w < 4; ++w) {
                // Vertices are stored row by row with five floats each; h = 1, w = 2 starts at (4
                // + 2) × 5 = 30.
                int idx = (h * 4 + w) * 5;
                // Each position is the left-up corner plus the h-th left-edge offset plus the w-th
                // front-edge offset, so both edge arrays need four entries.
                Vec3 modelPos = VectorUtil.add(
                        VectorUtil.add(QuadParams.getShape(params).getLeftUp(),
                                leftEdge[h]),
                        frontEdge[w]);
                VectorUtil.writeToArray(modelPos, vertices, idx);
                // The two texture coordinates come from the column's width scale and the row's
                // height scale.
                vertices[idx + 3] = widthScale[w];
                vertices[idx + 4] = heightScale[h];
            }
        }
    }

    public void setParams(QuadParams params) {
        Optional.ofNullable(params).ifPresent((p) -> {
            updateVertexData(p);
            rectHolder.setTransform(QuadParams.getShape(p));
            // The vertex array is rebuilt before the upload is queued, and the lambda returns
            // Unit.INSTANCE as the Kotlin function type requires.
            TaskScheduler.launchOnDispatcher((coroutineScope) -> {
                uploadVertices();
                return Unit.INSTANCE;
            });
        });
    }

    public final void updateVertexData(QuadParams params) {
        Vec3[] frontEdge = VectorUtil.buildFrame(QuadParams.getShape(params).getLeftUp(), QuadParams.getShape(params).getRightUp(),
                QuadParams.getX0(params), QuadParams.getX1(params)).orElse(null);
        Vec3[] leftEdge = VectorUtil.buildFrame(QuadParams.getShape(params).getLeftUp(), QuadParams.getShape(params).getLeftDown(),
                QuadParams.getX2(params), QuadParams.getX3(params)).orElse(null);
        // If either frame cannot be built, the vertex array keeps its previous contents (all zeros
        // right after construction) and a warning is logged.
        if (frontEdge == null || leftEdge == null) {
            VrLogger.warn(tag, () -> "updateVertexData stop, input wrong.");
            return;
        }
        // y1 and y3 are counted back from the far edge, so y0 = 0.25 with y1 = 0.25 gives {0,
        // 0.25, 0.75, 1}.
        float[] widthScale = new float[]{0f, QuadParams.getY0(params),
                1f - QuadParams.getY1(params), 1f};
        float[] heightScale = new float[]{0f, QuadParams.getY2(params),
                1f - QuadParams.getY3(params), 1f};
        fillVertices(params, frontEdge, leftEdge, widthScale, heightScale);
    }
}
