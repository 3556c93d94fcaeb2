package com.talrolix.sdk.circlemenulib;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int action_button_content_margin = 2131165263;
        public static final int action_button_margin = 2131165264;
        public static final int action_button_margin_30 = 2131165265;
        public static final int action_button_margin_5 = 2131165266;
        public static final int action_button_size = 2131165267;
        public static final int action_menu_radius = 2131165268;
        public static final int float_menu_window_ex_x = 2131165359;
        public static final int float_menu_window_extra_w = 2131165360;
        public static final int menu_title_text_size = 2131165378;
        public static final int sub_action_button_content_margin = 2131165559;
        public static final int sub_action_button_size = 2131165560;
        public static final int sub_action_button_size_h = 2131165561;
    }

    public static final class drawable {
        public static final int button_action = 2131230835;
        public static final int button_action_dark = 2131230836;
        public static final int button_action_dark_selector = 2131230837;
        public static final int button_action_dark_touch = 2131230838;
        public static final int button_action_selector = 2131230839;
        public static final int button_action_touch = 2131230840;
        public static final int button_red_dot_10 = 2131230841;
        public static final int button_red_dot_102 = 2131230842;
        public static final int button_red_dot_30 = 2131230843;
        public static final int button_red_dot_302 = 2131230844;
        public static final int button_sub_action = 2131230845;
        public static final int button_sub_action_dark = 2131230846;
        public static final int button_sub_action_dark_selector = 2131230847;
        public static final int button_sub_action_dark_touch = 2131230848;
        public static final int button_sub_action_selector = 2131230849;
        public static final int button_sub_action_touch = 2131230850;
        public static final int circle_red_white_line = 2131230851;
        public static final int circle_transparent = 2131230852;
        public static final int ic_action_crazy_bt = 2131231210;
        public static final int menu_sub_bt_text_bg = 2131231233;
        public static final int shape_round_rectangle = 2131231327;
        public static final int shape_round_rectangle_solid_left = 2131231330;
        public static final int shape_round_rectangle_solid_right = 2131231331;
    }

    public static final class id {
        public static final int R_id_circle_sub_view_image_text = 2131296265;
        public static final int action_button_container_bg = 2131296321;
        public static final int circle_sub_view_container_bg = 2131296431;
        public static final int circle_sub_view_image_text = 2131296432;
        public static final int circle_sub_view_image_text_view = 2131296433;
        public static final int circle_view_image = 2131296434;
        public static final int circle_x_sub_view = 2131296435;
        public static final int circle_x_sub_view_linear_layout = 2131296436;
        public static final int circle_x_view = 2131296437;
        public static final int cus_root_view = 2131296465;
        public static final int dot_view_image = 2131296490;
        public static final int dot_view_sub_image = 2131296491;
        public static final int imageView = 2131296583;
        public static final int imageView2 = 2131296584;
    }

    public static final class string {
        public static final int app_name = 2131755060;
    }

    public static final class layout {
        public static final int menu_item = 2131492972;
        public static final int s_text_view = 2131493028;
        public static final int stroke_text_view = 2131493032;
    }

    public static final class color {
        public static final int black_20 = 2131099686;
        public static final int black_50 = 2131099687;
    }
}
