package com.valnetix.util.android;

/**
 * Holds all the symbols for resources in the project.
 * <p>
 * This class simply has static inner classes for each resource type that
 * contains an {@code int} for each symbol.
 * </p>
 */
public final class R {

    /**
     * Colour ({@code <color>})
     */
    public static final class color {
        public static final int ss_background = 2131230723;
        public static final int ss_labels = 2131230722;
        public static final int ss_text = 2131230720;
        public static final int ss_text_variables = 2131230721;
    }

    /**
     * Drawables ({@code <drawable>})
     */
    public static final class drawable {
        public static final int paused = 2130837511;
        public static final int play = 2130837512;
        public static final int rss = 2130837514;
    }

    /**
     * Styles ({@code <style>})
     */
    public static final class style {
        public static final int fill = 2131165186;
        public static final int square = 2131165188;
        public static final int tall = 2131165185;
        public static final int wide = 2131165184;
        public static final int wrap = 2131165187;

        public static final int AppBaseTheme = 2131165189;

        public static final int base = 2131165190;

        public static final int ValnetixTextViewStyle = 2131165191;
        public static final int ValnetixLabelTextViewStyle = 2131165192;
        public static final int ValnetixVariableTextViewStyle = 2131165193;
        public static final int ValnetixTheme = 2131165194;
        public static final int ValnetixButtonStyle = 2131165195;
    }

    /**
     * Strings ({@code <string>})
     */
    public static final class string {
        public static final int app_name = 2131099649;
        public static final int hello = 2131099648;
    }
}
