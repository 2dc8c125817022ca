package lv.n3o.shark;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f060000;
        public static final int banner_adview=0x7f060001;
        public static final int txtParam=0x7f060003;
        public static final int txtParmTxt=0x7f060002;
        public static final int Start=0x7f060004;
        public static final int Stop=0x7f060005;
        public static final int Open=0x7f060006;
        public static final int txtStatus=0x7f060007;
        public static final int txtFilename=0x7f060008;
        public static final int txtFilesize=0x7f060009;
        public static final int ScrollView01=0x7f06000a;
        public static final int txtLog=0x7f06000b;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int tcpdump=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
