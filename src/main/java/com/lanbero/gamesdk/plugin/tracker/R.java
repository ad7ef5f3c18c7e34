package com.lanbero.gamesdk.plugin.tracker;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int activity_simulate = 2131361820;

        private layout() {
        }
    }

    public static final class id {
        public static final int text_tip = 2131165379;

        private id() {
        }
    }

    public static final class dimen {
        public static final int mohist_utility_large_pad_min_height = 2131034208;
        public static final int mohist_utility_large_pad_min_width = 2131034209;

        private dimen() {
        }
    }

    public static final class styleable {
        public static final int[] GifTextureView = {2130837641, 2130837655};
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView = {2130837639};
        public static final int GifView_freezesAnimation = 0;

        private styleable() {
        }
    }

    public static final class attr {
        public static final int freezesAnimation = 2130837639;
        public static final int gifSource = 2130837641;
        public static final int isOpaque = 2130837655;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492891;
        public static final int hours_ago = 2131492897;
        public static final int just_now = 2131492898;
        public static final int minutes_ago = 2131492899;

        private string() {
        }
    }

    public static final class color {
        public static final int background_light_dark = 2130968607;
        public static final int black = 2130968610;
        public static final int colorAccent = 2130968622;
        public static final int colorControlActivated = 2130968623;
        public static final int colorPrimaryDark = 2130968625;
        public static final int colorSplashBackground = 2130968627;
        public static final int colorToolbarText = 2130968628;
        public static final int colorTransparent = 2130968629;
        public static final int defaultDivisionLine = 2130968630;
        public static final int defaultHintText = 2130968631;
        public static final int defaultLinkText = 2130968632;
        public static final int defaultMainText = 2130968633;
        public static final int switch_blue = 2130968672;
        public static final int w1 = 2130968682;
        public static final int w2 = 2130968683;
        public static final int w3 = 2130968684;
        public static final int w4 = 2130968685;
        public static final int w5 = 2130968686;
        public static final int white = 2130968687;

        private color() {
        }
    }
}
