package com.huawei.vrvirtualscreen.gldrawer.base;

import android.graphics.Color;

import com.huawei.vrvirtualscreen.collision.RectInfo;
import com.huawei.vrvirtualscreen.utils.VectorUtil;

/**
 * 一些新增的显示组件所需的公共常量
 *
 */
public class DrawerConstants {
    // 移动模式下距离镜头的距离
    public static final float DISTANCE_TO_CAMERA = 7.0f;
    // 面板移动到指定高度后的Z轴长度
    public static final float PANEL_LIFT_DISTANCE = 0.5f;
    // 按钮移动到指定高度后的Z轴长度
    public static final float BUTTON_LIFT_DISTANCE = 0.0001f;

    // 面板中按钮部分（只有按钮）大小
    public static final RectInfo MENU_BUTTON_INFO =
        new RectInfo(new VectorUtil.Point3F(-0.18f, 0.18f, BUTTON_LIFT_DISTANCE),
            new VectorUtil.Point3F(0.18f, 0.18f, BUTTON_LIFT_DISTANCE),
            new VectorUtil.Point3F(-0.18f, -0.18f, BUTTON_LIFT_DISTANCE),
            new VectorUtil.Point3F(0.18f, -0.18f, BUTTON_LIFT_DISTANCE));

    // 面板中按钮部分（只有按钮）边长
    public static final float MENU_BUTTON_EDGE = 0.36f;

    // 面板后方的背景框高度
    public static final float MENU_BACKGROUND_HEIGHT = 0.72f;

    /**
     * 面板中默认的背景框长度
     */
    public static final float MENU_BACKGROUND_DEFAULT_LENGTH = 3.45f;
    /**
     * 拉伸后的背景框的边框区域，以下常量即为该图片的拉伸参数
     */
    public static final float MENU_BACKGROUND_FIXED_LEFT_LENGTH = 0.375f;
    /**
     * Each LENGTH is the border size in model units on that edge; the matching RATIO is the UV
     * fraction of the image kept unstretched for it.
     */
    public static final float MENU_BACKGROUND_FIXED_LEFT_RATIO = 0.42f;
    public static final float MENU_BACKGROUND_FIXED_RIGHT_LENGTH = 0.375f;
    public static final float MENU_BACKGROUND_FIXED_RIGHT_RATIO = 0.42f;
    public static final float MENU_BACKGROUND_FIXED_UP_LENGTH = 0.375f;
    /**
     * Up and down borders keep half of the image height each, so the stretched middle band has
     * zero height in UV space.
     */
    public static final float MENU_BACKGROUND_FIXED_UP_RATIO = 0.5f;
    public static final float MENU_BACKGROUND_FIXED_DOWN_LENGTH = 0.375f;
    public static final float MENU_BACKGROUND_FIXED_DOWN_RATIO = 0.5f;

    // 面板中的背景框额外加的长度
    public static final float MENU_BACKGROUND_PADDING = 0.32f;

    /**
     * 控制栏的高度
     */
    public static final float CONTROL_BAR_HEIGHT = 0.5f;

    /**
     * 拉伸后的控制栏的边框区域，以下常量即为拉伸参数
     */
    public static final float CONTROLBAR_FIXED_LEFT_LENGTH = 0.16f;
    /**
     * All ratios are 0.5, so left plus right fixed regions cover the whole texture width and only
     * the edge seam stretches.
     */
    public static final float CONTROLBAR_FIXED_LEFT_RATIO = 0.5f;
    public static final float CONTROLBAR_FIXED_RIGHT_LENGTH = 0.16f;
    public static final float CONTROLBAR_FIXED_RIGHT_RATIO = 0.5f;
    public static final float CONTROLBAR_FIXED_UP_LENGTH = 0.16f;
    public static final float CONTROLBAR_FIXED_UP_RATIO = 0.5f;
    public static final float CONTROLBAR_FIXED_DOWN_LENGTH = 0.16f;
    public static final float CONTROLBAR_FIXED_DOWN_RATIO = 0.5f;

    /**
     * 按钮之间的间隔长度
     */
    public static final float BUTTON_SPACE = 0.1f;

    /**
     * 文字区域的高度
     */
    public static final float TEXT_HEIGHT = 0.24f;

    /**
     * 文字和背景框之间的间隔长度
     */
    public static final float PADDING_OF_TEXT_AND_BACKGROUND = 0.06f;

    /**
     * 普通按钮颜色
     */
    public static final Color BUTTON_NORMAL_STATE_COLOR = Color.valueOf(0xffdddddd);
    /**
     * 焦点状态的按钮颜色
     */
    public static final Color BUTTON_HOVER_STATE_COLOR = Color.valueOf(0xff006cde);

    /**
     * 禁用状态的按钮颜色
     */
    public static final Color BUTTON_DISABLE_STATE_COLOR = Color.valueOf(0x61DDDDDD);

    // 退出移动模式的角度范围（单位：度）
    public static final float EXIT_MOVING_MODE_MIN_DEGREE = 20.0f;
    /**
     * Moving mode ends when the angle falls outside 20 to 140 degrees.
     */
    public static final float EXIT_MOVING_MODE_MAX_DEGREE = 140.0f;

    /**
     * 默认的字号
     */
    public static final int TEXT_DEFAULT_FONT_SIZE = 24;

    /**
     * 默认的字体阴影颜色
     */
    public static final Color TEXT_DEFAULT_SHADOW_COLOR = Color.valueOf(0x7f000000);

    /**
     * 默认的字体颜色
     */
    public static final Color TEXT_DEFAULT_COLOR = Color.valueOf(0xffffffff);

    /**
     * 默认的字体阴影的偏移量和半径
     */
    public static final float TEXT_DEFAULT_SHADOW_OFFSET_X = 0.0f;
    public static final float TEXT_DEFAULT_SHADOW_OFFSET_Y = 2.0f;
    public static final float TEXT_DEFAULT_SHADOW_RADIUS = 4.0f;

    /**
     * 背景框的默认颜色
     */
    public static final Color BACKGROUND_COLOR = Color.valueOf(0xFF2A2C2E);

    private DrawerConstants() {
    }
}
