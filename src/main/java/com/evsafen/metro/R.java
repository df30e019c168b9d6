package com.evsafen.metro;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_route = 2131165406;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adLayout = 2131230792;
        public static final int arrowImageView = 2131230807;
        public static final int arrowLayout = 2131230808;
        public static final int bottomLineLayout = 2131230827;
        public static final int contentLayout = 2131230870;
        public static final int descLayout = 2131230897;
        public static final int descTextView = 2131230898;
        public static final int editImageView = 2131230929;
        public static final int editLayout = 2131230930;
        public static final int iconImageLayout = 2131230989;
        public static final int iconLayout = 2131230991;
        public static final int itemLayout = 2131231007;
        public static final int lineLayout = 2131231019;
        public static final int priceALabelTextView = 2131231167;
        public static final int priceATextView = 2131231168;
        public static final int priceBLabelTextView = 2131231169;
        public static final int priceBTextView = 2131231170;
        public static final int priceCLabelTextView = 2131231171;
        public static final int priceCTextView = 2131231172;
        public static final int tagLayout = 2131231262;
        public static final int tagTextView = 2131231263;
        public static final int textLayout = 2131231284;
        public static final int timeTextView = 2131231301;
        public static final int titleDescLayout = 2131231304;
        public static final int titleLayout = 2131231306;
        public static final int titleTextView = 2131231307;
        public static final int topLineLayout = 2131231316;
        public static final int valueLayout = 2131231340;
        public static final int valueTextView = 2131231341;

        private id() {
        }
    }

    public static final class layout {
        public static final int jie_metro_layout_route = 2131427378;
        public static final int jie_metro_layout_route_list_item = 2131427379;
        public static final int jie_metro_layout_table_list_item = 2131427380;

        private layout() {
        }
    }

    public static final class string {
        public static final int defaultMetroCity = 2131820621;

        private string() {
        }
    }
}
