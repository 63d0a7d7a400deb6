package com.huawei.vrvirtualscreen.gldrawer.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.huawei.vrvirtualscreen.ManagerPool;
import com.huawei.vrvirtualscreen.collision.Collision;
import com.huawei.vrvirtualscreen.collision.Intersection;
import com.huawei.vrvirtualscreen.collision.RectCollision;
import com.huawei.vrvirtualscreen.collision.RectInfo;
import com.huawei.vrvirtualscreen.task.open.GlTaskManager;
import com.huawei.vrvirtualscreen.utils.BufferUtil;
import com.huawei.vrvirtualscreen.utils.ClickRecorder;
import com.huawei.vrvirtualscreen.utils.RectLocationRecorder;
import com.huawei.vrvirtualscreen.utils.ShaderUtil;
import com.huawei.vrvirtualscreen.utils.VectorUtil;
import app.log.VrLogger;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import kotlin.Unit;

/**
 * Texture drawer
 *
 */
public class TextureDrawer extends GlDrawer implements RectCollision {
  private static final String DEFAULT_TAG = "TextureDrawer";

  private static final int TEXTURE_GRID = 0;

  private static final int POSITION_SIZE = 3;

  private static final int UV_SIZE = 2;

  private static final int POSITION_BYTES_OFFSET = 0;

  /**
   * Byte offset of u,v inside one vertex: three position floats of 4 bytes each put it at 12. Keep
   * it in step with POSITION_SIZE.
   */
  private static final int UV_BYTES_OFFSET = 3 * 4;

  private static final String VERTEX_SHADER =
    "uniform mat4 uMvpMatrix;" + System.lineSeparator()
      + "attribute vec3 aPosition;" + System.lineSeparator()
      + "attribute vec2 aTextureCoord;" + System.lineSeparator()
      + "varying vec2 vTextureCoord;" + System.lineSeparator()
      + "void main() {" + System.lineSeparator()
      + "    gl_Position = uMvpMatrix * vec4(aPosition, 1);" + System.lineSeparator()
      + "    vTextureCoord = aTextureCoord;" + System.lineSeparator()
      + "}";

  private static final String FRAGMENT_SHADER =
    "precision mediump float;" + System.lineSeparator()
      + "uniform sampler2D sTexture;" + System.lineSeparator()
      + "uniform vec4 uShowColor;" + System.lineSeparator()
      + "varying vec2 vTextureCoord;" + System.lineSeparator()
      + "void main() {" + System.lineSeparator()
      + "    vec4 textureColor = texture2D(sTexture, vTextureCoord);" + System.lineSeparator()
      + "    gl_FragColor = textureColor * uShowColor;" + System.lineSeparator()
      + "}";

  /**
   * Each vertex is 5 floats (x, y, z, u, v), 20 floats in all. The zero positions are overwritten
   * from the location in the constructor; only the u,v corners stay fixed.
   */
  private static final float[] DEFAULT_VERTEX_DATA = {
    // lt x, y, z, u, v
    0, 0, 0, 0, 0, // left up
    // rt x, y, z, u, v
    0, 0, 0, 1, 0, // right up
    // ld x, y, z, u, v
    0, 0, 0, 0, 1, // left down
    // rd x, y, z, u, v
    0, 0, 0, 1, 1, // right down
  };

  /**
   * Two triangles, 0-1-2 and 1-2-3, which share the right-up to left-down diagonal and together
   * cover the quad.
   */
  private static final int[] DEFAULT_INDICES_DATA = {0, 1, 2, 1, 2, 3};

  /**
   * White with alpha 1 leaves the sampled texture color unchanged, because the shader multiplies
   * the texture by this color.
   */
  private static final Color DEFAULT_SHOW_COLOR = Color.valueOf(1.0f, 1.0f, 1.0f);

  // handles
  private int mProgram;

  private int mPositionHandle;

  private int mMatrixHandle;

  private int mTextureHandle;

  private int mTextureCoordHandle;

  private int mShowColorHandle;

  // datas
  protected float[] mVertexData = Arrays.copyOf(DEFAULT_VERTEX_DATA, DEFAULT_VERTEX_DATA.length);

  protected int[] mIndicesData = Arrays.copyOf(DEFAULT_INDICES_DATA, DEFAULT_INDICES_DATA.length);

  private Color mShowColor = DEFAULT_SHOW_COLOR;

  // open gl variables
  private int mGlBlendSource = GLES20.GL_SRC_ALPHA;

  private int mGlBlendDestination = GLES20.GL_ONE_MINUS_SRC_ALPHA;

  // vbo, ebo, texture id
  private int[] mTextureId = new int[1];

  private int[] mVbo = new int[1];

  private int[] mEbo = new int[1];

  // bitmap
  private Bitmap mBitmap;

  // bitmap use mipmap flag
  private boolean mIsMipmap = false;

  private boolean mIsBitmapUpdate = false;

  // is whole init
  private boolean mIsInit = false;

  // is draw out of parent layer, default false
  private boolean mIsOutOfParent = false;

  // event handler
  private Consumer<Integer> mEventHandler;

  // real time location
  protected RectLocationRecorder mRealTimeLocation;

  // click recorder
  private ClickRecorder mClickRecorder;

  // focus event listener
  private Consumer<Boolean> mFocusListener;

  // collide event listener
  private BiConsumer<Intersection, Collision> mCollideCallback;

  /**
   * Texture drawer init.
   *
   * @param logTag log tag
   * @param location location
   * @param bitmap draw bitmap, support null
   */
  public TextureDrawer(String logTag, @NonNull RectInfo location, Bitmap bitmap) {
    // A null tag falls back to DEFAULT_TAG and is logged as an error.
    mDrawerTag = Optional.ofNullable(logTag).orElseGet(() -> {
      VrLogger.error(DEFAULT_TAG, () -> "param tag error! use default tag.");
      return DEFAULT_TAG;
    });
    mRealTimeLocation = new RectLocationRecorder(location);
    mBitmap = bitmap;

    // init vertex data
    updateVertexData(mRealTimeLocation.getInfo());
  }

  /**
   * Set whether the texture uses mipmap.
   *
   * @param isMipmap use mipmap
   */
  public void setTextureIsMipmap(boolean isMipmap) {
    mIsMipmap = isMipmap;
    // Marks the texture for re-upload, so the new filter settings and mipmaps take effect on the
    // next drawSelf.
    mIsBitmapUpdate = true;
  }

  /**
   * The offsets 0, 5, 10 and 15 are the starts of the four vertices, in the same corner order as
   * DEFAULT_VERTEX_DATA. Changing one order without the other would swap texture corners.
   */
  private void updateVertexData(RectInfo location) {
    VectorUtil.enterPointInfoIntoArray(location.getLeftUp(), mVertexData, 0);
    VectorUtil.enterPointInfoIntoArray(location.getRightUp(), mVertexData, 5);
    VectorUtil.enterPointInfoIntoArray(location.getLeftDown(), mVertexData, 10);
    VectorUtil.enterPointInfoIntoArray(location.getRightDown(), mVertexData, 15);
  }

  /**
   * Set new location.
   *
   * @param location new location
   */
  public void setNewLocation(RectInfo location) {
    // A null location is ignored. The vertex array and collision location change at once, but the
    // GPU buffer is rewritten only later, when the queued GL task runs. If no GlTaskManager is
    // registered, that upload never happens here.
    Optional.ofNullable(location).ifPresent(gl -> {
      // change real time data
      updateVertexData(gl);

      // change real time location
      mRealTimeLocation.changeBaseLocation(gl);

      // update vbo
      GlTaskManager mainTaskManager = ManagerPool.getManager(GlTaskManager.class);
      if (mainTaskManager != null) {
        mainTaskManager.addGlTask(() -> {
          updateVbo();
          return Unit.INSTANCE;
        });
      }
    });
  }

  /**
   * Set collide event callback.
   *
   * @param collideCallback collide callback
   */
  public void setCollideCallback(BiConsumer<Intersection, Collision> collideCallback) {
    mCollideCallback = collideCallback;
  }

  /**
   * Set event handler.
   *
   * @param eventHandler handler
   */
  public void setEventHandler(Consumer<Integer> eventHandler) {
    mEventHandler = eventHandler;
  }

  /**
   * Set click recorder, default mClickRecorder is null.
   *
   * @param clickRecorder click recorder
   */
  public void setClickRecorder(ClickRecorder clickRecorder) {
    mClickRecorder = clickRecorder;
  }

  /**
   * Set focus listener.
   *
   * @param focusListener focus listener
   */
  public void setFocusListener(Consumer<Boolean> focusListener) {
    mFocusListener = focusListener;
  }

  @Override
  public void glInit() {
    VrLogger.info(mDrawerTag, () -> "TextureDrawer glInit with flag " + mIsInit);
    // realInit runs only while mIsInit is false, so repeated calls do not allocate a second
    // texture, program or buffers.
    Optional.of(mIsInit).filter(flag -> !flag).ifPresent(success -> realInit());
  }

  private void realInit() {
    createTexture();
    prepareShaderProgram();
    prepareData();
    // Set only after every GL resource exists; updateVbo and destroy rely on this flag to know the
    // handles are valid.
    mIsInit = true;
  }

  private void createTexture() {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    // TEXTURE_GRID + 1 is one name, stored at index TEXTURE_GRID (0). The same count is used for
    // the VBO, EBO and the deletes in destroy.
    GLES20.glGenTextures(TEXTURE_GRID + 1, mTextureId, 0);
    prepareTexture();
  }

  private void prepareTexture() {
    // With a null bitmap, nothing is uploaded and mIsBitmapUpdate is left as it was. A pending
    // update then stays pending and is retried on each draw.
    Optional.ofNullable(mBitmap).ifPresent(tex -> {
      // bind texture
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId[TEXTURE_GRID]);
      // configure texture
      if (mIsMipmap) {
        // The mipmap filter is only meaningful once mipmaps exist, which is why glGenerateMipmap
        // follows the upload below when mIsMipmap is set.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
          GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
          GLES20.GL_LINEAR);
      } else {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      }
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      // load the bitmap into the bound texture
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tex, 0);
      // use mipmap
      if (mIsMipmap) {
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
      }
      // reset texture
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
      // Cleared only after an actual upload, so a bitmap change is applied exactly once.
      mIsBitmapUpdate = false;
    });
  }

  private void prepareShaderProgram() {
    mProgram = ShaderUtil.prepareShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    mMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMvpMatrix");
    mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
    mTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
    mTextureHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
    mShowColorHandle = GLES20.glGetUniformLocation(mProgram, "uShowColor");
  }

  private void prepareData() {
    // vbo
    GLES20.glGenBuffers(TEXTURE_GRID + 1, mVbo, 0);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo[TEXTURE_GRID]);
    // 20 floats × 4 bytes gives 80 bytes for the vertex buffer. The index buffer below is 6 ints ×
    // 4 bytes, 24 bytes.
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertexData.length * Float.BYTES,
      BufferUtil.toFloatBuffer(mVertexData), GLES20.GL_STATIC_DRAW);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    // ebo
    GLES20.glGenBuffers(TEXTURE_GRID + 1, mEbo, 0);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mEbo[TEXTURE_GRID]);
    GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndicesData.length * Integer.BYTES,
      BufferUtil.toIntBuffer(mIndicesData), GLES20.GL_STATIC_DRAW);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
  }

  protected void updateVbo() {
    if (!mIsInit) {
      VrLogger.warn(mDrawerTag, () -> "warning, updateVbo but not do glInit.");
    } else {
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo[TEXTURE_GRID]);
      // Rewrites the whole vertex array with glBufferData rather than patching it, so the size
      // must match mVertexData.length.
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertexData.length * Float.BYTES,
        BufferUtil.toFloatBuffer(mVertexData), GLES20.GL_STATIC_DRAW);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
  }

  /**
   * Set new bitmap.
   *
   * @param show new bitmap
   */
  public void setBitmap(Bitmap show) {
    // Null, or a bitmap equal to the current one, is ignored, which avoids a needless texture
    // re-upload.
    Optional.ofNullable(show).filter(newTex -> !newTex.equals(mBitmap)).ifPresent(realShow -> {
      mBitmap = realShow;
      mIsBitmapUpdate = true;
    });
  }

  /**
   * Set different show color.
   *
   * @param showColor new color
   */
  public void setBitmapShowColor(Color showColor) {
    Optional.ofNullable(showColor).ifPresent(color -> this.mShowColor = showColor);
  }

  /**
   * Set new open gl blend parameter.
   *
   * @param sourceFactor open gl blend parameter
   * @param destinationFactor open gl blend parameter
   */
  public void setGlBlend(int sourceFactor, int destinationFactor) {
    mGlBlendSource = sourceFactor;
    mGlBlendDestination = destinationFactor;
  }

  /**
   * Set draw out of parent layer.
   *
   * @param isOutOfParent is out of parent layer
   */
  public void setOutOfParent(boolean isOutOfParent) {
    mIsOutOfParent = isOutOfParent;
  }

  @Override
  public void drawSelf(float[] vpMatrix) {
    // If glInit was never called, initialisation happens here, which requires drawSelf to run on
    // the GL thread.
    if (!mIsInit) {
      VrLogger.warn(mDrawerTag, () -> "warning, have not do gl init, do now.");
      glInit();
    }

    // update texture
    if (mIsBitmapUpdate) {
      // Pending bitmap or mipmap changes are uploaded here on the GL thread, before drawing,
      // whether or not the drawer is active.
      updateBitmap();
    }

    if (isActive()) {
      // A null vpMatrix skips the draw, but the init and texture upload above still happen.
      Optional.ofNullable(vpMatrix).ifPresent(this::realDraw);
    }
  }

  private void updateBitmap() {
    prepareTexture();
  }

  private void realDraw(float[] vpMatrix) {
    drawStatePrepare();

    setMvpData(vpMatrix);
    setShowColorIntoShader();

    setVertexDataAndDraw();

    drawStateReset();
  }

  private void drawStatePrepare() {
    GLES20.glEnable(GLES20.GL_BLEND);
    // By default this is standard alpha blending (source alpha, one minus source alpha);
    // setGlBlend replaces both factors.
    GLES20.glBlendFunc(mGlBlendSource, mGlBlendDestination);
    GLES20.glUseProgram(mProgram);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId[TEXTURE_GRID]);
  }

  private void setMvpData(float[] vpMatrix) {
    float[] m = new float[16];
    // When out of parent, the parent matrix is left out, so only the local transform places the
    // quad.
    if (mIsOutOfParent) {
      m = getLocalMatrix().clone();
    } else {
      Matrix.multiplyMM(m, 0, getParentMatrix(), 0, getLocalMatrix(), 0);
    }
    // The final matrix is vp × (parent ×) local, in column-major order as android.opengl.Matrix
    // expects.
    Matrix.multiplyMM(m, 0, vpMatrix, 0, m.clone(), 0);
    GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, BufferUtil.toFloatBuffer(m));

    // Points the sampler at unit 0, the unit activated in drawStatePrepare.
    GLES20.glUniform1i(mTextureHandle, TEXTURE_GRID);
  }

  private void setShowColorIntoShader() {
    GLES20.glUniform4f(mShowColorHandle, mShowColor.red(), mShowColor.green(), mShowColor.blue(),
      mShowColor.alpha());
  }

  private void setVertexDataAndDraw() {
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo[TEXTURE_GRID]);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mEbo[TEXTURE_GRID]);

    // set attribute
    final long stride = (POSITION_SIZE + UV_SIZE) * Float.BYTES;
    GLES20.glEnableVertexAttribArray(mPositionHandle);
    GLES20.glVertexAttribPointer(mPositionHandle, POSITION_SIZE, GLES20.GL_FLOAT, false, (int) stride,
      POSITION_BYTES_OFFSET);

    GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
    GLES20.glVertexAttribPointer(mTextureCoordHandle, UV_SIZE, GLES20.GL_FLOAT, false, (int) stride,
      UV_BYTES_OFFSET);

    // draw
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndicesData.length, GLES20.GL_UNSIGNED_INT, 0);
    GLES20.glDisableVertexAttribArray(mPositionHandle);
    GLES20.glDisableVertexAttribArray(mTextureCoordHandle);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
  }

  private void drawStateReset() {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glUseProgram(0);
    GLES20.glDisable(GLES20.GL_BLEND);
  }

  @Override
  public void destroy() {
    // Deletes only when init has run, so no names are freed that were never generated.
    Optional.of(mIsInit).filter(flag -> flag).ifPresent(init -> {
      GLES20.glDeleteTextures(TEXTURE_GRID + 1, mTextureId, 0);
      GLES20.glDeleteBuffers(TEXTURE_GRID + 1, mVbo, 0);
      GLES20.glDeleteBuffers(TEXTURE_GRID + 1, mEbo, 0);
      GLES20.glDeleteProgram(mProgram);
    });
  }

  @Override
  protected void onMatrixChanged(float[] changeMatrix) {
    // Keeps the collision rectangle in step with transforms applied to this drawer.
    mRealTimeLocation.addMatrixChange(changeMatrix);
  }

  @Override
  public void onFocusChange(boolean isFocus) {
    super.onFocusChange(isFocus);
    // click recorder handle
    Optional.ofNullable(mClickRecorder).ifPresent(recorder -> recorder.handleFocusChange(isFocus));

    // set listener
    Optional.ofNullable(mFocusListener).ifPresent(cb -> cb.accept(isFocus));
  }

  @Override
  public void onHandlerEvent(int eventType) {
    // event handler
    Optional.ofNullable(mEventHandler).ifPresent(callback -> callback.accept(eventType));

    // click recorder handle
    Optional.ofNullable(mClickRecorder).ifPresent(recorder -> recorder.handleEvent(eventType));
  }

  @Override
  public RectInfo getInfo() {
    // Returns the location with accumulated matrix changes, not the raw constructor location.
    return mRealTimeLocation.getInfo();
  }

  @Override
  public void onCollide(Intersection intersection, Collision collision) {
    Optional.ofNullable(mCollideCallback).ifPresent(callback -> callback.accept(intersection, collision));
  }
}
