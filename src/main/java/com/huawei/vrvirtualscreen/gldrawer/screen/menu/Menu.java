package com.huawei.vrvirtualscreen.gldrawer.screen.menu;

import android.content.Context;

import com.huawei.vrbase.data.Matrix4;
import com.huawei.vrbase.data.Vector3;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup;
import com.huawei.vrvirtualscreen.gldrawer.screen.content.ScreenCanvasInfo;
import com.huawei.vrvirtualscreen.gldrawer.screen.open.ScreenDataUtils;
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.ScreenParts;
import com.huawei.vrvirtualscreen.manager.FeatureSwitchManager;
import com.huawei.vrvirtualscreen.utils.LayoutHelper;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Menu of Screen.
 */
public class Menu extends GlDrawerGroup implements ScreenParts {
    private static final String TAG = "MenuBar";

    private static final Matrix4 DEFAULT_ROTATION = new Matrix4().rotate(
        -20.0F, 1.0F, 0.0F, 0.0F);

    private MenuBack mMenuBack;

    private ExitButton mExitButton;

    private LightButton mLightButton;

    private RotationButton mRotationButton;

    private SubScreenButton mSubScreenButton;

    private Context mContext;

    Menu(Context context, ScreenCanvasInfo screenInfo) {
        mDrawerTag = TAG;
        mContext = context;
        // Converts canvas units into menu units by dividing by the canvas scale and multiplying by
        // the first portrait ratio.
        float horizon2POB = (1f / screenInfo.getScale())
            * ScreenDataUtils.getPortraitScaleRatios().get(0);
        // Uses the shorter side of the canvas, so the menu width is the same for portrait and
        // landscape of one screen.
        initMenuButton(screenInfo.getWidth() < screenInfo.getHeight()
            ? screenInfo.getWidth() * horizon2POB : screenInfo.getHeight() * horizon2POB);
        initExitButton();
    }

    private void initMenuButton(float screenWidth) {
        mMenuBack = new MenuBack(mContext, screenWidth);
        // keep menu back behind the menu buttons
        mMenuBack.setOrder(Integer.MIN_VALUE);
        addChild(mMenuBack);

        // Capacity 3 covers the light, rotation and optional sub-screen buttons; list order gives
        // left-to-right position.
        List<GlDrawer> layoutChildrenList = new ArrayList<>(3);
        // init menu buttons
        mLightButton = new LightButton(mContext);
        addChild(mLightButton);
        layoutChildrenList.add(mLightButton);

        mRotationButton = new RotationButton(mContext);
        addChild(mRotationButton);
        layoutChildrenList.add(mRotationButton);

        // menu only has two buttons if multi display is not supported.
        if (FeatureSwitchManager.getInstance().isSupportMultiDisplay()) {
            mSubScreenButton = new SubScreenButton(mContext);
            addChild(mSubScreenButton);
            layoutChildrenList.add(mSubScreenButton);
        }

        layoutChildren(screenWidth, layoutChildrenList);
    }

    private void initExitButton() {
        mExitButton = new ExitButton(mContext);
        addChild(mExitButton);
    }

    private void layoutChildren(float screenWidth, List<GlDrawer> children) {
        // The layout returns one transform per child; on a size mismatch the buttons keep their
        // untranslated positions and only a warning is logged.
        List<float[]> positions = LayoutHelper.horizontalEvenlyLayout(children.size(), screenWidth);

        if (positions.size() != children.size()) {
            VrLog.w(TAG, () -> "horizontal layout wrong!");
        } else {
            int childrenSize = children.size();
            for (int i = 0; i < childrenSize; i++) {
                children.get(i).addLocalMatrixChange(positions.get(i));
            }
        }
    }

    private void updateMenuPosition(ScreenCanvasInfo screenInfo) {
        Optional.ofNullable(screenInfo).ifPresent(info -> {
            // Moves the menu below the canvas by half its height plus 0.36, the menu back's half
            // height, plus a 0.32 gap; for a height of 2.0 that is 1.68.
            float translateY = screenInfo.getHeight() / 2.0F + 0.36F + 0.32F;
            Matrix4 translate = new Matrix4().translate(new Vector3(0.0F, -translateY, 0.0F));
            // Clearing first keeps repeated canvas changes from stacking transforms; rotation is
            // added before translation.
            clearLocalMatrixChange();
            addLocalMatrixChange(DEFAULT_ROTATION.getArray());
            addLocalMatrixChange(translate.getArray());
        });
    }

    @Override
    public void onScreenCanvasInfoChanged(@NotNull ScreenCanvasInfo info) {
        updateMenuPosition(info);
    }

    void bindToScreen(boolean isMainScreen) {
        // The sub-screen button exists only when multi display is supported, so this is a no-op
        // otherwise.
        Optional.ofNullable(mSubScreenButton).ifPresent(button -> {
            if (isMainScreen) {
                button.changeToCreator();
            } else {
                button.changeToDestroyer();
            }
        });
    }

    void updateShowingText() {
        mLightButton.updateShowingText();
        mRotationButton.updateShowingText();
        mExitButton.updateShowingText();
        Optional.ofNullable(mSubScreenButton).ifPresent(
            SubScreenButton::updateShowingText
        );
    }
}
