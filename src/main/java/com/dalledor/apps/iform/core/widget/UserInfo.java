/*
 * Static drawing defaults: paint stroke width and colour, and eraser width.
 */
package com.dalledor.apps.iform.core.widget;

import android.graphics.Color;

public class UserInfo {
    public static int PaintWidth = 10;
    public static int PaintColor = Color.rgb(202,65,46);
    public static int EraserWidth = 50;

}
