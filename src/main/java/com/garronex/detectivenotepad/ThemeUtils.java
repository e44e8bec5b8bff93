/*
 * Translates a theme id, which is a string resource id from themeNameIds stored as the int
 * preference "theme", into style and colour resources. getThemeId reads and checks the stored id;
 * getTheme, getThemeNoActionBar and getColorByTheme then map it through parallel switches on the
 * same ids. Each switch starts from a default resource, so default_theme and unrecognised ids get
 * the default style or colour, except the accent switch, which has its own fallback. Adding a
 * theme means a new themeNameIds entry plus a case in every switch; otherwise the new id silently
 * falls through to the defaults.
 */
package com.garronex.detectivenotepad;

import android.content.Context;
import android.preference.PreferenceManager;

public class ThemeUtils {
    /**
     * Selectors for the colour kind passed to getColorByTheme; any other value is treated as
     * COLOR_PRIMARY.
     */
    public static final int COLOR_PRIMARY = 1;
    public static final int COLOR_ACCENT = 2;
    public static final int COLOR_PRIMARY_FADED = 3;

    /**
     * The values here are the ids the picker tags its buttons with and persists, and their order
     * is the order of the buttons in the picker.
     */
    public static final int[] themeNameIds = {
            R.string.default_theme,
            R.string.gray_theme,
            R.string.pink_theme,
            R.string.mint_theme,
            R.string.blue_theme,
            R.string.brown_theme,
            R.string.mustard_theme,
            R.string.plum_theme,
            R.string.green_theme,
            R.string.peacock_theme,
            R.string.scarlet_theme,
            R.string.white_theme
    };

    public static int getTheme(final Context context) {
        // Uses the stored theme id, already replaced by default_theme when it names no non-empty
        // string.
        return getTheme(getThemeId(context));
    }

    public static int getTheme(final int themeId) {
        // No case exists for default_theme, so it and any unknown id keep AppTheme.
        int theme = R.style.AppTheme;

        switch (themeId) {
            case R.string.gray_theme:
                theme = R.style.AppThemeGray;
                break;
            case R.string.pink_theme:
                theme = R.style.AppThemePink;
                break;
            case R.string.mint_theme:
                theme = R.style.AppThemeMint;
                break;
            case R.string.blue_theme:
                theme = R.style.AppThemeBlue;
                break;
            case R.string.brown_theme:
                theme = R.style.AppThemeBrown;
                break;
            case R.string.mustard_theme:
                theme = R.style.AppThemeMustard;
                break;
            case R.string.plum_theme:
                theme = R.style.AppThemePlum;
                break;
            case R.string.green_theme:
                theme = R.style.AppThemeGreen;
                break;
            case R.string.peacock_theme:
                theme = R.style.AppThemePeacock;
                break;
            case R.string.scarlet_theme:
                theme = R.style.AppThemeScarlet;
                break;
            case R.string.white_theme:
                theme = R.style.AppThemeWhite;
                // For example, R.string.white_theme gives AppThemeWhite, while Integer.MAX_VALUE
                // gives AppTheme.
                break;
        }

        return theme;
    }

    public static int getThemeNoActionBar(final Context context) {
        // Same mapping as getTheme but to the NoActionBar styles; it has only a Context form, so
        // the theme id always comes from preferences.
        int theme = R.style.AppTheme_NoActionBar;

        switch (getThemeId(context)) {
            case R.string.gray_theme:
                theme = R.style.AppThemeGray_NoActionBar;
                break;
            case R.string.pink_theme:
                theme = R.style.AppThemePink_NoActionBar;
                break;
            case R.string.mint_theme:
                theme = R.style.AppThemeMint_NoActionBar;
                break;
            case R.string.blue_theme:
                theme = R.style.AppThemeBlue_NoActionBar;
                break;
            case R.string.brown_theme:
                theme = R.style.AppThemeBrown_NoActionBar;
                break;
            case R.string.mustard_theme:
                theme = R.style.AppThemeMustard_NoActionBar;
                break;
            case R.string.plum_theme:
                theme = R.style.AppThemePlum_NoActionBar;
                break;
            case R.string.green_theme:
                theme = R.style.AppThemeGreen_NoActionBar;
                break;
            case R.string.peacock_theme:
                theme = R.style.AppThemePeacock_NoActionBar;
                break;
            case R.string.scarlet_theme:
                theme = R.style.AppThemeScarlet_NoActionBar;
                break;
            case R.string.white_theme:
                theme = R.style.AppThemeWhite_NoActionBar;
                break;
        }

        return theme;
    }

    /**
     * Works in two steps: the switch picks a colour resource id for the theme, then Resources
     * turns that id into a colour value. For example, COLOR_ACCENT with mustard_theme picks
     * colorText, because getColorAccent has no mustard case.
     */
    public static int getColorByTheme(int colorType, int themeId, final Context context) {
        int color;

        switch (colorType) {
            case COLOR_PRIMARY:
                color = getColorPrimary(themeId);
                break;
            case COLOR_ACCENT:
                color = getColorAccent(themeId);
                break;
            case COLOR_PRIMARY_FADED:
                color = getColorPrimaryFaded(themeId);
                break;
            default:
                // An unknown colour kind, such as 0 or 4, is handled as primary rather than
                // rejected.
                color = getColorPrimary(themeId);
        }

        return context.getResources().getColor(color);
    }

    public static int getColorByTheme(int colorType, final Context context) {
        // Resolves the colour for the stored theme, which the picker does not use because it needs
        // every theme's colour.
        return getColorByTheme(colorType, getThemeId(context), context);

    }

    private static int getColorPrimary(int themeId) {
        // default_theme and unknown ids keep colorPrimary.
        int colorRes = R.color.colorPrimary;

        switch (themeId) {
            case R.string.gray_theme:
                colorRes = R.color.colorPrimaryGray;
                break;
            case R.string.pink_theme:
                colorRes = R.color.colorPrimaryPink;
                break;
            case R.string.mint_theme:
                colorRes = R.color.colorPrimaryMint;
                break;
            case R.string.blue_theme:
                colorRes = R.color.colorPrimaryBlue;
                break;
            case R.string.brown_theme:
                colorRes = R.color.colorPrimaryBrown;
                break;
            case R.string.mustard_theme:
                colorRes = R.color.colorPrimaryMustard;
                break;
            case R.string.plum_theme:
                colorRes = R.color.colorPrimaryPlum;
                break;
            case R.string.green_theme:
                colorRes = R.color.colorPrimaryGreen;
                break;
            case R.string.peacock_theme:
                colorRes = R.color.colorPrimaryPeacock;
                break;
            case R.string.scarlet_theme:
                colorRes = R.color.colorPrimaryScarlet;
                break;
            case R.string.white_theme:
                colorRes = R.color.colorPrimaryWhite;
                break;
        }

        return colorRes;
    }

    private static int getColorAccent(int themeId) {
        // Unlike the other switches this has no preset value: only default_theme and the five
        // themes listed after it get their own accent colour.
        int colorRes;

        switch (themeId) {
            case R.string.default_theme:
                colorRes = R.color.colorAccent;
                break;
            case R.string.gray_theme:
                colorRes = R.color.colorAccentGray;
                break;
            case R.string.pink_theme:
                colorRes = R.color.colorAccentPink;
                break;
            case R.string.mint_theme:
                colorRes = R.color.colorAccentMint;
                break;
            case R.string.blue_theme:
                colorRes = R.color.colorAccentBlue;
                break;
            case R.string.brown_theme:
                colorRes = R.color.colorAccentBrown;
                break;
            default:
                // Mustard, plum, green, peacock, scarlet, white and any unknown id all fall back
                // to colorText.
                colorRes = R.color.colorText;
                break;
        }

        return colorRes;
    }

    private static int getColorPrimaryFaded(int themeId) {
        // default_theme and unknown ids keep colorPrimaryFaded; every other theme in themeNameIds
        // has a faded variant.
        int colorRes = R.color.colorPrimaryFaded;

        switch (themeId) {
            case R.string.gray_theme:
                colorRes = R.color.colorPrimaryFadedGray;
                break;
            case R.string.pink_theme:
                colorRes = R.color.colorPrimaryFadedPink;
                break;
            case R.string.mint_theme:
                colorRes = R.color.colorPrimaryFadedMint;
                break;
            case R.string.blue_theme:
                colorRes = R.color.colorPrimaryFadedBlue;
                break;
            case R.string.brown_theme:
                colorRes = R.color.colorPrimaryFadedBrown;
                break;
            case R.string.mustard_theme:
                colorRes = R.color.colorPrimaryFadedMustard;
                break;
            case R.string.plum_theme:
                colorRes = R.color.colorPrimaryFadedPlum;
                break;
            case R.string.green_theme:
                colorRes = R.color.colorPrimaryFadedGreen;
                break;
            case R.string.peacock_theme:
                colorRes = R.color.colorPrimaryFadedPeacock;
                break;
            case R.string.scarlet_theme:
                colorRes = R.color.colorPrimaryFadedScarlet;
                break;
            case R.string.white_theme:
                colorRes = R.color.colorPrimaryFadedWhite;
                break;
        }

        return colorRes;
    }

    public static int getThemeId(Context context) {
        // When no "theme" value is stored, the default_theme id is returned.
        int themeId = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", R.string.default_theme);

        // A stored id whose string resolves to empty text, or to no string at all, is replaced by
        // default_theme. Any other stored id is returned as is, and the switches above map unknown
        // ones to the default styles and colors.
        if (context.getResources().getText(themeId, "").length() == 0)  {
            themeId = R.string.default_theme;
        }

        return themeId;
    }
}
