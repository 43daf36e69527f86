package com.cyterix.baseui.customviews;

public class FontFactory {

    /** The fonts the app ships; fontName is the asset file name without its extension. */
    public enum FONT_DETAILS {
        /**
         * These lower-case names become asset file names, so renaming one means renaming its font
         * files.
         */
        IMPACT("impact"),
        COMIC("comic");

        private final String fontName;

        FONT_DETAILS(String fontName) {
            this.fontName = fontName;
        }

        public String getFontName() {
            return fontName;
        }
    }
}
