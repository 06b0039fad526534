package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        /**
         * Background color of the CardView.
         */
        public static final int cardBackgroundColor = 2130968702;
        /**
         * Corner radius for the CardView.
         * @attr ref androidx.cardview.R.styleable#CardView_cardCornerRadius
         */
        public static final int cardCornerRadius = 2130968703;
        /**
         * Elevation of the CardView
         * @attr ref androidx.cardview.R.styleable#CardView_cardElevation
         */
        public static final int cardElevation = 2130968704;
        /**
         * Max Elevation of the CardView
         * @attr ref androidx.cardview.R.styleable#CardView_cardMaxElevation
         */
        public static final int cardMaxElevation = 2130968706;
        /**
         * Boolean flag for CardView's corner behavior
         * @attr ref androidx.cardview.R.styleable#CardView_cardPreventCornerOverlap
         */
        public static final int cardPreventCornerOverlap = 2130968707;
        /**
         * Boolean flag for CardView's padding behavior
         * @attr ref androidx.cardview.R.styleable#CardView_cardUseCompatPadding
         */
        public static final int cardUseCompatPadding = 2130968708;
        public static final int cardViewStyle = 2130968709;
        /**
         * Inner padding between the edges of the Card and children of the
         * CardView.
         * @attr ref androidx.cardview.R.styleable#CardView_contentPadding
         */
        public static final int contentPadding = 2130968818;
        /**
         * Bottom inner padding between the edges of the Card and children of the
         * CardView.
         * @attr ref androidx.cardview.R.styleable#CardView_contentPaddingBottom
         */
        public static final int contentPaddingBottom = 2130968819;
        /**
         * Left inner padding between the edges of the Card and children of the
         * CardView.
         * @attr ref androidx.cardview.R.styleable#CardView_contentPaddingLeft
         */
        public static final int contentPaddingLeft = 2130968821;
        /**
         * Right inner padding between the edges of the Card and children of the
         * CardView.
         * @attr ref androidx.cardview.R.styleable#CardView_contentPaddingRight
         */
        public static final int contentPaddingRight = 2130968822;
        /**
         * Top inner padding between the edges of the Card and children of the
         * CardView.
         * @attr ref androidx.cardview.R.styleable#CardView_contentPaddingTop
         */
        public static final int contentPaddingTop = 2130968824;

        private attr() {}
    }

    public static final class color {
        /**
         * Default CardView theme color background
         */
        public static final int cardview_dark_background = 2131099689;
        /**
         * Default CardView theme color background
         */
        public static final int cardview_light_background = 2131099690;
        public static final int cardview_shadow_end_color = 2131099691;
        public static final int cardview_shadow_start_color = 2131099692;

        private color() {}
    }
    /**
     * Dimension values
     */
    public static final class dimen {
        /**
         * Default CardView Compat inset
         */
        public static final int cardview_compat_inset_shadow = 2131165264;
        /**
         * Default CardView preferred elevation
         */
        public static final int cardview_default_elevation = 2131165265;
        /**
         * Default CardView preferred corner radius.
         */
        public static final int cardview_default_radius = 2131165266;

        private dimen() {}
    }

    public static final class style {
        public static final int CardView = 2131820773;
        public static final int Base_CardView = 2131820558;
        public static final int CardView_Dark = 2131820774;
        public static final int CardView_Light = 2131820775;

        private style() {}
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = {
            android.R.attr.minWidth, android.R.attr.minHeight, attr.cardBackgroundColor, attr.cardCornerRadius, attr.cardElevation, attr.cardMaxElevation, attr.cardPreventCornerOverlap, attr.cardUseCompatPadding, attr.contentPadding, attr.contentPaddingBottom, attr.contentPaddingLeft, attr.contentPaddingRight, attr.contentPaddingTop
        };

        private styleable() {}
    }
}
