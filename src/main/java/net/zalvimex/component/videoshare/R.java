package net.zalvimex.component.videoshare;

public final class R {

    public static final class attr {
        public static final int backColor = 2130771991;
        public static final int max = 2130771989;
        public static final int roundColor = 2130771992;
        public static final int roundProgressColor = 2130771993;
        public static final int roundWidth = 2130771994;
        public static final int startAngle = 2130771990;
        public static final int style = 2130771998;
        public static final int textColor = 2130771995;
        public static final int textIsDisplayable = 2130771997;
        public static final int textSize = 2130771996;
    }

    public static final class drawable {
        public static final int home_count_down_tip_bg = 2130837516;
    }

    public static final class id {
        public static final int FILL = 2131492876;
        public static final int STROKE = 2131492877;
        public static final int progress_bar = 2131493035;
    }

    public static final class layout {
        public static final int progressdialog = 2130903101;
    }

    public static final class string {
        public static final int app_name = 2131165185;
    }

    public static final class xml {
        public static final int gdt_file_path = 2131034112;
    }

    public static final class styleable {
        public static final int[] RoundProgressBar = {2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998};
        public static final int RoundProgressBar_backColor = 2;
        public static final int RoundProgressBar_max = 0;
        public static final int RoundProgressBar_roundColor = 3;
        public static final int RoundProgressBar_roundProgressColor = 4;
        public static final int RoundProgressBar_roundWidth = 5;
        public static final int RoundProgressBar_startAngle = 1;
        public static final int RoundProgressBar_style = 9;
        public static final int RoundProgressBar_textColor = 6;
        public static final int RoundProgressBar_textIsDisplayable = 8;
        public static final int RoundProgressBar_textSize = 7;
    }
}
