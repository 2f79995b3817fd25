package com.pelmetia.qrcode;

public final class R {

    private R() { }

    public static final class anim {
        public static final int notification = 2130837540;

        private anim() { }
    }

    public static final class color {
        public static final int dark_gray2 = 2131034162;
        public static final int color_button = 2131034159;
        public static final int light_gray = 2131034214;
        public static final int seek_bar_background = 2131034717;
        public static final int selected_color_pressed = 2131034719;
        public static final int settings_color = 2131034720;
        public static final int black = 2131034145;
        public static final int translucent_black = 2131034730;
        public static final int dark_gray = 2131034161;
        public static final int gray = 2131034209;
        public static final int ic_launcher_background = 2131034213;
        public static final int translucent_white = 2131034731;
        public static final int selected_color = 2131034718;
        public static final int gray2 = 2131034210;
        public static final int settings_line_color = 2131034721;
        public static final int color_button_black = 2131034160;
        public static final int check_color = 2131034158;
        public static final int transparent = 2131034732;
        public static final int white2 = 2131034734;
        public static final int white = 2131034733;
        public static final int white3 = 2131034735;

        private color() { }
    }

    public static final class drawable {
        public static final int scan_icon = 2131165401;
        public static final int generate_button_background = 2131165314;
        public static final int cursor = 2131165308;
        public static final int save_icon = 2131165400;
        public static final int link_icon = 2131165329;
        public static final int ic_launcher_foreground = 2131165321;
        public static final int pencil_icon = 2131165398;
        public static final int qr_icon = 2131165399;
        public static final int copy_icon = 2131165307;
        public static final int shape_scan_result = 2131165403;
        public static final int shape_edit_text = 2131165402;

        private drawable() { }
    }

    public static final class id {
        public static final int line2 = 2131230957;
        public static final int scan_button = 2131231077;
        public static final int edit_text = 2131230892;
        public static final int line1 = 2131230956;
        public static final int scan_result_view = 2131231079;
        public static final int qr_image = 2131231061;
        public static final int copy_button = 2131230850;
        public static final int link_button = 2131230960;
        public static final int scan_result_text = 2131231078;
        public static final int scanner_view = 2131231080;
        public static final int save_button = 2131231072;
        public static final int generate_button = 2131230919;

        private id() { }
    }

    public static final class layout {
        public static final int activity_generate = 2131427356;
        public static final int activity_scan = 2131427357;

        private layout() { }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;

        private mipmap() { }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int permit_storage = 2131689614;
        public static final int save_success = 2131689621;
        public static final int enter_text = 2131689513;
        public static final int save_failed = 2131689620;
        public static final int copied = 2131689512;

        private string() { }
    }

    public static final class style {
        public static final int Theme_QrCode = 2131755595;

        private style() { }
    }

    public static final class xml {
        public static final int data_extraction_rules = 2131886081;
        public static final int backup_rules = 2131886080;

        private xml() { }
    }
}
