package cn.sylevan.lua;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02010c;
        public static final int icon=0x7f02013a;
    }
    public static final class id {
        public static final int action_settings=0x7f0c016d;
        public static final int executeBtn=0x7f0c0116;
        public static final int layoutContent=0x7f0c004e;
        public static final int lblBuffer=0x7f0c009e;
        public static final int lblName=0x7f0c0115;
        public static final int lblProgress=0x7f0c004f;
        public static final int lblProxy=0x7f0c009d;
        public static final int lblTime=0x7f0c0095;
        public static final int list=0x7f0c009f;
        public static final int source=0x7f0c0117;
        public static final int statusText=0x7f0c0118;
        public static final int videoView=0x7f0c0061;
    }
    public static final class layout {
        public static final int activity_auto=0x7f030019;
        public static final int activity_main=0x7f030020;
        public static final int activity_video=0x7f030028;
        public static final int item_video_segment=0x7f03005c;
        public static final int main=0x7f03005f;
    }
    public static final class menu {
        public static final int auto=0x7f0e0000;
        public static final int main=0x7f0e0001;
        public static final int video=0x7f0e0003;
    }
    public static final class string {
        public static final int action_settings=0x7f070042;
        public static final int app_name=0x7f07003f;
        public static final int hello=0x7f070040;
        public static final int hello_world=0x7f070043;
        public static final int lua_version=0x7f070046;
        public static final int title_activity_auto=0x7f070045;
        public static final int title_activity_main=0x7f070041;
        public static final int title_activity_video=0x7f070044;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
