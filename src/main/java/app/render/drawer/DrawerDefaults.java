/*
 * Holds shared drawing constants: a square quad centred on the origin at z = 0.0001, with corners
 * given left-up, right-up, left-down and right-down, and a palette of colors built from ARGB ints,
 * some of them translucent.
 */
package app.render.drawer;

import app.collision.RectInfo;
import app.log.VectorUtil.Vec3;

import android.graphics.Color;

public class DrawerDefaults {
    public static final RectInfo defaultQuad = new RectInfo(
            new Vec3(-0.10285715f, 0.10285715f, 0.0001f),
            new Vec3(0.10285715f, 0.10285715f, 0.0001f),
            new Vec3(-0.10285715f, -0.10285715f, 0.0001f),
            new Vec3(0.10285715f, -0.10285715f, 0.0001f));
    public static final Color white = Color.valueOf(Color.WHITE);
    public static final Color halfBlack = Color.valueOf(0x7f000000);
    public static final Color lightGray = Color.valueOf(0xffdddddd);
    public static final Color blue = Color.valueOf(0xff006cde);
    public static final Color overlayColor = Color.valueOf(0x61dddddd);
    public static final Color darkGray = Color.valueOf(0xff2a2c2e);
}
