package com.zalrilin.tkjj.uc;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int app_icon=0x7f020000;
        public static int btn_close=0x7f020001;
        public static int ui_ad=0x7f020002;
    }
    public static final class id {
        public static int image_ad=0x7f050000;
        public static int image_close=0x7f050001;
        public static int password=0x7f050004;
        public static int tips=0x7f050006;
        public static int txt_password=0x7f050005;
        public static int txt_username=0x7f050003;
        public static int username=0x7f050002;
    }
    public static final class layout {
        public static int plugin_ads=0x7f030000;
        public static int plugin_login=0x7f030001;
    }
    public static final class string {
        public static int app_name=0x7f040017;
        public static int plugin_accountSwitch=0x7f040011;
        public static int plugin_achievement=0x7f040008;
        public static int plugin_antiAddictionQuery=0x7f04000d;
        public static int plugin_cancel=0x7f040004;
        public static int plugin_center=0x7f040009;
        public static int plugin_data=0x7f040016;
        public static int plugin_exit=0x7f04000e;
        public static int plugin_hideTool=0x7f04000b;
        public static int plugin_login=0x7f040003;
        public static int plugin_login_account=0x7f040001;
        public static int plugin_login_password=0x7f040002;
        public static int plugin_login_title=0x7f040000;
        public static int plugin_logout=0x7f040012;
        public static int plugin_pause=0x7f04000f;
        public static int plugin_pay=0x7f040006;
        public static int plugin_pay_content=0x7f040005;
        public static int plugin_rank=0x7f040007;
        public static int plugin_realNameRegister=0x7f04000c;
        public static int plugin_showTool=0x7f04000a;
        public static int plugin_submitLoginGameRole=0x7f040013;
        public static int plugin_sure=0x7f040010;
        public static int plugin_tips=0x7f040014;
        public static int plugin_waiting=0x7f040015;
    }
}
