package app.render.drawer;

import app.collision.Collidable;
import app.collision.CollisionResult;
import app.collision.Provider;
import app.collision.RectInfo;
import app.display.launcher.TaskScheduler;
import app.log.BufferUtil;
import app.log.ClickController;
import app.log.PoseMatrix;
import app.log.ShaderUtil;
import app.log.VectorUtil;
import app.log.VrLogger;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.huawei.vrbase.NativeLib;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import kotlin.Unit;

/**
 * A TextureDrawer draw a texture with the target rect info
 * Take care to use with rect info to constructor.
 *
 * The gl resources are created by {@link #initGl()} on the gl thread;
 * each time the rect want to change, use {@link #updateRect(RectInfo)}
 * to draw, use {@link #draw(float[][])}
 * You need to call {@link #release()} method follow with your glThread lifecycle to make sure no memory leak.
 */
public class TextureDrawer extends GlDrawer implements Collidable {

    public static final String VERTEX_SHADER = "#version 300 es" + System.lineSeparator() +
            "precision mediump float;" + System.lineSeparator() +
            "uniform mat4 uMvpMatrix;" + System.lineSeparator() +
            "layout(location = 0) in vec3 aPosition;" + System.lineSeparator() +
            "layout(location = 1) in vec2 aTextureCoord;" + System.lineSeparator() +
            "out vec2 vTextureCoord;" + System.lineSeparator() +
            "void main() {" + System.lineSeparator() +
            "    vTextureCoord = aTextureCoord;" + System.lineSeparator() +
            "    gl_Position = uMvpMatrix * vec4(aPosition,1.0);" + System.lineSeparator() +
            "}";

    public static final String VERTEX_SHADER_MULTIVIEW = "#version 300 es" + System.lineSeparator() +
            "#extension GL_OVR_multiview : enable" + System.lineSeparator() +
            "layout(num_views = 2) in;" + System.lineSeparator() +
            "precision mediump float;" + System.lineSeparator() +
            "uniform mat4 uMvpMatrix[2];" + System.lineSeparator() +
            "layout(location = 0) in vec3 aPosition;" + System.lineSeparator() +
            "layout(location = 1) in vec2 aTextureCoord;" + System.lineSeparator() +
            "out vec2 vTextureCoord;" + System.lineSeparator() +
            "void main() {" + System.lineSeparator() +
            "    vTextureCoord = aTextureCoord;" + System.lineSeparator() +
            "    vec4 position = uMvpMatrix[gl_ViewID_OVR] * vec4(aPosition,1.0);" + System.lineSeparator() +
            "    gl_Position = position;" + System.lineSeparator() +
            "}";


    public static final String FRAGMENT_SHADER = "#version 300 es" + System.lineSeparator() +
            "precision mediump float;" + System.lineSeparator() +
            "uniform sampler2D sTexture;" + System.lineSeparator() +
            "uniform vec4 uShowColor;" + System.lineSeparator() +
            "in vec2 vTextureCoord;" + System.lineSeparator() +
            "layout(location = 0) out vec4 fragColor;" + System.lineSeparator() +
            "void main() {" + System.lineSeparator() +
            "    vec4 textureColor = texture(sTexture, vTextureCoord);" + System.lineSeparator() +
            "    fragColor = textureColor * uShowColor;" + System.lineSeparator() +
            "}";

    /**
     * Each vertex is five floats, xyz then uv. Positions start at zero and are filled from the
     * rect by fillVertices; only the uv columns here are fixed.
     */
    public static final float[] QUAD_VERTICES = new float[]{
            // pos xyz, uv
            0.f, 0.f, 0.f, 0.f, 0.f,
            0.f, 0.f, 0.f, 1.f, 0.f,
            0.f, 0.f, 0.f, 0.f, 1.f,
            0.f, 0.f, 0.f, 1.f, 1.f,
    };
    /**
     * Two triangles share vertices 1 and 2, so the quad draws as left-up, right-up, left-down then
     * right-up, left-down, right-down.
     */
    public static final int[] QUAD_INDICES = new int[]{
            0, 1, 2, 1, 2, 3
    };
    public static final Color WHITE = Color.valueOf(1.f, 1.f, 1.f);

    public ClickController clickController;
    public boolean glInited;
    public Bitmap bitmap;
    public boolean textureDirty;
    public boolean useMipmap;
    /**
     * A per-instance copy, because fillVertices writes positions into this array and the shared
     * constant must stay untouched.
     */
    public float[] vertices = Arrays.copyOf(QUAD_VERTICES, QUAD_VERTICES.length);
    public int[] indices = Arrays.copyOf(QUAD_INDICES, QUAD_INDICES.length);
    public int programId;
    public PoseMatrix rectHolder;
    public int mvpMatrixLocation;
    public int textureLocation;
    public BiConsumer<CollisionResult, Provider> collideCallback;
    public Consumer<Boolean> focusListener;
    public Consumer<Integer> eventHandler;
    public int showColorLocation;
    public Color showColor = WHITE;
    public int srcBlend = GLES30.GL_SRC_ALPHA;
    public int dstBlend = GLES30.GL_ONE_MINUS_SRC_ALPHA;
    public int[] textureIds = new int[1];
    public int[] vboIds = new int[1];
    public int[] eboIds = new int[1];
    public boolean customMatrix = false;

    /**
     * Creates a new {@link TextureDrawer}.
     *
     * @param tag    set the tag.
     * @param rect   how big size should the texture to drawn
     * @param bitmap the bitmap to draw
     */
    public TextureDrawer(String tag, @NonNull RectInfo rect, final Bitmap bitmap) {
        this.tag = Optional.ofNullable(tag).orElseGet(() -> {
            VrLogger.error("TextureDrawer", () -> "param tag error! use default tag.");
            return "TextureDrawer";
        });
        this.rectHolder = new PoseMatrix(rect);
        this.bitmap = bitmap;
        //init vertices
        fillVertices(rectHolder.getTransform());
    }

    /**
     * once the rect info changed, you must call this to upload
     * new vertices position into vbo
     */
    public void uploadVertices() {
        //need gl init
        if (!glInited) {
            // Before initGl the vbo id is still zero; genBuffers later uploads the current
            // vertices anyway, so skipping here loses nothing.
            VrLogger.warn(this.tag, "update vbo but not do gl init, stop to update.");
            return;
        }
        // update vbo
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vboIds[0]);
        // Size in bytes is four per float, so the 20 floats of the quad make 80 bytes.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertices.length * 4,
                BufferUtil.toFloatBuffer(vertices), GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
    }

    /**
     * update the rect info, this operation will also update the vertices
     * And upload the vertices at the same time
     */
    public void updateRect(RectInfo r) {
        // A null rect is ignored and leaves the vertices, the holder and the vbo unchanged.
        Optional.ofNullable(r).ifPresent(rect -> {
            fillVertices(rect);
            rectHolder.setTransform(rect);
            // vbo must update when the vertices update
            TaskScheduler.launchOnDispatcher(t -> {
                uploadVertices();
                return Unit.INSTANCE;
            });
        });
    }

    /**
     * Writes each corner at offset 0, 5, 10 and 15, the start of each vertex, so only the xyz
     * slots change and the uv values stay as they are.
     */
    public final void fillVertices(RectInfo rect) {
        int stride = 5;
        VectorUtil.writeToArray(rect.getLeftUp(), vertices, 0);
        VectorUtil.writeToArray(rect.getRightUp(), vertices, stride);
        VectorUtil.writeToArray(rect.getLeftDown(), vertices, 2 * stride);
        VectorUtil.writeToArray(rect.getRightDown(), vertices, 3 * stride);
    }

    /**
     * use mip_map
     *
     * @param enable true than use it
     */
    public void setMipmap(boolean enable) {
        useMipmap = enable;
        // Filtering and mipmaps are only set during upload, so the texture is marked dirty and
        // re-uploaded on the next draw.
        textureDirty = true;
    }

    /**
     * release the texture id and other assets after lifecycle
     * This method may be called into glThread
     */
    @Override
    public void release() {
        // Deletion runs only after initGl; before it the id arrays hold zeros and there is nothing
        // to free. Afterwards glInited is false, so the next initGl creates them again.
        Optional.of(glInited)
                .filter(t -> t)
                .ifPresent(t -> {
                    GLES30.glDeleteTextures(1, textureIds, 0);
                    GLES30.glDeleteBuffers(1, vboIds, 0);
                    GLES30.glDeleteBuffers(1, eboIds, 0);
                    GLES30.glDeleteProgram(programId);
                    glInited = false;
                });
    }

    /**
     * update the model matrix, which will NOT perform upon vertices
     *
     * @param matrix new world matrix to control this drawer
     */
    @Override
    public void onMatrixChanged(float[] changeMatrix) {
        rectHolder.applyMatrix(changeMatrix);
    }

    /**
     * may be called from the glThread
     */
    @Override
    public void initGl() {
        VrLogger.info(tag, tag + " glInit with flag " + this.glInited);
        if (!glInited) {
            initGlResources();
        }
    }

    /**
     * create gpu resource id, and upload datas
     */
    public final void genTexture() {
        // Unit 0 matches the sampler value set in applyMatrices.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glGenTextures(1, textureIds, 0);
        uploadTexture();
    }

    /**
     * set up state before the draw operation, need paired with {@link #unbindState()}
     */
    public final void bindState() {
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(srcBlend, dstBlend);
        GLES30.glUseProgram(programId);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0]);
    }

    /**
     * use after the {@link #bindState()}
     */
    public final void unbindState() {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    /**
     * create the buffer need to draw, only run once for the same texture
     */
    public final void genBuffers() {
        GLES30.glGenBuffers(1, vboIds, 0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vboIds[0]);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertices.length * 4,
                BufferUtil.toFloatBuffer(vertices), GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        GLES30.glGenBuffers(1, eboIds, 0);
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, eboIds[0]);
        // Indices are uploaded as 32-bit ints, which matches GL_UNSIGNED_INT in draw.
        GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indices.length * 4,
                BufferUtil.toIntBuffer(indices), GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    public final void createProgram() {
        // The program is chosen once at init; applyMatrices checks the same flag on each draw and
        // must agree with it, since the multiview shader expects a uniform array of two matrices.
        if (NativeLib.supportMultiview()) {
            this.programId = ShaderUtil.createProgram(VERTEX_SHADER_MULTIVIEW, FRAGMENT_SHADER);
        } else {
            this.programId = ShaderUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        this.mvpMatrixLocation = GLES30.glGetUniformLocation(programId, "uMvpMatrix");
        this.textureLocation = GLES30.glGetUniformLocation(programId, "sTexture");
        this.showColorLocation = GLES30.glGetUniformLocation(programId, "uShowColor");
    }

    /**
     * need to call after bind the texture.
     * used for first time load texture or reLoad the changed bitmap
     */
    public final void uploadTexture() {
        // A null bitmap leaves the texture empty and textureDirty unchanged, so a dirty flag keeps
        // asking for a reload on each draw.
        Optional.ofNullable(bitmap).ifPresent(t -> {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0]);
            if (useMipmap) {
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            } else {
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            }
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, t, 0);
            if (useMipmap) {
                // Mipmaps are built after the image upload because they are derived from level 0.
                GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
            }
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            textureDirty = false;
        });
    }

    /**
     * Order matters: the texture, then the program and uniform locations, then the buffers. The
     * flag is set last so draw does not use half-made resources.
     */
    public final void initGlResources() {
        genTexture();
        createProgram();
        genBuffers();
        glInited = true;
    }

    public final void uploadColor() {
        GLES30.glUniform4f(this.showColorLocation, showColor.red(), showColor.green(), showColor.blue(), showColor.alpha());
    }

    public final void draw() {
        // vbo bind
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vboIds[0]);
        // The element buffer binding is not cleared here; only the array buffer is unbound at the
        // end.
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, eboIds[0]);
        //vbo layout, //set up vbo input
        int stride = 5;
        int floatByte = 4;
        GLES30.glEnableVertexAttribArray(0);
        // Attribute 0 is the position, three floats at byte 0; attribute 1 is the uv, two floats
        // at byte 12; each vertex spans 20 bytes.
        GLES30.glVertexAttribPointer(0, 3, GLES30.GL_FLOAT, false,
                stride * floatByte, 0 * floatByte);
        GLES30.glEnableVertexAttribArray(1);
        GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false,
                stride * floatByte, 3 * floatByte);
        //draw vbo
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, indices.length, GLES30.GL_UNSIGNED_INT, 0);

        GLES30.glDisableVertexAttribArray(0);
        GLES30.glDisableVertexAttribArray(1);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
    }

    public final void reloadTexture() {
        uploadTexture();
    }

    /**
     * update bitmap to the tex, used pair with {@link #reloadTexture()}
     *
     * @param newBitmap new bitmap will be uploaded
     */
    public void setBitmap(Bitmap newBitmap) {
        // A null or equal bitmap is ignored, so the texture is not re-uploaded for the same
        // bitmap.
        Optional.ofNullable(newBitmap)
                .filter(v -> !v.equals(bitmap))
                .ifPresent(t -> {
                    bitmap = t;
                    textureDirty = true;
                });
    }

    /**
     * public to the outer
     *
     * @param cb -- the callback dealed the collision state
     */
    public void setCollideCallback(BiConsumer<CollisionResult, Provider> cb) {
        collideCallback = cb;
    }

    /**
     * set the callback told of each focus change
     *
     * @param cb callback
     */
    public void setFocusListener(Consumer<Boolean> cb) {
        focusListener = cb;
    }

    /**
     * set the handler of the handle events that reach this texture
     *
     * @param cb callback
     */
    public void setEventHandler(Consumer<Integer> cb) {
        eventHandler = cb;
    }

    /**
     * set the click controller to this texture
     *
     * @param l click controller
     */
    public void setClickController(ClickController l) {
        this.clickController = l;
    }

    /**
     * draw texture with mvp matrix array
     *
     * @param mvpMatrix param matrices,
     *                  length should be 1 when not enabled multiview
     *                  length should be 2 when enabled multiview
     */
    public final void drawMatrices(float[][] mvpMatrix) {
        // Binding comes first because the uniforms set next apply to the program in use.
        bindState();
        applyMatrices(mvpMatrix);
        uploadColor();
        draw();
        unbindState();
    }

    public void setCustomMatrix(boolean customMatrix) {
        this.customMatrix = customMatrix;
    }

    public final void applyMatrices(float[][] mvpMatrix) {
        // Both arrays are always allocated, whichever branch runs.
        float[][] multipleMatrix = new float[2][16];
        float[] tvMatrix = new float[16];
        // With a custom matrix the world matrix is skipped and only mvp times local is used.
        // Otherwise the product is mvp times world times local for each eye.
        if (customMatrix) {
            // multiplyMM writes into arrays apart from the local matrix, which it only reads.
            if (NativeLib.supportMultiview()) {
                Matrix.multiplyMM(multipleMatrix[0], 0, mvpMatrix[0], 0, getLocalMatrix(), 0);
                Matrix.multiplyMM(multipleMatrix[1], 0, mvpMatrix[1], 0, getLocalMatrix(), 0);
                GLES30.glUniformMatrix4fv(mvpMatrixLocation, 2, false, BufferUtil.toFloatBuffer(multipleMatrix));
            } else {
                Matrix.multiplyMM(tvMatrix, 0, mvpMatrix[0], 0, getLocalMatrix(), 0);
                GLES30.glUniformMatrix4fv(mvpMatrixLocation, 1, false, BufferUtil.toFloatBuffer(tvMatrix));
            }
        } else if (NativeLib.supportMultiview()) {
            // world × local is the same for both eyes, so it is made once in tvMatrix.
            Matrix.multiplyMM(tvMatrix, 0, getWorldMatrix(), 0, getLocalMatrix(), 0);
            Matrix.multiplyMM(multipleMatrix[0], 0, mvpMatrix[0], 0, tvMatrix, 0);
            Matrix.multiplyMM(multipleMatrix[1], 0, mvpMatrix[1], 0, tvMatrix, 0);
            GLES30.glUniformMatrix4fv(mvpMatrixLocation, 2, false, BufferUtil.toFloatBuffer(multipleMatrix));
        } else {
            Matrix.multiplyMM(tvMatrix, 0, getWorldMatrix(), 0, getLocalMatrix(), 0);
            Matrix.multiplyMM(tvMatrix, 0, mvpMatrix[0], 0, tvMatrix.clone(), 0);
            GLES30.glUniformMatrix4fv(mvpMatrixLocation, 1, false, BufferUtil.toFloatBuffer(tvMatrix));
        }
        GLES30.glUniform1i(textureLocation, 0);
    }

    /**
     * set the uniform color for texture
     *
     * @param color color value
     */
    public void setShowColor(Color color) {
        Optional.ofNullable(color).ifPresent(t -> {
            showColor = color;
        });
    }

    /**
     * set the blend func for this texture
     *
     * @param srcFunc src color blend function
     * @param dstFunc dst color blend function
     */
    public void setBlendFunc(int srcFunc, int dstFunc) {
        this.srcBlend = srcFunc;
        this.dstBlend = dstFunc;
    }

    @Override
    public void draw(float[][] mvpMatrix) {
        //need gl init
        if (!glInited) {
            // The first draw only schedules the GL setup and returns, so nothing shows until a
            // later frame.
            TaskScheduler.launchOnDispatcher(t -> {
                initGl();
                return Unit.INSTANCE;
            });
            return;
        }
        // A dirty texture is re-uploaded even when hidden, so it is current when it becomes
        // visible again.
        if (textureDirty) {
            reloadTexture();
        }
        //invisible will not drawn
        if (!isVisibleInTree()) {
            return;
        }
        // A null matrix array skips drawing. Its length must be 2 with multiview and at least 1
        // without.
        Optional.ofNullable(mvpMatrix).ifPresent(this::drawMatrices);
    }

    /**
     * set whether the handle's focus is on this texture
     *
     * @param c focused
     */
    @Override
    public void setFocused(boolean c) {
        super.setFocused(c);
        // The click controller's enabled state and the focus listener both follow the focus.
        Optional.ofNullable(clickController).ifPresent(t -> t.setEnabled(c));
        Optional.ofNullable(focusListener).ifPresent(cb -> cb.accept(c));
    }

    @Override
    public void onHandlerEvent(int eventType) {
        Optional.ofNullable(eventHandler).ifPresent(cb -> cb.accept(eventType));
        // The same event type goes to both the event handler and the click controller's key event.
        Optional.ofNullable(clickController).ifPresent(t -> t.onKeyEvent(eventType));
    }

    /**
     * implement the collidable interface
     *
     * @return rectInfo
     */
    @Override
    public RectInfo get() {
        return rectHolder.getTransform();
    }

    /**
     * implement the collidable interface
     *
     * @param res      collision res
     * @param provider data provider
     */
    @Override
    public void onCollide(CollisionResult res, Provider provider) {
        Optional.ofNullable(collideCallback).ifPresent(cb -> cb.accept(res, provider));
    }

}
