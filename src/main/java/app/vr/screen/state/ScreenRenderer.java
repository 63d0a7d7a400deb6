/*
 * Shows a captured display as a textured quad in a VR scene and turns pointer hits and slide
 * gestures on that quad into touches injected into the display. The constructor builds the
 * capture, scale helper and a default collision rectangle, then refreshDisplay reads the display's
 * real size through updateScreenInfo. That call sizes the quad, fills vertexData with positions
 * and texture coordinates, and sends a ScaleState copy to the panel. GL objects are created lazily
 * in initGl, which also starts the capture into the external texture; draw then combines the eye
 * matrices and draws six vertices. onCollide stores the latest hit in intersection, which
 * handleTouchEvent and onSlideStart map to display pixels, and slideState keeps down, move and up
 * in order.
 */
package app.vr.screen.state;

import app.core.ServiceLocator;
import app.collision.Provider;
import app.collision.CollisionManager;
import app.collision.CollisionResult;
import app.collision.Collidable;
import app.collision.RectInfo;
import app.display2.CaptureDisplay;
import app.core.input.slide.TouchSlideListener;
import app.render.drawer.GlDrawer;
import app.vr.screen.ScreenManager;
import app.panel.state.Screen;
import app.display3.FeatureManager;
import app.log.VrLogger;
import app.log.BufferUtil;
import app.log.ShaderUtil;
import app.log.PoseMatrix;
import app.log.VectorUtil;
import app.scale.ScaleTable;
import app.inject.InjectListener;
import app.display.launcher.TaskScheduler;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.view.Display;
import android.view.MotionEvent;

import com.huawei.vrbase.NativeLib;
import com.huawei.vrbase.data.Matrix4;

import java.util.Arrays;
import java.util.Optional;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class ScreenRenderer extends GlDrawer implements Collidable, TouchSlideListener
{
    /**
     * Single-view program: multiplies the position at location 0 by one uMVPMatrix and passes the
     * texture coordinate at location 1 through; both locations match the attribute pointers set in
     * draw.
     */
    public static final String VERTEX_SHADER =
            "#version 300 es" + System.lineSeparator() +
                    "precision mediump float;" + System.lineSeparator() +
                    "uniform mat4 uMVPMatrix;" + System.lineSeparator() +
                    "layout(location = 0) in vec3 aPosition;" + System.lineSeparator() +
                    "layout(location = 1) in vec2 inputTextureCoordinate;" + System.lineSeparator() +
                    "out vec2 textureCoordinate;" + System.lineSeparator() +
                    "void main() {" + System.lineSeparator() +
                    "    gl_Position = uMVPMatrix * vec4(aPosition,1);" + System.lineSeparator() +
                    "    textureCoordinate = inputTextureCoordinate;" + System.lineSeparator() +
                    "}";

    /**
     * Used instead of VERTEX_SHADER when NativeLib.supportMultiview is true: it holds two matrices
     * and picks one by gl_ViewID_OVR, so a single draw call covers both views.
     */
    public static final String MULTIVIEW_VERTEX_SHADER =
            "#version 300 es" + System.lineSeparator() +
                    "#extension GL_OVR_multiview : enable" + System.lineSeparator() +
                    "layout(num_views = 2) in;" + System.lineSeparator() +
                    "precision mediump float;" + System.lineSeparator() +
                    "uniform mat4 uMVPMatrix[2];" + System.lineSeparator() +
                    "layout(location = 0) in vec3 aPosition;" + System.lineSeparator() +
                    "layout(location = 1) in vec2 inputTextureCoordinate;" + System.lineSeparator() +
                    "out vec2 textureCoordinate;" + System.lineSeparator() +
                    "void main() {" + System.lineSeparator() +
                    "    vec4 position = uMVPMatrix[gl_ViewID_OVR] * vec4(aPosition,1);" + System.lineSeparator() +
                    "    gl_Position = position;" + System.lineSeparator() +
                    "    textureCoordinate = inputTextureCoordinate;" + System.lineSeparator() +
                    "}";

    /**
     * Samples an external OES texture, the kind createTexture makes and captureDisplay renders
     * frames into.
     */
    public static final String FRAGMENT_SHADER =
            "#version 300 es" + System.lineSeparator() +
                    "#extension GL_OES_EGL_image_external : require" + System.lineSeparator() +
                    "precision mediump float;" + System.lineSeparator() +
                    "uniform samplerExternalOES s_texture;" + System.lineSeparator() +
                    "in vec2 textureCoordinate;" + System.lineSeparator() +
                    "layout(location = 0) out vec4 fragColor;" + System.lineSeparator() +
                    "void main() {" + System.lineSeparator() +
                    "    fragColor = texture(s_texture,textureCoordinate);" + System.lineSeparator() +
                    "}";

    /**
     * Two triangles of five floats per vertex, xyz then uv, in the order left-up, right-down,
     * left-down, left-up, right-up, right-down. updateQuadVertices overwrites every position and
     * uv, so these values are only a template.
     */
    public static final float[] QUAD_VERTICES = new float[]
            {
                    0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f,
                    1.0f, 1.0f,
                    0.0f, 0.0f, 0.0f,
                    0.0f, 1.0f,
                    0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f,
                    1.0f, 0.0f,
                    0.0f, 0.0f, 0.0f,
                    1.0f, 1.0f
            };

    // Touch state of the injected pointer
    private static final int STATE_PRESSED = 0;

    private static final int STATE_MOVING = 1;

    /**
     * Idle is the only state touchDown leaves; touchMove and touchUp do nothing while idle.
     */
    private static final int STATE_IDLE = 2;

    // Event types handled by handleTouchEvent
    private static final int EVENT_PRESS = 9;

    private static final int EVENT_MOVE = 10;

    private static final int EVENT_RELEASE = 11;

    /**
     * Source of both the Display used for sizes and the frames drawn; release frees it.
     */
    public CaptureDisplay captureDisplay;

    public Context context;

    public int program;

    public int mvpLocation;

    public int textureLocation;

    /**
     * Copy of QUAD_VERTICES, 30 floats, so rewriting it leaves the static template untouched;
     * updateQuadVertices fills it and the GL buffer gets it on upload.
     */
    public float[] vertexData;

    /**
     * Rectangle used for collisions: get returns its transform, onMatrixChanged moves it,
     * createQuad replaces its shape.
     */
    public PoseMatrix screenMesh;

    /**
     * Latest front hit from onCollide; null until the first one, and handleTouchEvent and
     * onSlideStart return early while it is null.
     */
    public CollisionResult intersection;

    /**
     * One-element arrays serve as output parameters for glGenBuffers and glGenTextures.
     */
    public int[] vertexBuffer;

    public int[] textureIds;

    public boolean isMainScreen;

    /**
     * True from onSlideStart until onSlideEnd; onSlideMove and onSlideEnd do nothing while it is
     * false.
     */
    public boolean sliding;

    /**
     * Display-pixel hit point when the slide began; the slide methods hold one axis at this point.
     */
    public PointF slidePoint;

    /**
     * Guards initGl against a second run and gates GL deletion in release, buffer uploads in
     * updateQuadVertices and capture resizing in setScale.
     */
    public boolean glInitialized;

    public Screen panel;

    public ScaleState scaleState;

    public ScaleHelper scaleHelper;

    public InjectListener injectListener;

    /**
     * Degrees, kept to 0, 90, 180 or 270 by rotate90's modulo and reset to 0 by resetRotation.
     */
    public int rotation;

    /**
     * Flips with each rotate90 and is cleared with rotation, so it is true exactly when rotation
     * is 90 or 270.
     */
    public boolean landscape;

    public int slideState;


    public ScreenRenderer(Context context, boolean isMainScreen, int displayId, String displayName, String name) {
        vertexData = Arrays.copyOf(QUAD_VERTICES, QUAD_VERTICES.length);
        // Default square with half-size 2.1428573, that is 4.2857146 per side, centered at the
        // origin; createQuad replaces it once a display size is known.
        screenMesh = new PoseMatrix(new RectInfo(new VectorUtil.Vec3(-2.1428573f, 2.1428573f, 0),
                new VectorUtil.Vec3(2.1428573f, 2.1428573f, 0),
                new VectorUtil.Vec3(-2.1428573f, -2.1428573f, 0),
                new VectorUtil.Vec3(2.1428573f, -2.1428573f, 0)));
        vertexBuffer = new int[1];
        textureIds = new int[1];
        scaleState = new ScaleState();
        sliding = false;
        slidePoint = new PointF();
        slideState = STATE_IDLE;
        rotation = 0;
        landscape = false;
        glInitialized = false;
        this.context = context;
        tag = "Screen" + name;
        this.isMainScreen = isMainScreen;
        captureDisplay = new CaptureDisplay(context, displayId, displayName);
        scaleHelper = new ScaleHelper(this, tag);
        // handleTouchEvent, injectKey and the slide methods return early when this is null.
        injectListener = ServiceLocator.get(InjectListener.class);

        // This runs updateScreenInfo, which needs screenMesh, scaleState and scaleHelper, so it must
        // stay after they are built. Without a display nothing changes.
        refreshDisplay();
        // Adds this renderer to CollisionManager's collidables; release removes it.
        CollisionManager.getInstance().addCollidable(this);

    }

    /**
     * Must run with a current GL context. For the multiview array uniform, the location found is
     * that of element 0, and draw's count of 2 fills both entries from it.
     */
    public final void loadProgram() {
        if(NativeLib.supportMultiview()) {
            program = ShaderUtil.createProgram(MULTIVIEW_VERTEX_SHADER,FRAGMENT_SHADER);
        }
        else {
            program = ShaderUtil.createProgram(VERTEX_SHADER,FRAGMENT_SHADER);
        }
        // Texture unit 0 is bound to this sampler in draw through glUniform1i.
        textureLocation = GLES30.glGetUniformLocation(program,"s_texture");
        mvpLocation = GLES30.glGetUniformLocation(program,"uMVPMatrix");
    }


    /**
     * Uploads vertexData.length * 4 bytes, 120 for the 30 floats, then unbinds so later
     * array-buffer calls don't write into this buffer.
     */
    public final void createVertexBuffer() {
        GLES30.glGenBuffers(1,vertexBuffer,0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,vertexBuffer[0]);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER,vertexData.length * 4,
                BufferUtil.toFloatBuffer(vertexData),GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,0);
    }

    /**
     * Turns the screen by 360 - rotation about z to complete a full turn, e.g. 270 gives another
     * 90; then clears the flags and refreshDisplay rebuilds the quad and scale state in portrait
     * terms.
     */
    public void resetRotation() {
        if(rotation != 0) {
            Matrix4 matrix4f = new Matrix4();
            matrix4f.rotate(360 - rotation,0,0,1);
            applyLocalMatrix(matrix4f.getArray());
            rotation = 0;
            landscape = false;
            refreshDisplay();
        }
    }

    /**
     * Does nothing when the capture has no display, so sizes stay as they were.
     */
    public final void refreshDisplay() {
        captureDisplay.getDisplay().ifPresent(this::updateScreenInfo);
    }

    /**
     * Replaces the whole buffer contents with vertexData; updateQuadVertices schedules this once
     * GL is initialized.
     */
    public final void updateVertexBuffer() {
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,vertexBuffer[0]);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER,vertexData.length * 4,
                BufferUtil.toFloatBuffer(vertexData),GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,0);
    }

    /**
     * Maps a 0..1 point onto the display's pixel size divided by the resolution scale. Example at
     * 1080x2400, scale 1, point (0.5, 0.25): portrait gives (540, 600); landscape swaps the axes
     * and flips v, giving (1200, 810). Without a display it logs and returns (0, 0).
     */
    public final PointF convertToScreen(PointF tmp) {
        PointF point = new PointF();
        Display display = captureDisplay.getDisplay().orElse(null);
        if(display != null){
           Point realSize = new Point();
           display.getRealSize(realSize);

           // Compound division by a float truncates back to int, e.g. 2400 / 1.5 gives 1600.
           realSize.x /= FeatureManager.getInstance().getResolutionScale();
           realSize.y /= FeatureManager.getInstance().getResolutionScale();
           if(!landscape) {
               point.x = realSize.x * tmp.x;
               point.y = realSize.y * tmp.y;
           }
           else {
               point.x = realSize.y * tmp.x;
               point.y = realSize.x * (1 - tmp.y);
           }
        }
        else {
            VrLogger.error(tag,() -> "error, display is null!");
        }
        return point;
    }

    /**
     * Sends scaleState.clone() rather than the field; nothing is sent until setPanel has supplied
     * a panel.
     */
    public final void notifyScaleStateChanged(boolean isStateAttached) {
        Optional.ofNullable(panel).ifPresent(
                it -> it.onScaleStateChanged(scaleState.clone(),isStateAttached));
    }


    /**
     * Ignored while idle, so a move without a preceding touchDown sends nothing.
     */
    public final void touchMove(PointF tmp) {
        if(slideState == STATE_IDLE) {
            return;
        }
        slideState = STATE_MOVING;
        injectListener.dispatchTouch(getDisplayId(),tmp, MotionEvent.ACTION_MOVE);
    }

    /**
     * Returns to idle, after which touchDown can start a new press.
     */
    public final void touchUp(PointF tmp) {
        if(slideState == STATE_IDLE) {
            return;
        }
        slideState = STATE_IDLE;
        injectListener.dispatchTouch(getDisplayId(),tmp, MotionEvent.ACTION_UP);
    }


    /**
     * The capture and collision registration are released in every case; GL objects are deleted
     * only if initGl ran, since their ids exist only then.
     */
    @Override
    public void release() {
        captureDisplay.release();
        CollisionManager.getInstance().removeCollidable(this);
        if(glInitialized) {
            GLES30.glDeleteTextures(1,textureIds,0);
            GLES30.glDeleteBuffers(1,vertexBuffer,0);
            GLES30.glDeleteProgram(program);
        }
    }


    /**
     * Only the front result is kept; provider is not used.
     */
    @Override
    public void onCollide(CollisionResult front, Provider provider) {
        intersection = front;
    }

    @Override
    public RectInfo get() {
        return screenMesh.getTransform();
    }

    /**
     * Applies the same change matrix to the collision rectangle so hits follow the moved quad.
     */
    @Override
    public void onMatrixChanged(float[] changeMatrix) {
        screenMesh.applyMatrix(changeMatrix);
    }

    /**
     * The texture must exist before startCapture, which receives textureIds[0]; the capture width
     * comes from ScaleTable for the scale scaleHelper currently holds.
     */
    @Override
    public void initGl() {
        if(!glInitialized) {
            VrLogger.info(tag, () -> "glInit");
            createTexture();
            loadProgram();
            createVertexBuffer();
            glInitialized = true;
            int captureWidth = ScaleTable.widthForScale(scaleHelper.getCurrentScale());
            captureDisplay.startCapture(textureIds[0],captureWidth);
        }
    }

    /**
     * Uses texture unit 0 to match draw; linear filtering and edge clamping apply to the external
     * target, and unbinding leaves the target free.
     */
    public final void createTexture() {
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);

        GLES30.glGenTextures(1,textureIds,0);

        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,textureIds[0]);

        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);

        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,0);
    }

    /**
     * Rotation wraps, e.g. 270 + 90 gives 0, and landscape flips each time; refreshDisplay then
     * recomputes canvas size and rotation with the new orientation.
     */
    public void rotate90() {
        VrLogger.info(tag,"rotate screen.");

        Matrix4 matrix4f = new Matrix4();
        matrix4f.rotate(90,0,0,1);
        applyLocalMatrix(matrix4f.getArray());

        rotation += 90;
        rotation %= 360;
        landscape = !landscape;
        refreshDisplay();
    }

    /**
     * Lets scaleHelper change the scale, then refreshDisplay rebuilds scaleState from the new
     * current scale and level and notifies the panel.
     */
    public void executeScaleCommand() {
        scaleHelper.scale(context,isMainScreen);
        refreshDisplay();
    }

    public ScaleState copyScaleState() {
        return scaleState.clone();
    }



    public int getDisplayId() {
        return captureDisplay.getDisplayId();
    }

    public void onTargetDisplayChanged() {
        VrLogger.info(tag,() -> "onTargetDisplayChanged");
        refreshDisplay();
    }


    /**
     * The long side is fixed at 4.2857146 and the short side is that times short/long. Example
     * 1080x2400: ratio 0.45, short side about 1.93, so the canvas and quad are 1.93 wide by 4.29
     * high and the texture span is 0.45 by 1. A landscape display swaps both pairs.
     */
    public final void updateScreenInfo(Display target) {
        VrLogger.info(tag,"update screen info with display " + target);
        // An attach angle of zero or less means the screens touch or overlap before the change;
        // the flag reaches notifyScaleStateChanged as its isStateAttached argument.
        boolean isStateAttached = ScreenManager.getInstance().getAttachAngle() <= 0;
        Point realSize = new Point();
        target.getRealSize(realSize);
        VrLogger.info(tag,"display real size " + realSize);
        float devicePhyRatio = (float) Math.min(realSize.x,realSize.y) / Math.max(realSize.x,realSize.y);
        float landscapeSize = 4.2857146f;
        float portraitSize = devicePhyRatio * landscapeSize;
        if(realSize.x > realSize.y) {
            updateCanvasInfo(landscapeSize,portraitSize,isStateAttached);
            updateQuadVertices(createQuad(landscapeSize,portraitSize),1,devicePhyRatio);
        }
        else {
            updateCanvasInfo(portraitSize,landscapeSize,isStateAttached);
            updateQuadVertices(createQuad(portraitSize,landscapeSize),devicePhyRatio,1);
        }
    }


    /**
     * Maps the hit's u,v to display pixels with toScreenPoint and routes the event by type; any
     * other type forces idle and logs an error.
     */
    public final void handleTouchEvent(int type) {
        if (intersection == null || injectListener == null) {
            return;
        }
        PointF touchPoint = new PointF(intersection.getCoordU(), intersection.getCoordV());
        touchPoint = toScreenPoint(touchPoint);

        PointF p = touchPoint;
        switch (type) {
            case EVENT_PRESS: {
                touchDown(p);
                break;
            }
            case EVENT_MOVE: {
                touchMove(p);
                break;
            }
            case EVENT_RELEASE: {
                touchUp(p);
                break;
            }
            default: {
                    slideState = STATE_IDLE;
                    VrLogger.error(tag, () -> "error type");
                    break;
            }
        }
    }


    /**
     * Passes the key type through unchanged, tagged with this display's id.
     */
    public void injectKey(int type) {
        if (injectListener == null) {
            return;
        }
        injectListener.injectKey(getDisplayId(),type);
    }

    /**
     * Moves along one axis only and holds the other at slidePoint. Portrait, horizontal,
     * slidePoint (540, 1200), tmp (800, 300) sends (800, 1200). In landscape the axes are swapped,
     * so a horizontal slide takes tmp.x as the y coordinate.
     */
    public final void slideMove(boolean horizontal, PointF tmp) {
        if (injectListener == null) {
            return;
        }
        if(horizontal) {
            if(!landscape) {
                injectListener.dispatchTouch(getDisplayId(),new PointF(tmp.x, slidePoint.y), MotionEvent.ACTION_MOVE);
            }
            else {
                injectListener.dispatchTouch(getDisplayId(),new PointF(slidePoint.x, tmp.x), MotionEvent.ACTION_MOVE);
            }
        }
        else {
            if(!landscape) {
                injectListener.dispatchTouch(getDisplayId(),new PointF(slidePoint.x, tmp.y), MotionEvent.ACTION_MOVE);
            }
            else {
                injectListener.dispatchTouch(getDisplayId(),new PointF(tmp.y, slidePoint.y), MotionEvent.ACTION_MOVE);
            }
        }

    }

    /**
     * Same mapping as slideMove, but sends a down.
     */
    public final void slideDown(boolean horizontal,PointF tmp) {
        if (injectListener == null) {
            return;
        }
        if(horizontal) {
            if(!landscape) {
                injectListener.dispatchTouch(getDisplayId(),new PointF(tmp.x, slidePoint.y), MotionEvent.ACTION_DOWN);
            }
            else {
                injectListener.dispatchTouch(getDisplayId(),new PointF(slidePoint.x, tmp.x), MotionEvent.ACTION_DOWN);
            }
        }
        else {
            if(!landscape) {
                injectListener.dispatchTouch(getDisplayId(),new PointF(slidePoint.x, tmp.y), MotionEvent.ACTION_DOWN);
            }
            else {
                injectListener.dispatchTouch(getDisplayId(),new PointF(tmp.y, slidePoint.y), MotionEvent.ACTION_DOWN);
            }
        }
    }

    /**
     * Sends ACTION_MOVE at the final point, the same as slideMove; this method dispatches no
     * ACTION_UP.
     */
    public final void slideEnd(boolean horizontal,PointF tmp) {
        if (injectListener == null) {
            return;
        }
        if(horizontal) {
            if(!landscape) {
                injectListener.dispatchTouch(getDisplayId(),new PointF(tmp.x, slidePoint.y), MotionEvent.ACTION_MOVE);
            }
            else {
                injectListener.dispatchTouch(getDisplayId(),new PointF(slidePoint.x, tmp.x), MotionEvent.ACTION_MOVE);
            }
        }
        else {
            if(!landscape) {
                injectListener.dispatchTouch(getDisplayId(),new PointF(slidePoint.x, tmp.y), MotionEvent.ACTION_MOVE);
            }
            else {
                injectListener.dispatchTouch(getDisplayId(),new PointF(tmp.y, slidePoint.y), MotionEvent.ACTION_MOVE);
            }
        }
    }

    /**
     * Starts a press only from idle; a second press while pressed or moving is dropped.
     */
    public final void touchDown(PointF tmp) {
        if(slideState != STATE_IDLE) {
            return;
        }
        slideState = STATE_PRESSED;
        injectListener.dispatchTouch(getDisplayId(),tmp,MotionEvent.ACTION_DOWN);
    }

    /**
     * slidePoint comes from the hit through toScreenPoint's centered mapping, while tmp goes
     * through convertToScreen's 0..1 mapping.
     */
    @Override
    public void onSlideStart(boolean horizontal, @NotNull PointF tmp) {
        if(intersection == null) {
            VrLogger.warn(tag,"intersection is null in onSlideStart.");
            return;
        }
        sliding = true;
        slidePoint = new PointF(intersection.getCoordU(), intersection.getCoordV());
        slidePoint = toScreenPoint(slidePoint);
        slideDown(horizontal,convertToScreen(tmp));
    }


    /**
     * Dispatches before resetting slidePoint, because slideEnd still reads the fixed axis from it.
     */
    @Override
    public void onSlideEnd(boolean horizontal, @NotNull PointF tmp) {
        if(!sliding) {
            VrLogger.warn(tag,"not in sliding in onSlideMove.");
            return;
        }
        slideEnd(horizontal,convertToScreen(tmp));
        slidePoint = new PointF();
        sliding = false;
    }

    @Override
    public void onSlideMove(boolean horizontal, @NotNull PointF tmp) {
        if(!sliding) {
            VrLogger.warn(tag,"not in sliding in onSlideMove.");
            return;
        }
        slideMove(horizontal,convertToScreen(tmp));
    }


    /**
     * When rotated, width and height are swapped before use. Example: a 1.93 x 4.29 portrait
     * canvas after one rotate90 gives tmpWidth 4.29 and tmpHeight 1.93, so landscapeScreen is
     * true. The first call initializes scaleHelper; later calls only update its orientation. Width
     * and height stored in scaleState are multiplied by the current scale.
     */
    public final void updateCanvasInfo(float width, float height, boolean isStateAttached) {
        VrLogger.info(tag,"update canvas info with width " + width +
                ", height " + height + ", isAttachedBeforeChange " + isStateAttached);
        float tmpHeight = landscape ? width : height;
        float tmpWidth = landscape ? height : width;

        boolean landscapeScreen = tmpWidth > tmpHeight;
        if(!scaleHelper.isInitialized()) {
            scaleHelper.init(context,isMainScreen,landscapeScreen);
        }
        else {
            scaleHelper.updateOrientation(landscapeScreen);
        }
        int level = scaleHelper.getCurrentLevel();
        float scale = scaleHelper.getCurrentScale();
        scaleState.setScale(scale);
        scaleState.setLevel(level);
        scaleState.setWidth(tmpWidth * scale);
        scaleState.setHeight(scale * tmpHeight);
        scaleState.setHorizontal(landscapeScreen);
        scaleState.setRotation(computeRotation(landscapeScreen,rotation));
        notifyScaleStateChanged(isStateAttached);
    }

    /**
     * Portrait screen: 0 or 270 gives 0, and 90 or 180 gives 180. Landscape screen: 0 or 90 gives
     * 90, and 180 or 270 gives 270. Any other value gives 0.
     */
    public final int computeRotation(boolean landscapeScreen,int tmpRotation) {
        if(!landscapeScreen) {
            if (tmpRotation == 0 || tmpRotation == 270) {
                return 0;
            }
        }
        else {
            if(tmpRotation == 0 || tmpRotation == 90) {
                return 90;
            }
        }
        if(!landscapeScreen) {
            if (tmpRotation == 90 || tmpRotation == 180) {
                return 180;
            }
        }
        else {
            if(tmpRotation == 180 || tmpRotation == 270) {
                return 270;
            }
        }
        return 0;
    }


    /**
     * Stores the quad in screenMesh, whose transform get returns for collisions.
     */
    public final RectInfo createQuad(float width, float height) {
        // Corners at plus or minus half of each size, z 0; e.g. 1.93 x 4.29 gives x about ±0.96
        // and y ±2.1428573.
        RectInfo newQuad = new RectInfo(new VectorUtil.Vec3(-width / 2.0f, height / 2.0f, 0),
                new VectorUtil.Vec3(width / 2.0f,height / 2.0f,0),
                new VectorUtil.Vec3(-width / 2.0f,-height / 2.0f,0),
                new VectorUtil.Vec3(width / 2.0f,-height / 2.0f,0));
        screenMesh.setTransform(newQuad);
        return newQuad;
    }


    /**
     * Here width and height are fractions of the texture to show, not quad sizes. Positions go to
     * offsets 0, 5, ..., 25, in the same triangle order as QUAD_VERTICES.
     */
    public final void updateQuadVertices(RectInfo quad, float width, float height) {
        VectorUtil.writeToArray(quad.getLeftUp(),vertexData,0);
        VectorUtil.writeToArray(quad.getRightDown(),vertexData,5);
        VectorUtil.writeToArray(quad.getLeftDown(),vertexData,2 * 5);
        VectorUtil.writeToArray(quad.getLeftUp(),vertexData,3 * 5);
        VectorUtil.writeToArray(quad.getRightUp(),vertexData,4 * 5);
        VectorUtil.writeToArray(quad.getRightDown(),vertexData,5 * 5);
        // texture coordinates are centered and inset by 0.001 on each side
        float leftU = (1 - width) / 2;
        leftU += 0.001f;

        // Example with width 1: leftU 0.001 and rightU 0.999. With 0.45: leftU 0.276 and rightU
        // 0.724.
        float rightU = leftU + width - 2 * 0.001f;

        float upV = (1 - height) / 2;
        upV += 0.001f;

        float downV = upV + height - 2 * 0.001f;

        setVertex(leftU,upV,3);
        setVertex(rightU,downV,3 + 5);
        setVertex(leftU,downV,3 + 2 * 5);
        setVertex(leftU,upV,3 + 3 * 5);
        setVertex(rightU,upV,3 + 4 * 5);
        setVertex(rightU,downV,3 + 5 * 5);
        // Before GL init nothing is uploaded here, because createVertexBuffer later uploads the
        // current vertexData; after init the upload is scheduled through TaskScheduler, and the
        // lambda returns Unit.INSTANCE as a Kotlin function type requires.
        if(glInitialized) {
            TaskScheduler.launchOnDispatcher(scope -> {
                updateVertexBuffer();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Offset 3 + 5k addresses the u,v pair of vertex k.
     */
    public final void setVertex(float u,float v, int offset) {
        vertexData[offset] = u;
        vertexData[offset + 1] = v;
    }

    @Override
    public void draw(float[][] matrices) {
        // initGl runs even when the node is not visible, so resources exist before the first
        // visible frame.
        if(!glInitialized) {
            VrLogger.info(tag, () -> "warning, have not do gl init");
            initGl();
        }
        if(!isVisibleInTree()) {
            return;
        }

        // Pulls the latest captured frame before the texture is bound and sampled.
        captureDisplay.updateFrame();
        GLES30.glDisable(GLES30.GL_BLEND);

        GLES30.glUseProgram(program);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);

        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,textureIds[0]);

        float[][] pairs = getMatrixPair();
        float[] output = getCombinedMatrix();
        if(NativeLib.supportMultiview()) {
            // Each matrix from getMatrixPair is replaced in place by the eye matrix times itself;
            // the clone is needed because Matrix.multiplyMM's result is undefined when it overlaps
            // an input.
            Matrix.multiplyMM(pairs[0],0,matrices[0],0,pairs[0].clone(),0);
            Matrix.multiplyMM(pairs[1],0,matrices[1],0,pairs[1].clone(),0);
            GLES30.glUniformMatrix4fv(mvpLocation,2,false, BufferUtil.toFloatBuffer(pairs));
        }
        else {
            Matrix.multiplyMM(output, 0, matrices[0], 0, output.clone(), 0);
            GLES30.glUniformMatrix4fv(mvpLocation, 1, false, BufferUtil.toFloatBuffer(output));
        }
        GLES30.glUniform1i(textureLocation,0);


        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,vertexBuffer[0]);

        GLES30.glEnableVertexAttribArray(1);

        // 5 floats of 4 bytes make a 20-byte stride; uv starts 12 bytes into each vertex.
        int stride = 4 * 5;
        GLES30.glVertexAttribPointer(1,2, GLES30.GL_FLOAT,false,stride,3 * 4);

        GLES30.glEnableVertexAttribArray(0);

        GLES30.glVertexAttribPointer(0,3, GLES30.GL_FLOAT,false,stride,0);

        // Six vertices are the two triangles of the quad.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES,0,6);

        // Attribute arrays, buffer and texture are unbound so other drawers start from a clear
        // state.
        GLES30.glDisableVertexAttribArray(0);
        GLES30.glDisableVertexAttribArray(1);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,0);
    }

    /**
     * Takes coordinates centered at 0 with y up and maps them to pixels. Example 1080x2400, scale
     * 1, coord (0.25, 0.1): x = 540 + 270 = 810 and y = 1200 - 240 = 960; (0, 0) maps to the
     * center. Without a display it returns (0, 0).
     */
    public final PointF toScreenPoint(PointF coord) {
        PointF point = new PointF();
        Display display = captureDisplay.getDisplay().orElse(null);
        if(display != null){
            Point realSize = new Point();
            display.getRealSize(realSize);

            realSize.x /= FeatureManager.getInstance().getResolutionScale();
            realSize.y /= FeatureManager.getInstance().getResolutionScale();

            point.x = realSize.x / 2.0f + (coord.x) * (realSize.x);
            point.y = realSize.y / 2.0f - (coord.y) * (realSize.y);
        }
        else {
            VrLogger.error(tag,() -> "error, display is null!");
        }
        return point;
    }


    /**
     * Until this is called, notifyScaleStateChanged has no panel to send to.
     */
    public void setPanel(Screen panel) {
        this.panel = panel;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Losing the focus mid-press sends a release, so the injected pointer is not left down.
        if(!focused && slideState != STATE_IDLE) {
            handleTouchEvent(EVENT_RELEASE);
        }
    }

    @Override
    public void onHandlerEvent(int eventType) {
        // Values 9, 10 and 11 are read as touch events only while focused; all other values are
        // ignored.
        if(isFocused()) {
            switch (eventType) {
                case EVENT_PRESS:
                case EVENT_MOVE:
                case EVENT_RELEASE: {
                    handleTouchEvent(eventType);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void setScale(float scale) {
        // Before GL init nothing is resized; initGl reads the scale from scaleHelper instead.
        if(glInitialized) {
            // The same ScaleTable lookup initGl uses, so capture width matches the scale either
            // way.
            int width = ScaleTable.widthForScale(scale);
            captureDisplay.resizeCapture(width);
        }
    }
}
