package com.huawei.vrvirtualscreen.gldrawer.screen.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.huawei.vrvirtualscreen.ManagerPool;
import com.huawei.vrvirtualscreen.R;
import com.huawei.vrvirtualscreen.collision.CollisionManager;
import com.huawei.vrvirtualscreen.display.AppDisplayManager;
import com.huawei.vrvirtualscreen.gldrawer.base.Button;
import com.huawei.vrvirtualscreen.gldrawer.base.DrawerConstants;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup;
import com.huawei.vrvirtualscreen.gldrawer.base.Text;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.task.open.CoroutineHelper;
import com.huawei.vrvirtualscreen.task.open.GlTaskManager;
import com.huawei.vrvirtualscreen.utils.BitmapLoader;
import com.huawei.vrvirtualscreen.utils.ClickRecorder;
import com.huawei.vrvirtualscreen.utils.VrLog;

import kotlin.Unit;

/**
 * Button inside menus.
 * Creator for create sub screen.
 * Destroyer for destroy sub screen.
 */
public class SubScreenButton extends GlDrawerGroup {
    private static final String TAG = "SubScreenButton";

    private static final int ADD_TEXT_ID = R.string.add_sub_screen;

    private static final int REMOVE_TEXT_ID = R.string.remove_sub_screen;

    /**
     * Set from the ScreenManager listener; while true the creator state is disabled so only one
     * sub screen can be made.
     */
    private boolean mIsSubScreenCreated = false;

    private boolean mIsButtonDisabled = false;

    /**
     * Chooses which rule updateButtonDisableState applies and which ClickRecorder the button
     * holds.
     */
    private boolean mIsCreatorState = true;

    private Button mButton;

    private Text mText;

    private Bitmap mAddIcon;

    private Bitmap mRemoveIcon;

    private ClickRecorder mCreator;

    private ClickRecorder mDestroyer;

    private Context mContext;

    /**
     * constructor, load pictures, init creator button and set bind listeners.
     *
     * @param context application context
     */
    public SubScreenButton(Context context) {
        // Both recorders are built once and swapped on the button, so state changes do not create
        // new click handlers.
        mCreator = new ClickRecorder(this::onCreatorClick);
        mDestroyer = new ClickRecorder(this::onDestroyerClick);
        mDrawerTag = TAG;
        mContext = context;
        loadBitmaps(context);
        initButton();
        initText(context);
        // The listener keeps a reference to this button and is not removed in destroy.
        ScreenManager.getInstance().registerSubScreenListener(created -> {
            mIsSubScreenCreated = created;
            updateButtonDisableState();
        });
        setButtonToCreator();
    }

    private void loadBitmaps(Context context) {
        mAddIcon = BitmapLoader.getPicture(context, R.drawable.ic_add);
        mRemoveIcon = BitmapLoader.getPicture(context, R.drawable.ic_remove);
    }

    private void initButton() {
        mButton = new Button(mDrawerTag, DrawerConstants.MENU_BUTTON_INFO, null);
        mButton.setButtonStateColor(
            DrawerConstants.BUTTON_NORMAL_STATE_COLOR,
            DrawerConstants.BUTTON_HOVER_STATE_COLOR,
            DrawerConstants.BUTTON_DISABLE_STATE_COLOR);
        mButton.setFocusListener(this::onButtonFocusChanged);
        addChild(mButton);
        CollisionManager.getInstance().addStaticCollision(mButton);
    }

    private void initText(Context context) {
        mText = new Text(mDrawerTag, context, ADD_TEXT_ID);
        mText.setActive(mButton.isFocus());
        addChild(mText);
        float moveDownDistance = 0.54F;
        float[] moveDownMatrix = new float[16];
        Matrix.setIdentityM(moveDownMatrix, 0);
        Matrix.translateM(moveDownMatrix, 0, 0.0F, -moveDownDistance, 0.0F);
        mText.addLocalMatrixChange(moveDownMatrix);
    }

    private void updateButtonDisableState() {
        if (mIsCreatorState) {
            // Creator is disabled if a sub screen already exists or it was disabled from outside;
            // destroyer only follows the outside flag.
            mButton.setDisabled(mIsSubScreenCreated || mIsButtonDisabled);
        } else {
            mButton.setDisabled(mIsButtonDisabled);
        }
        updateTextActive();
    }

    private void updateTextActive() {
        // The label shows only while the button is enabled and focused.
        mText.setActive(!mButton.isDisabled() && mButton.isFocus());
    }

    /**
     * set disabled state here.
     *
     * @param isDisabled true for disable, false for enable.
     */
    public void setDisabled(boolean isDisabled) {
        // The outside flag is stored on its own so a later sub-screen event does not clear it.
        mIsButtonDisabled = isDisabled;
        updateButtonDisableState();
    }

    private void onButtonFocusChanged(boolean isFocus) {
        updateTextActive();
    }

    /**
     * change the creator state here.
     */
    public void changeToCreator() {
        setButtonToCreator();
    }

    private void setButtonToCreator() {
        mButton.setBitmap(mAddIcon);
        mButton.setClickRecorder(mCreator);
        mText.updateString(ADD_TEXT_ID);
        mIsCreatorState = true;
        updateButtonDisableState();
    }

    /**
     * change the destroyer state here.
     */
    public void changeToDestroyer() {
        mButton.setBitmap(mRemoveIcon);
        mButton.setClickRecorder(mDestroyer);
        mText.updateString(REMOVE_TEXT_ID);
        mIsCreatorState = false;
        updateButtonDisableState();
    }

    private void onCreatorClick() {
        // Clicks are dropped while disabled because the recorder itself still fires.
        if (mButton.isDisabled()) {
            return;
        }

        VrLog.i(mDrawerTag, "on sub screen creator button click");
        createVirtualDisplay();
    }

    private void onDestroyerClick() {
        if (mButton.isDisabled()) {
            return;
        }

        VrLog.i(mDrawerTag, "on sub screen destroyer button click");
        // The display is torn down on a background task while the drawer is removed on the GL
        // thread; the two are not ordered.
        destroyVirtualDisplay();
        destroySubScreenDrawer();
    }

    private void createVirtualDisplay() {
        // Display creation runs off the calling thread; the result is only logged, and the button
        // state changes only through the sub-screen listener.
        CoroutineHelper.executeAsyncTask(scope -> {
            boolean isCreatedSuccessful = AppDisplayManager.getInstance().createVirtualDisplay(mContext);
            VrLog.i(mDrawerTag, "create virtual screen " + (isCreatedSuccessful ? "success." : "failed."));
            return Unit.INSTANCE;
        });
    }

    private void destroyVirtualDisplay() {
        CoroutineHelper.executeAsyncTask(scope -> {
            VrLog.i(mDrawerTag, "destroy virtual screen.");
            AppDisplayManager.getInstance().destroyVirtualDisplay(mContext);
            return Unit.INSTANCE;
        });
    }

    private void destroySubScreenDrawer() {
        GlTaskManager manager = ManagerPool.getManager(GlTaskManager.class);
        // With no GlTaskManager available the sub-screen drawer is not destroyed and nothing is
        // logged.
        if (manager != null) {
            manager.addGlTask(() -> {
                VrLog.i(mDrawerTag, "destroy sub screen.");
                ScreenManager.getInstance().destroySubScreen();
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public void destroy() {
        // Unlike LightButton, the collision is removed after super.destroy.
        super.destroy();
        CollisionManager.getInstance().removeStaticCollision(mButton);
    }

    /**
     * update showing text here.
     */
    public void updateShowingText() {
        mText.updateString();
    }
}
