package com.mj.tv.alisdklibrary;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int ASBaseTheme = 2131820544;
        public static final int Theme_Global_background = 2131820876;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755083;
        public static final int qr_pay_hint = 2131755264;
        public static final int qr_pay_hint_success = 2131755265;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int pay_result_fail = 2131623937;
        public static final int pay_result_ok = 2131623938;
        public static final int qr_pay_background = 2131623939;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int activity_pay_result = 2131492927;
        public static final int activity_qr_pay = 2131492935;

        private layout() {
        }
    }

    public static final class id {
        public static final int qr_pay_image = 2131362457;
        public static final int qr_pay_order_no = 2131362458;
        public static final int qr_pay_price = 2131362459;
        public static final int qr_pay_result = 2131362460;
        public static final int tv_qr_pay_hint = 2131362702;

        private id() {
        }
    }

    public static final class drawable {
        public static final int qr_pay_circual_background = 2131231392;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int pay_result_image_height = 2131166309;
        public static final int pay_result_image_width = 2131166310;
        public static final int qr_image_background_height = 2131166316;
        public static final int qr_image_background_margin_top = 2131166317;
        public static final int qr_image_background_width = 2131166318;
        public static final int qr_image_height = 2131166319;
        public static final int qr_image_margin_top = 2131166320;
        public static final int qr_image_width = 2131166321;
        public static final int qr_pay_hint_text_size = 2131166322;
        public static final int qr_pay_order_hint_margin_top = 2131166323;
        public static final int qr_pay_order_no_margin_top = 2131166324;
        public static final int qr_pay_order_no_text_size = 2131166325;
        public static final int qr_pay_price_margin_top = 2131166326;
        public static final int qr_pay_price_text_size = 2131166327;

        private dimen() {
        }
    }

    public static final class color {
        public static final int global_background = 2131099783;
        public static final int global_black = 2131099784;
        public static final int qr_pay_cyan = 2131099885;
        public static final int qr_pay_grey = 2131099886;
        public static final int qr_pay_yellow = 2131099887;

        private color() {
        }
    }
}
