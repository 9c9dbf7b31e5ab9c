package com.ralrelin.medicredits.ui;

import com.ralrelin.medicredits.R;

/**
 * Maps the user's font size setting to a font style or a font scale.
 */
public class FontStyleHelper {

    /**
     * Map the user's font size setting to the corresponding style.
     *
     * @param userSetting
     *            0 for small, 2 for large, anything else for medium.
     * @return The font style corresponding to the user preference.
     */
    public static int getFontStyle(final int userSetting) {
        // Setting 1 and any out-of-range value fall through to the medium style.
        int fontStyle;

        switch (userSetting) {
            case 0:
                fontStyle = R.style.FontStyle_Small;
                break;
            case 2:
                fontStyle = R.style.FontStyle_Large;
                break;
            default:
                // If anything else, use medium.
                fontStyle = R.style.FontStyle_Medium;
        }
        return fontStyle;
    }

    /**
     * Map the user's font size setting to the corresponding font scale.
     *
     * @param userSetting
     *            0 for small, 2 for large, anything else for medium.
     * @return The font scale in percent corresponding to the user preference.
     */
    public static int getFontScale(final int userSetting) {
        int fontScale;

        switch (userSetting) {
            case 0:
                // The scales are percentages: 80, 100 and 130. Large text at 16 thus becomes 16 ×
                // 130 / 100 = 20.8.
                fontScale = 80;
                break;
            case 2:
                fontScale = 130;
                break;
            default:
                // If anything else, use medium.
                fontScale = 100;
        }
        return fontScale;
    }
}
