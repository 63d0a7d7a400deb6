package com.huawei.vrvirtualscreen.gldrawer.screen.content;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.view.Display;
import android.view.KeyEvent;

import com.huawei.vrbase.data.Matrix4;
import com.huawei.vrvirtualscreen.ManagerPool;
import com.huawei.vrvirtualscreen.collision.Collision;
import com.huawei.vrvirtualscreen.collision.CollisionManager;
import com.huawei.vrvirtualscreen.collision.Intersection;
import com.huawei.vrvirtualscreen.collision.RectCollision;
import com.huawei.vrvirtualscreen.collision.RectInfo;
import com.huawei.vrvirtualscreen.display.CaptureDisplay;
import com.huawei.vrvirtualscreen.event.EventInjector;
import com.huawei.vrvirtualscreen.event.handler.touch.TouchSlideHandler;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.gldrawer.screen.open.ScreenDataUtils;
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.ScreenPanel;
import com.huawei.vrvirtualscreen.manager.FeatureSwitchManager;
import com.huawei.vrvirtualscreen.task.open.GlTaskManager;
import com.huawei.vrvirtualscreen.utils.BufferUtil;
import com.huawei.vrvirtualscreen.utils.RectLocationRecorder;
import com.huawei.vrvirtualscreen.utils.ShaderUtil;
import com.huawei.vrvirtualscreen.utils.VectorUtil;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.Arrays;
import java.util.Optional;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Drawing a screen object.
 */
public class Screen extends GlDrawer implements RectCollision, TouchSlideHandler {
    private static final String TAG = "Screen";

    private static final int POSITION_OFFSET = 0;

    /**
     * Byte offset of the UV pair inside each vertex: it skips the three XYZ floats, 3 * 4 bytes =
     * 12. It must change together with POSITION_SIZE and the stride of 20 bytes used in drawSelf.
     */
    private static final int UV_OFFSET = 12;

    private static final int POSITION_SIZE = 3;

    private static final int UV_SIZE = 2;

    private static final int ROTATE_RATIO = 90;

    private static final int TEXTURE_COUNT = 1;

    private static final int BUFFER_COUNT = 1;

    private static final int MATRIX_COUNT = 1;

    private static final int TEXTURE_GRID = 0;

    // Vertex shader
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;"
        + System.lineSeparator()
        + "attribute vec3 aPosition;"
        + System.lineSeparator()
        + "attribute vec2 inputTextureCoordinate;"
        + System.lineSeparator()
        + "varying vec2 textureCoordinate;"
        + System.lineSeparator()
        + "void main() {"
        + System.lineSeparator()
        + "    gl_Position = uMVPMatrix * vec4(aPosition,1);"
        + System.lineSeparator()
        + "    textureCoordinate = inputTextureCoordinate;"
        + System.lineSeparator()
        + "}"
        + System.lineSeparator();

    // Fragment shader
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require"
        + System.lineSeparator()
        + "precision mediump float;"
        + System.lineSeparator()
        + "uniform samplerExternalOES s_texture;"
        + System.lineSeparator()
        + "varying vec2 textureCoordinate;"
        + System.lineSeparator()
        + "void main() {"
        + System.lineSeparator()
        + "    gl_FragColor = texture2D(s_texture,textureCoordinate);"
        + System.lineSeparator()
        + "}"
        + System.lineSeparator();

    // the count of vertex: XYZ UV XYZ UV XYZ UV XYZ UV XYZ UV XYZ UV
    private static final float[] DEFAULT_VERTEX_DATA = new float[] {
        // Vertex coordinates and Texture coordinates
        0f , 0f , 0f , 0f , 0f ,
        0f , 0f ,0f  , 1f , 1f ,

        0f , 0f ,0f  , 0f , 1f ,
        0f , 0f ,0f  , 0f , 0f ,

        0f , 0f ,0f  , 1f , 0f ,
        0f , 0f , 0f , 1f , 1f
    };

    // vertex count
    private static final int VERTEX_COUNTS = 6;

    // hold screen canvas attribute
    private final ScreenCanvasInfo mCanvasInfo;

    // hold 6 vertex values (XYZ UV), two triangles covering the screen content
    private float[] mVertexData;

    // OpenGL program
    private int mGlProgram;

    // ID of vbo which hold mVertexData
    private int[] mVbo;

    // position param handle
    private int mPositionHandle;

    // texture param handle
    private int mTextureParamHandle;

    // texture coordinate param handle
    private int mTextureCoordHandle;

    // texture transform matrix param handle
    private int mTextureTransformHandle;

    // ID list of dynamic texture
    private int[] mTexId;

    private Context mContext;

    private boolean mIsMain;

    // Virtual screen
    private CaptureDisplay mCaptureDisplay;

    private ScreenScaleHelper mScaleHelper;

    // Made with the screen, so info and matrix changes work before the first base rectangle.
    private RectLocationRecorder mRealTimeInfoRecorder = new RectLocationRecorder(new RectInfo());

    private ScreenPanel mScreenPanel;

    // current collision information
    private Intersection mIntersection;

    private boolean mIsInSliding = false;

    private PointF mSlideStartPoint = new PointF();

    // confirm operate state
    private int mConfirmState = 0;

    // rotate angle from down,in degree format
    private int mRotateAngle = 0;

    // current horizontal to draw
    private boolean mIsHorizontal = false;

    private boolean mIsInit = false;

    /**
     * Constructor method
     *
     * @param context Context
     * @param isMain indicates whether the screen is the main screen
     * @param targetDisplayId target display id
     * @param displayName target display name
     * @param tagSuffix index suffix
     */
    public Screen(Context context, boolean isMain, int targetDisplayId, String displayName, String tagSuffix) {
        // Work on a copy so that writing positions and UVs never changes the shared default array.
        this.mVertexData = Arrays.copyOf(DEFAULT_VERTEX_DATA,DEFAULT_VERTEX_DATA.length);
        this.mVbo = new int[BUFFER_COUNT];
        this.mTexId = new int[TEXTURE_COUNT];
        this.mCanvasInfo = new ScreenCanvasInfo();
        this.mContext = context;

        // add index suffix into drawer tag
        this.mDrawerTag = TAG + tagSuffix;

        this.mIsMain = isMain;
        mCaptureDisplay = new CaptureDisplay(context, targetDisplayId, displayName);
        mScaleHelper = new ScreenScaleHelper(this, mDrawerTag);
        // The first pass sets the canvas orientation the scale helper works from. The second pass
        // below applies the scale that initScale chose.
        updateScreenInfo();
        mScaleHelper.initScale(mContext, mIsMain);

        // update screen info again after the scale has been initialized
        updateScreenInfo();

        // register once as a static collision
        CollisionManager.getInstance().addStaticCollision(this);
    }

    private void updateScreenInfo() {
        VrLog.i(mDrawerTag, () -> "updateScreenInfo start");
        // With no target display present, nothing is recomputed and the canvas, recorder and
        // vertex data keep their previous values.
        mCaptureDisplay.getTargetDisplay().ifPresent(this::updateScreenInfoByDisplay);
    }

    private void updateScreenInfoByDisplay(Display display) {
        VrLog.i(mDrawerTag, () -> "updateScreenInfoByDisplay with display " + display);
        // Read the attach state before the canvas is updated, so the panel is told the state from
        // before this change.
        boolean oldAttachState = ScreenManager.getInstance().getAttachAngle() <= 0f;
        Point point = new Point();
        display.getRealSize(point);
        // The longer side of the display is mapped to 7.5 units. For a 2340x1080 display the ratio
        // is about 0.4615, so the height is about 3.46 and the UV width ratio is 1 with a height
        // ratio of 0.4615.
        if (point.x > point.y) {
            float screenRatio = (float) point.y / (float) point.x;

            // set default width to 7.5
            float totalWidth = 7.5f;

            // calculate total height by screenRatio
            float totalHeight = 7.5f * screenRatio;
            updateCanvasInfo(totalWidth, totalHeight, oldAttachState);

            RectInfo newRectInfo = updateRecorderData(totalWidth, totalHeight);
            updateVertexData(newRectInfo, 1f, screenRatio);
        } else {
            float screenRatio = (float) point.x / (float) point.y;

            // set default height to 7.5
            float totalHeight = 7.5f;

            // calculate total width by screenRatio
            float totalWidth = 7.5f * screenRatio;
            updateCanvasInfo(totalWidth, totalHeight, oldAttachState);

            RectInfo newRectInfo = updateRecorderData(totalWidth, totalHeight);
            updateVertexData(newRectInfo, screenRatio, 1f);
        }
    }

    /**
     * Update canvas info of screen.
     *
     * @param width normal width of canvas
     * @param height normal height of canvas
     * @param oldAttachState old screen state when updating canvas info
     */
    private void updateCanvasInfo(float width, float height, boolean oldAttachState) {
        VrLog.i(mDrawerTag, "update canvas info with width "
            + width
            + ", height "
            + height
            + ", oldAttachState "
            + oldAttachState);
        // After an odd number of quarter turns, width and height swap so the canvas reports its
        // on-screen orientation.
        float canvasWidth = mIsHorizontal ? height : width;
        float canvasHeight = mIsHorizontal ? width : height;

        // canvas is landscape when its width exceeds its height
        boolean canvasOrientation = canvasWidth > canvasHeight;

        // update canvasOrientation of scale
        mScaleHelper.updateCanvasOrientation(canvasOrientation);
        int currentLevel = mScaleHelper.getCurrentScaleLevel();
        float currentScale = mScaleHelper.getCurrentScale();
        mCanvasInfo.setScale(currentScale);
        mCanvasInfo.setScaleLevel(currentLevel);

        // width and height is scaled by currentScale.
        mCanvasInfo.setWidth(canvasWidth * currentScale);
        mCanvasInfo.setHeight(canvasHeight * currentScale);
        mCanvasInfo.setHorizontal(canvasOrientation);
        onCanvasInfoUpdate(oldAttachState);
    }

    /**
     * Update position RectInfo by size value of shape and matrix change.
     *
     * @param rectWidth width of rect shape
     * @param rectHeight height of rect shape
     * @return RectInfo new RectInfo after useful changes
     */
    private RectInfo updateRecorderData(float rectWidth, float rectHeight) {
        /* update position info for collision and injection usage.
         * LeftUp          -----------  RightUp
         * |   |-------------------|   |
         * |   |-------------------|   |
         * |   |       center      |   |
         * |   |-------------------|   |
         * |   |-------------------|   |
         * |LeftDown-----------RightDown|
         */
        RectInfo newRectInfo = new RectInfo(
            new VectorUtil.Point3F(-rectWidth / 2, rectHeight / 2, 0f),
            new VectorUtil.Point3F(rectWidth / 2, rectHeight / 2, 0f),
            new VectorUtil.Point3F(-rectWidth / 2, -rectHeight / 2, 0f),
            new VectorUtil.Point3F(rectWidth / 2, -rectHeight / 2, 0f)
        );

        // update with base RectInfo
        if (mRealTimeInfoRecorder == null) {
            // not taken while the recorder is made with the screen.
            mRealTimeInfoRecorder = new RectLocationRecorder(newRectInfo);
        } else {
            // The recorder keeps its accumulated matrix changes and swaps only its base rectangle.
            mRealTimeInfoRecorder.changeBaseLocation(newRectInfo);
        }
        return newRectInfo;
    }

    /**
     * Update vertex data by rect shape.
     *
     * @param rectInfo real RectInfo which hold xy
     * @param uvWidthRatio width ratio of texture coordinate
     * @param uvHeightRatio height ratio of texture coordinate
     */
    private void updateVertexData(RectInfo rectInfo, float uvWidthRatio, float uvHeightRatio) {
        int positionIndex = 0;

        // for first triangle
        VectorUtil.enterPointInfoIntoArray(rectInfo.getLeftUp(), mVertexData, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;
        VectorUtil.enterPointInfoIntoArray(rectInfo.getRightDown(), mVertexData, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;
        VectorUtil.enterPointInfoIntoArray(rectInfo.getLeftDown(), mVertexData, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;

        // for second triangle
        VectorUtil.enterPointInfoIntoArray(rectInfo.getLeftUp(), mVertexData, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;
        VectorUtil.enterPointInfoIntoArray(rectInfo.getRightUp(), mVertexData, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;
        VectorUtil.enterPointInfoIntoArray(rectInfo.getRightDown(), mVertexData, positionIndex);
        // Jump back to the first UV slot (index 3). The UV writes below then land at 3, 8, 13, 18,
        // 23, 28, right after each vertex's XYZ, because each vertex takes 5 floats.
        positionIndex = POSITION_SIZE;

        // keep a small margin inside the texture border
        float textureLeft = (1 - uvWidthRatio) / 2 + 0.001f;
        float textureRight = textureLeft + uvWidthRatio - 0.002f;
        float textureUp = (1 - uvHeightRatio) / 2 + 0.001f;
        float textureDown = textureUp + uvHeightRatio - 0.002f;
        // UV corners must follow the same vertex order as the positions above: LeftUp, RightDown,
        // LeftDown, then LeftUp, RightUp, RightDown.
        enterUvDataIntoArray(textureLeft, textureUp, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;
        enterUvDataIntoArray(textureRight, textureDown, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;
        enterUvDataIntoArray(textureLeft, textureDown, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;
        enterUvDataIntoArray(textureLeft, textureUp, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;
        enterUvDataIntoArray(textureRight, textureUp, positionIndex);
        positionIndex += POSITION_SIZE + UV_SIZE;
        enterUvDataIntoArray(textureRight, textureDown, positionIndex);

        // The VBO upload is queued as a GL task because GL calls need the GL thread. Without a
        // task manager the new data reaches the GPU only through prepareVbo at init.
        GlTaskManager taskManager = ManagerPool.getManager(GlTaskManager.class);
        if (taskManager != null) {
            taskManager.addGlTask(() -> {
                updateVbo();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Update params to vertex data array.
     *
     * @param textureWidth Texture x axis coordinate value
     * @param textureHeight Texture y axis coordinate value
     * @param index vertex data index to update
     */
    private void enterUvDataIntoArray(float textureWidth, float textureHeight,int index) {
        mVertexData[index] = textureWidth;
        mVertexData[index + 1] = textureHeight;
    }

    /**
     * Do initialization before the first frame is drawn.
     */
    @Override
    public void glInit() {
        // Guards against creating a second texture, program and VBO. drawSelf can call this lazily
        // as well.
        if (mIsInit) {
            return;
        }
        VrLog.i(mDrawerTag, () -> "glInit");
        createScreenTexture();
        prepareShaderProgram();
        prepareVbo();
        mIsInit = true;
        // Capture can only start after the external texture exists, because its id is handed to
        // the capture display.
        int resolution = ScreenDataUtils.getCaptureResolutionByScale(mScaleHelper.getCurrentScale());
        mCaptureDisplay.startScreenCapture(mTexId[TEXTURE_GRID], resolution);
    }

    private void createScreenTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // generate one texture
        GLES30.glGenTextures(TEXTURE_COUNT, mTexId, 0);

        // set texture as external type.
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexId[TEXTURE_GRID]);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,0);
    }

    private void prepareShaderProgram() {
        mGlProgram = ShaderUtil.prepareShaderProgram(VERTEX_SHADER,FRAGMENT_SHADER);
        mTextureParamHandle = GLES30.glGetUniformLocation(mGlProgram,"s_texture");
        mPositionHandle = GLES30.glGetAttribLocation(mGlProgram,"aPosition");
        mTextureCoordHandle = GLES30.glGetAttribLocation(mGlProgram,"inputTextureCoordinate");
        mTextureTransformHandle = GLES30.glGetUniformLocation(mGlProgram,"uMVPMatrix");
    }

    private void prepareVbo() {
        GLES30.glGenBuffers(BUFFER_COUNT,mVbo,0);
        GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER,mVbo[0]);
        // The size is in bytes, 4 per float: 30 floats give 120 bytes.
        GLES30.glBufferData(GLES20.GL_ARRAY_BUFFER,
            mVertexData.length * 4,BufferUtil.toFloatBuffer(mVertexData),GLES20.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
    }

    private void updateVbo() {
        GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER,mVbo[0]);
        GLES30.glBufferData(GLES20.GL_ARRAY_BUFFER,
            mVertexData.length * 4,BufferUtil.toFloatBuffer(mVertexData),GLES20.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
    }

    /**
     * Drawing screen object
     *
     * @param mvpMatrix MVPMatrix of object
     */
    @Override
    public void drawSelf(float[] mvpMatrix) {
        if (!mIsInit) {
            VrLog.i(mDrawerTag, () -> "warning, have not init");
            glInit();
        }
        if (!isActive()) {
            return;
        }
        // Pull the latest captured frame into the external texture before it is bound for drawing.
        mCaptureDisplay.updateScreenTexture();

        // disable blending for the screen content
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES30.glUseProgram(mGlProgram);

        // add texture
        GLES30.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,mTexId[TEXTURE_GRID]);

        // combine drawer matrix to draw data matrix
        float[] drawMatrix = getSelfMatrix();
        Matrix.multiplyMM(drawMatrix,0,mvpMatrix,0,drawMatrix.clone(),0);

        // copy MVPMatrix to GPU
        GLES30.glUniformMatrix4fv(
            mTextureTransformHandle,MATRIX_COUNT,false,BufferUtil.toFloatBuffer(drawMatrix)
        );
        GLES30.glUniform1i(mTextureParamHandle,TEXTURE_GRID);
        GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER,mVbo[0]);
        GLES30.glEnableVertexAttribArray(mTextureCoordHandle);

        // the order of parameters is uv data info
        GLES30.glVertexAttribPointer(mTextureCoordHandle,UV_SIZE,GLES20.GL_FLOAT,
            false,20,UV_OFFSET);
        GLES30.glEnableVertexAttribArray(mPositionHandle);
        GLES30.glVertexAttribPointer(mPositionHandle,POSITION_SIZE,GLES20.GL_FLOAT,
            false,20,POSITION_OFFSET);
        GLES30.glDrawArrays(GLES20.GL_TRIANGLES,0,VERTEX_COUNTS);
        GLES30.glDisableVertexAttribArray(mPositionHandle);
        GLES30.glDisableVertexAttribArray(mTextureCoordHandle);

        // release resources
        GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,0);
    }

    /**
     * Destroy of screen object
     */
    @Override
    public void destroy() {
        mCaptureDisplay.stopScreenCapture();
        CollisionManager.getInstance().removeStaticCollision(this);
        // GL objects exist only after glInit, so nothing is deleted if the screen was never drawn.
        if (mIsInit) {
            GLES20.glDeleteTextures(TEXTURE_COUNT,mTexId,0);
            GLES20.glDeleteBuffers(BUFFER_COUNT,mVbo,0);
            GLES20.glDeleteProgram(mGlProgram);
        }
    }

    /**
     * Change to position on screen from gl matrix ratio.
     *
     * @param ratio position in gl matrix ratio to change
     * @return PointF position on screen
     */
    private PointF changeGlRatioToScreen(PointF ratio) {
        PointF result = new PointF();
        Display display = mCaptureDisplay.getTargetDisplay().orElse(null);
        if (display != null) {
            Point point = new Point();
            display.getRealSize(point);

            // change the size of point by resolution scale
            point.x = (int)(point.x / FeatureSwitchManager.getInstance().getResolutionScale());
            point.y = (int)(point.y / FeatureSwitchManager.getInstance().getResolutionScale());
            // The ratio runs from -0.5 to +0.5 with its origin at the centre and y pointing up.
            // Pixel y points down, so it is subtracted. For width 1080, x ratio 0.25 gives 540 +
            // 270 = 810.
            result.x = point.x / 2f + ratio.x * point.x;
            result.y = point.y / 2f - ratio.y * point.y;
        } else {
            // Without a display, the result stays at (0, 0).
            VrLog.e(mDrawerTag, () -> "error, display is null!");
        }

        return result;
    }

    /**
     * Change to position on screen from normal matrix ratio.
     *
     * @param ratio position in normal matrix ratio to change
     * @return PointF position on screen
     */
    private PointF changeNormalRatioToScreen(PointF ratio) {
        PointF result = new PointF();
        Display display = mCaptureDisplay.getTargetDisplay().orElse(null);
        if (display != null) {
            Point point = new Point();
            display.getRealSize(point);

            // change the size of point by resolution scale
            point.x = (int)(point.x / FeatureSwitchManager.getInstance().getResolutionScale());
            point.y = (int)(point.y / FeatureSwitchManager.getInstance().getResolutionScale());
            // The ratio here runs from 0 to 1. When rotated, the x ratio is scaled by the display
            // height and y is flipped and scaled by the width, because the content axes are
            // swapped.
            if (!mIsHorizontal) {
                result.x = point.x * ratio.x;
                result.y = point.y * ratio.y;
            } else {
                result.x = point.y * ratio.x;
                result.y = point.x * (1f - ratio.y);
            }
        } else {
            VrLog.e(mDrawerTag, () -> "error, display is null!");
        }

        return result;
    }

    /**
     * Notify the object that the matrix has changed
     *
     * @param matrixChanged information about the matrix change
     */
    @Override
    protected void onMatrixChanged(float[] matrixChanged) {
        mRealTimeInfoRecorder.addMatrixChange(matrixChanged);
    }

    /**
     * Execute scale again with a different scale
     */
    public void executeScaleCommand() {
        // Recompute the geometry afterwards so the canvas size and vertices follow the new scale.
        mScaleHelper.executeScale(mContext, mIsMain);
        updateScreenInfo();
    }

    /**
     * Execute rotation command
     */
    public void executeRotationCommand() {
        VrLog.i(mDrawerTag, "rotate screen.");
        Matrix4 rotateMatrix = new Matrix4();
        rotateMatrix.rotate(ROTATE_RATIO, 0, 0, 1);
        addLocalMatrixChange(rotateMatrix.getArray());
        mRotateAngle += ROTATE_RATIO;
        // Keeps the angle to 0, 90, 180 or 270.
        mRotateAngle %= 360;
        mIsHorizontal = !mIsHorizontal;
        updateScreenInfo();
    }

    /**
     * Reset the screen to the angle at which it originally appeared
     */
    public void resetRotation() {
        if (mRotateAngle != 0) {
            Matrix4 rotateMatrix = new Matrix4();
            // Turns forward by the remainder of a full turn. From 270 this rotates 90 more, back
            // to 0.
            rotateMatrix.rotate(360 - mRotateAngle,0,0,1);
            addLocalMatrixChange(rotateMatrix.getArray());
            mRotateAngle = 0;
            // Every stored angle other than 0 that this resets comes from quarter turns, so the
            // orientation goes back to unrotated.
            mIsHorizontal = false;
            updateScreenInfo();
        }
    }

    /**
     * Callback when another object hits the current object.
     *
     * @param intersection collision information
     * @param collision other object
     */
    @Override
    public void onCollide(Intersection intersection, Collision collision) {
        mIntersection = intersection;
    }

    /**
     * Get real time information of screen.
     *
     * @return RectInfo real time information of screen.
     */
    @Override
    public RectInfo getInfo() {
        return mRealTimeInfoRecorder.getInfo();
    }

    public ScreenCanvasInfo getCanvasInfo() {
        // A copy is returned, so callers cannot change the screen's canvas state.
        return mCanvasInfo.clone();
    }

    public void setPanel(ScreenPanel panel) {
        mScreenPanel = panel;
    }

    private void onCanvasInfoUpdate(boolean oldAttachState) {
        Optional.ofNullable(mScreenPanel)
            .ifPresent(panel -> panel.onScreenCanvasInfoChanged(mCanvasInfo.clone(), oldAttachState));
    }

    @Override
    public void onFocusChange(boolean isFocus) {
        super.onFocusChange(isFocus);
        // Losing focus while a press is active sends the inactive event (11), so the target
        // display gets a touch up and is not left pressed.
        if (!isFocus && mConfirmState != 0) {
            // send inactive message when lose focus.
            handleConfirm(11);
        }
    }

    @Override
    public void onHandlerEvent(int eventType) {
        // Confirm events are handled only while this screen has focus.
        if (!isFocus()) {
            return;
        }
        switch (eventType) {
            // confirm down, move and inactive
            case 9:
            case 10:
            case 11:
                handleConfirm(eventType);
                break;
            default:
                break;
        }
    }

    public void onTargetDisplayChanged() {
        VrLog.i(mDrawerTag, () -> "onTargetDisplayChanged");
        updateScreenInfo();
    }

    public int getTargetDisplayId() {
        return mCaptureDisplay.getTargetDisplayId();
    }

    private void handleConfirm(int confirmState) {
        // Without a current hit point there is no coordinate to inject, so the event is dropped.
        if (mIntersection == null) {
            return ;
        }
        PointF ratioPoint = new PointF(mIntersection.getScreenRatioX(), mIntersection.getScreenRatioY());
        PointF injectPoint = changeGlRatioToScreen(ratioPoint);
        switch (confirmState) {
            // confirm down
            case 9:
                handleConfirmDown(injectPoint);
                break;
            // confirm move
            case 10:
                handleConfirmMove(injectPoint);
                break;
            // confirm inactive
            case 11:
                handleConfirmUp(injectPoint);
                break;
            default:
                // An unknown type also resets the state to idle.
                mConfirmState = 0;
                VrLog.e(mDrawerTag, () -> "error type");
                break;
        }
    }

    /**
     * Confirm state: 0 is idle, 1 is pressed and 2 is moving. A down is injected only from idle,
     * which prevents a second touch down.
     */
    private void handleConfirmDown(PointF point) {
        if (mConfirmState != 0) {
            return;
        }
        mConfirmState = 1;
        EventInjector.getInstance().simulateTouchDown(mContext, getTargetDisplayId(), point.x, point.y);
    }

    private void handleConfirmMove(PointF point) {
        // A move or up without a prior down is ignored, so every injected sequence starts with a
        // down.
        if (mConfirmState == 0) {
            return;
        }
        mConfirmState = 2;
        EventInjector.getInstance().simulateTouchMove(mContext, getTargetDisplayId(), point.x, point.y);
    }

    private void handleConfirmUp(PointF point) {
        if (mConfirmState == 0) {
            return;
        }
        // Return to idle so the next down is accepted.
        mConfirmState = 0;
        EventInjector.getInstance().simulateTouchUp(mContext, getTargetDisplayId(), point.x, point.y);
    }

    public void handleKeyBack() {
        EventInjector.getInstance().simulateKeyDownUp(mContext, getTargetDisplayId(), KeyEvent.KEYCODE_BACK);
    }

    public void handleKeyHome() {
        EventInjector.getInstance().handleHomePressed(mContext, getTargetDisplayId());
    }

    @Override
    public void onSlideDown(boolean isHorizontalSliding, @NotNull PointF pointF) {
        if (mIntersection == null) {
            VrLog.w(mDrawerTag, "intersection is null in onSlideDown.");
            return;
        }
        // Marks the slide as active. Move and up events are ignored until a down has been accepted
        // here.
        mIsInSliding = true;

        // start point is simulate in glMatrix axis, point xy are all form -0.5 to +0.5, down point is the start point.
        mSlideStartPoint = new PointF(mIntersection.getScreenRatioX(), mIntersection.getScreenRatioY());
        mSlideStartPoint = changeGlRatioToScreen(mSlideStartPoint);
        PointF slidePoint = changeNormalRatioToScreen(pointF);
        slideDown(isHorizontalSliding, slidePoint);
    }

    private void slideDown(boolean isHorizontalSliding, PointF slidePoint) {
        if (isHorizontalSliding) {
            if (!mIsHorizontal) {
                EventInjector.getInstance().simulateTouchDown(
                    mContext, getTargetDisplayId(), slidePoint.x, mSlideStartPoint.y);
            } else {
                EventInjector.getInstance().simulateTouchDown(
                    mContext, getTargetDisplayId(), mSlideStartPoint.x, slidePoint.x);
            }
        } else {
            if (!mIsHorizontal) {
                EventInjector.getInstance().simulateTouchDown(
                    mContext, getTargetDisplayId(), mSlideStartPoint.x, slidePoint.y);
            } else {
                EventInjector.getInstance().simulateTouchDown(
                    mContext, getTargetDisplayId(), slidePoint.y, mSlideStartPoint.y);
            }
        }
    }

    @Override
    public void onSlideMove(boolean isHorizontalSliding, @NotNull PointF pointF) {
        if (!mIsInSliding) {
            VrLog.w(mDrawerTag, "not in sliding in onSlideMove.");
            return;
        }
        PointF slidePoint = changeNormalRatioToScreen(pointF);
        slideMove(isHorizontalSliding, slidePoint);
    }

    private void slideMove(boolean isHorizontalSliding, PointF slidePoint) {
        if (isHorizontalSliding) {
            if (!mIsHorizontal) {
                EventInjector.getInstance().simulateTouchMove(
                    mContext, getTargetDisplayId(), slidePoint.x, mSlideStartPoint.y);
            } else {
                EventInjector.getInstance().simulateTouchMove(
                    mContext, getTargetDisplayId(), mSlideStartPoint.x, slidePoint.x);
            }
        } else {
            if (!mIsHorizontal) {
                EventInjector.getInstance().simulateTouchMove(
                    mContext, getTargetDisplayId(), mSlideStartPoint.x, slidePoint.y);
            } else {
                EventInjector.getInstance().simulateTouchMove(
                    mContext, getTargetDisplayId(), slidePoint.y, mSlideStartPoint.y);
            }
        }
    }

    @Override
    public void onSlideUp(boolean isHorizontalSliding, @NotNull PointF pointF) {
        if (!mIsInSliding) {
            VrLog.w(mDrawerTag, "not in sliding in onSlideMove.");
            return;
        }
        PointF slidePoint = changeNormalRatioToScreen(pointF);
        slideUp(isHorizontalSliding, slidePoint);
        // Clear the start point and flag so a later move or up without a new down is rejected.
        mSlideStartPoint = new PointF();
        mIsInSliding = false;
    }

    private void slideUp(boolean isHorizontalSliding, PointF slidePoint) {
        if (isHorizontalSliding) {
            if (!mIsHorizontal) {
                EventInjector.getInstance().simulateTouchUp(
                    mContext, getTargetDisplayId(), slidePoint.x, mSlideStartPoint.y);
            } else {
                EventInjector.getInstance().simulateTouchUp(
                    mContext, getTargetDisplayId(), mSlideStartPoint.x, slidePoint.x);
            }
        } else {
            if (!mIsHorizontal) {
                EventInjector.getInstance().simulateTouchUp(
                    mContext, getTargetDisplayId(), mSlideStartPoint.x, slidePoint.y);
            } else {
                EventInjector.getInstance().simulateTouchUp(
                    mContext, getTargetDisplayId(), slidePoint.y, mSlideStartPoint.y);
            }
        }
    }

    public void updateCaptureByScale(float scale) {
        // Before glInit no capture is running, so there is nothing to resize.
        if (!mIsInit) {
            return;
        }
        // The screen is marked inactive during the resize, so drawSelf skips frames while the
        // capture display changes resolution.
        mIsActive = false;
        int resolution = ScreenDataUtils.getCaptureResolutionByScale(scale);
        mCaptureDisplay.resizeCaptureDisplay(resolution);
        mIsActive = true;
    }
}
