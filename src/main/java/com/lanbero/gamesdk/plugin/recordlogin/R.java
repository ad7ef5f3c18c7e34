package com.lanbero.gamesdk.plugin.recordlogin;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int rlogin_bg = 2131099771;
        public static final int rlogin_btnlogin = 2131099772;
        public static final int rlogin_input_bg = 2131099773;
        public static final int rlogin_line_gray_b_gray = 2131099774;
        public static final int rlogin_line_gray_b_white = 2131099775;
        public static final int rlogin_loginbg = 2131099776;
        public static final int rlogin_rounded_edittext = 2131099777;
        public static final int rlogin_rounded_rn_gray = 2131099778;
        public static final int rlogin_rounded_rn_white = 2131099779;
    }

    public static final class color {
        private color() {
        }

        public static final int text_color = 2130968679;
    }

    public static final class id {
        private id() {
        }

        public static final int rlogin_bg = 2131165305;
        public static final int rlogin_btn_login = 2131165306;
        public static final int rlogin_et_psw = 2131165307;
        public static final int rlogin_et_username = 2131165308;
        public static final int rlogin_layout_force_realname_bottom_view = 2131165309;
        public static final int rlogin_layout_realname_bottom_view = 2131165310;
        public static final int rlogin_rn_btn_close = 2131165311;
        public static final int rlogin_rn_btn_submit = 2131165312;
        public static final int rlogin_rn_btn_submit2 = 2131165313;
        public static final int rlogin_rn_et_idcard = 2131165314;
        public static final int rlogin_rn_et_realname = 2131165315;
    }

    public static final class layout {
        private layout() {
        }

        public static final int recordlogin_login_layout = 2131361841;
        public static final int recordlogin_realname_layout = 2131361842;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131492891;
    }
}
