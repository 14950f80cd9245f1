package com.obdenix.notifiers.android4instockalarm;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int mainmenu_button=0x7f020003;
    }
    public static final class id {
        public static final int btn=0x7f060000;
        public static final int mainmenuAdView=0x7f060001;
        public static final int spnrDevices=0x7f060003;
        public static final int txtviewDeviceSelection=0x7f060002;
        public static final int txtviewCheckInterval=0x7f060004;
        public static final int seekbarCheckInterval=0x7f060005;
        public static final int chkboxNotifyLastChecked=0x7f060006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int can_close=0x7f040007;
        public static final int warning=0x7f040008;
        public static final int nexus_4_alarm=0x7f04000c;
        public static final int nexus_4_alarm_running=0x7f04000d;
        public static final int nexus_4_alarm_last_checked=0x7f04000e;
        public static final int nexus_4_alarm_check_failed=0x7f040010;
        public static final int nexus_4_soldout_string=0x7f040011;
        public static final int disclaimer=0x7f040002;
        public static final int device_selection=0x7f040003;
        public static final int off_string=0x7f040005;
        public static final int checks_frequency_minimal_usage=0x7f04000a;
        public static final int checks_frequency_per_month=0x7f04000b;
        public static final int notify_last_checked_string=0x7f040006;
        public static final int nexus_4_alarm_available=0x7f04000f;
        public static final int on_string=0x7f040004;
        public static final int hello=0x7f040000;
        public static final int nexus_4_add_to_cart_string=0x7f040012;
        public static final int checks_frequency_check_every=0x7f040009;
    }
    public static final class style {
        public static final int activity=0x7f050002;
        public static final int button=0x7f050003;
        public static final int global=0x7f050000;
        public static final int title=0x7f050001;
        public static final int editText=0x7f050004;
        public static final int rowText=0x7f050005;
    }
}
