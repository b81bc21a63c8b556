/*
 * Four fixed arrays of drawable resource ids, looked up by position. Each array holds 45 entries,
 * so any index from 0 to 44 is valid in all four. Fields in an interface are implicitly public
 * static final, so the array references cannot be reassigned, though their elements can still be
 * written. An entry has no key but its position, so inserting or removing one shifts every later
 * index, while appending at the end keeps existing indices where they are.
 */
package com.telratia.lockapps.fingerprintlock.applock.utils;

import com.telratia.lockapps.fingerprintlock.applock.R;

public interface CONST {

    /**
     * Indices 0 to 29 hold wallpaper1 to wallpaper30, and 30 to 44 hold the fifteen gradients; for
     * example index 30 resolves to wallpaper_gradient_1 and index 44 to wallpaper_gradient_15.
     */
    Integer[] mWallpaperIds = {R.drawable.wallpaper1,
            R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5,
            R.drawable.wallpaper6, R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9,
            R.drawable.wallpaper10, R.drawable.wallpaper11, R.drawable.wallpaper12, R.drawable.wallpaper13,
            R.drawable.wallpaper14, R.drawable.wallpaper15, R.drawable.wallpaper16, R.drawable.wallpaper17,
            R.drawable.wallpaper18, R.drawable.wallpaper19, R.drawable.wallpaper20, R.drawable.wallpaper21,
            R.drawable.wallpaper22, R.drawable.wallpaper23, R.drawable.wallpaper24, R.drawable.wallpaper25,
            R.drawable.wallpaper26, R.drawable.wallpaper27, R.drawable.wallpaper28, R.drawable.wallpaper29,
            R.drawable.wallpaper30, R.drawable.wallpaper_gradient_1, R.drawable.wallpaper_gradient_2, R.drawable.wallpaper_gradient_3,
            R.drawable.wallpaper_gradient_4, R.drawable.wallpaper_gradient_5, R.drawable.wallpaper_gradient_6, R.drawable.wallpaper_gradient_7,
            R.drawable.wallpaper_gradient_8, R.drawable.wallpaper_gradient_9, R.drawable.wallpaper_gradient_10, R.drawable.wallpaper_gradient_11,
            R.drawable.wallpaper_gradient_12, R.drawable.wallpaper_gradient_13, R.drawable.wallpaper_gradient_14, R.drawable.wallpaper_gradient_15
    };
    /**
     * Ordered pin_theme1 to pin_theme45, so index i holds pin_theme(i + 1): index 0 is pin_theme1
     * and index 44 is pin_theme45. The elements are boxed Integer objects, so they are unboxed
     * wherever an int resource id is needed.
     */
    Integer[] mPinThemeIds = {R.drawable.pin_theme1, R.drawable.pin_theme2, R.drawable.pin_theme3, R.drawable.pin_theme4,
            R.drawable.pin_theme5, R.drawable.pin_theme6, R.drawable.pin_theme7, R.drawable.pin_theme8,
            R.drawable.pin_theme9, R.drawable.pin_theme10, R.drawable.pin_theme11, R.drawable.pin_theme12,
            R.drawable.pin_theme13, R.drawable.pin_theme14, R.drawable.pin_theme15
            , R.drawable.pin_theme16, R.drawable.pin_theme17, R.drawable.pin_theme18
            , R.drawable.pin_theme19, R.drawable.pin_theme20, R.drawable.pin_theme21
            , R.drawable.pin_theme22, R.drawable.pin_theme23, R.drawable.pin_theme24,
            R.drawable.pin_theme25, R.drawable.pin_theme26, R.drawable.pin_theme27
            , R.drawable.pin_theme28, R.drawable.pin_theme29, R.drawable.pin_theme30
            , R.drawable.pin_theme31, R.drawable.pin_theme32, R.drawable.pin_theme33
            , R.drawable.pin_theme34, R.drawable.pin_theme35, R.drawable.pin_theme36
            , R.drawable.pin_theme37, R.drawable.pin_theme38, R.drawable.pin_theme39
            , R.drawable.pin_theme40, R.drawable.pin_theme41, R.drawable.pin_theme42, R.drawable.pin_theme43
            , R.drawable.pin_theme44, R.drawable.pin_theme45};
    /**
     * Ordered pattern_theme1 to pattern_theme45, with the same index rule as mPinThemeIds: index i
     * holds pattern_theme(i + 1), and 45 entries match the other arrays in length.
     */
    Integer[] mPatternThemeIds = {R.drawable.pattern_theme1, R.drawable.pattern_theme2, R.drawable.pattern_theme3, R.drawable.pattern_theme4,
            R.drawable.pattern_theme5, R.drawable.pattern_theme6, R.drawable.pattern_theme7, R.drawable.pattern_theme8,
            R.drawable.pattern_theme9, R.drawable.pattern_theme10, R.drawable.pattern_theme11, R.drawable.pattern_theme12, R.drawable.pattern_theme13
            , R.drawable.pattern_theme14, R.drawable.pattern_theme15
            , R.drawable.pattern_theme16, R.drawable.pattern_theme17, R.drawable.pattern_theme18
            , R.drawable.pattern_theme19, R.drawable.pattern_theme20, R.drawable.pattern_theme21
            , R.drawable.pattern_theme22, R.drawable.pattern_theme23, R.drawable.pattern_theme24
            , R.drawable.pattern_theme25, R.drawable.pattern_theme26, R.drawable.pattern_theme27
            , R.drawable.pattern_theme28, R.drawable.pattern_theme29, R.drawable.pattern_theme30
            , R.drawable.pattern_theme31, R.drawable.pattern_theme32, R.drawable.pattern_theme33
            , R.drawable.pattern_theme34, R.drawable.pattern_theme35, R.drawable.pattern_theme36
            , R.drawable.pattern_theme37, R.drawable.pattern_theme38, R.drawable.pattern_theme39
            , R.drawable.pattern_theme40, R.drawable.pattern_theme41, R.drawable.pattern_theme42, R.drawable.pattern_theme43
            , R.drawable.pattern_theme44, R.drawable.pattern_theme45};


    /**
     * Repeats pin_circle_white_alpha, pin_rectange_white_alpha and pin_hexa_white_alpha fifteen
     * times, giving 45 entries, as many as mPinThemeIds. The shape at index i follows i % 3: index
     * 4 gives 4 % 3 = 1, pin_rectange_white_alpha, and index 44 gives 2, pin_hexa_white_alpha. The
     * comma before the closing brace is legal in a Java array initializer and adds no element.
     */
    Integer[] pinBgIds = {R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,
            R.drawable.pin_circle_white_alpha, R.drawable.pin_rectange_white_alpha, R.drawable.pin_hexa_white_alpha,};


}
