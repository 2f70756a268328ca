package jp.co.velralio.advop.monitorservice;

public final class R {

    public static final class attr {
        private attr() {
        }
    }

    public static final class drawable {
        public static final int bt_com_01_n = 2130837504;
        public static final int bt_com_01_w = 2130837505;
        public static final int bt_dialogblue_done_n = 2130837506;
        public static final int bt_dialogblue_done_w = 2130837507;
        public static final int ic_launcher = 2130837508;
        public static final int icon_dialog_01 = 2130837509;
        public static final int icon_illust_eject = 2130837510;
        public static final int icon_media_sd = 2130837511;
        public static final int icon_media_usb = 2130837512;
        public static final int icon_title_radio_n = 2130837513;
        public static final int icon_title_radio_w = 2130837514;
        public static final int selector_com_bt_dialogdone = 2130837515;
        public static final int win_blue_01 = 2130837516;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_left = 2131034119;
        public static final int btn_right = 2131034120;
        public static final int main_message1 = 2131034113;
        public static final int main_message2 = 2131034114;
        public static final int main_message3 = 2131034122;
        public static final int main_message4 = 2131034123;
        public static final int media_image = 2131034124;
        public static final int media_name = 2131034125;
        public static final int progressbar = 2131034121;
        public static final int radio_button_sd = 2131034118;
        public static final int radio_button_usb = 2131034116;
        public static final int sd = 2131034117;
        public static final int usb = 2131034115;
        public static final int warn_mark = 2131034112;

        private id() {
        }
    }

    public static final class layout {
        public static final int dialog_select_unmount_media = 2130903040;
        public static final int dialog_unmount_timeout = 2130903041;
        public static final int dialog_unmount_warning = 2130903042;
        public static final int dialog_unmounted_media = 2130903043;
        public static final int main = 2130903044;

        private layout() {
        }
    }

    public static final class string {
        public static final int moniserv_dialog_cancel = 2130968593;
        public static final int moniserv_dialog_close = 2130968594;
        public static final int moniserv_dialog_ok = 2130968595;
        public static final int moniserv_fail_media_removed = 2130968601;
        public static final int moniserv_fail_media_removed_1 = 2130968602;
        public static final int moniserv_fail_media_removed_2 = 2130968603;
        public static final int moniserv_fail_media_removed_3 = 2130968604;
        public static final int moniserv_fail_media_removed_4 = 2130968605;
        public static final int moniserv_fail_media_removed_giveup = 2130968606;
        public static final int moniserv_fail_media_removed_giveup_1 = 2130968607;
        public static final int moniserv_fail_media_removed_giveup_2 = 2130968608;
        public static final int moniserv_fail_media_removed_giveup_3 = 2130968609;
        public static final int moniserv_fail_media_removed_giveup_4 = 2130968610;
        public static final int moniserv_media_removed = 2130968596;
        public static final int moniserv_media_removed_1 = 2130968597;
        public static final int moniserv_media_removed_2 = 2130968598;
        public static final int moniserv_media_removed_3 = 2130968599;
        public static final int moniserv_media_removed_4 = 2130968600;
        public static final int moniserv_media_sdcard = 2130968588;
        public static final int moniserv_media_usb = 2130968589;
        public static final int moniserv_remove_media_safely = 2130968590;
        public static final int moniserv_remove_media_safely_1 = 2130968591;
        public static final int moniserv_remove_media_safely_2 = 2130968592;
        public static final int moniserv_select_remove_media = 2130968585;
        public static final int moniserv_select_remove_media_1 = 2130968586;
        public static final int moniserv_select_remove_media_2 = 2130968587;
        public static final int moniserv_usb_device_cant_used = 2130968579;
        public static final int moniserv_usb_device_cant_used_1 = 2130968580;
        public static final int moniserv_usb_device_cant_used_2 = 2130968581;
        public static final int moniserv_usb_device_media_max_over = 2130968582;
        public static final int moniserv_usb_device_media_max_over_1 = 2130968583;
        public static final int moniserv_usb_device_media_max_over_2 = 2130968584;
        public static final int moniserv_usb_device_unsupported = 2130968576;
        public static final int moniserv_usb_device_unsupported_1 = 2130968577;
        public static final int moniserv_usb_device_unsupported_2 = 2130968578;
        public static final int stateinfo_text_media_error = 2130968611;

        private string() {
        }
    }

    private R() {
    }
}
