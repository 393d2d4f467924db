package q.rorbin.verticaltablayout;

public final class R {
    public static final class attr {
        public static final int indicator_color = 2130772405;
        public static final int indicator_corners = 2130772407;
        public static final int indicator_gravity = 2130772408;
        public static final int indicator_width = 2130772406;
        public static final int tab_height = 2130772411;
        public static final int tab_margin = 2130772409;
        public static final int tab_mode = 2130772410;
    }

    public static final class color {
        public static final int colorAccent = 2131558456;
        public static final int colorPrimary = 2131558457;
        public static final int colorPrimaryDark = 2131558458;
    }

    public static final class drawable {
        public static final int man_01_none = 2130837673;
        public static final int man_01_pressed = 2130837674;
        public static final int man_02_none = 2130837675;
        public static final int man_02_pressed = 2130837676;
        public static final int man_03_none = 2130837677;
        public static final int man_03_pressed = 2130837678;
        public static final int man_04_none = 2130837679;
        public static final int man_04_pressed = 2130837680;
    }

    public static final class id {
        public static final int fill = 2131623997;
        public static final int fixed = 2131624017;
        public static final int left = 2131623989;
        public static final int right = 2131623990;
        public static final int scrollable = 2131624018;
    }

    public static final class layout {
        public static final int item_qtabview = 2130968668;
    }

    public static final class string {
        public static final int app_name = 2131230803;
    }

    public static final class styleable {
        public static final int[] VerticalTabLayout = new int[]{attr.indicator_color, attr.indicator_width, attr.indicator_corners, attr.indicator_gravity, attr.tab_margin, attr.tab_mode, attr.tab_height};
        public static final int VerticalTabLayout_indicator_color = 0;
        public static final int VerticalTabLayout_indicator_corners = 2;
        public static final int VerticalTabLayout_indicator_gravity = 3;
        public static final int VerticalTabLayout_indicator_width = 1;
        public static final int VerticalTabLayout_tab_height = 6;
        public static final int VerticalTabLayout_tab_margin = 4;
        public static final int VerticalTabLayout_tab_mode = 5;
    }
}
