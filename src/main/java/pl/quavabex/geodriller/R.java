package pl.quavabex.geodriller;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int chart_border=0x7f050000;
        public static final int digits_on_chart=0x7f050001;
        public static final int mirrors_on_chart=0x7f050002;
        public static final int mirrors_on_chart_on_landscape_view=0x7f050003;
        public static final int probe_marker=0x7f050004;
    }
    public static final class dimen {
        public static final int horizontal_chart_width=0x7f060000;
        public static final int horizontal_chart_width_for_landscape_view=0x7f060001;
    }
    public static final class drawable {
        public static final int btn_check_buttonless_on=0x7f020000;
        public static final int ic_cab_done_holo_dark=0x7f020001;
        public static final int ic_menu_add=0x7f020002;
        public static final int ic_menu_back=0x7f020003;
        public static final int ic_menu_compose=0x7f020004;
        public static final int ic_menu_delete=0x7f020005;
        public static final int ic_menu_goto=0x7f020006;
        public static final int ic_menu_help=0x7f020007;
        public static final int ic_menu_myplaces=0x7f020008;
        public static final int ic_menu_save=0x7f020009;
        public static final int ic_menu_share=0x7f02000a;
        public static final int ic_probes=0x7f02000b;
        public static final int ic_right_arrow=0x7f02000c;
        public static final int indicator_input_error=0x7f02000d;
        public static final int perm_group_user_dictionary_write=0x7f02000e;
    }
    public static final class id {
        public static final int aboutLayout=0x7f0b0001;
        public static final int aboutText=0x7f0b0002;
        public static final int aboutView=0x7f0b0000;
        public static final int btDelete=0x7f0b000c;
        public static final int btDownloadDrills=0x7f0b0027;
        public static final int btEvidents=0x7f0b0026;
        public static final int btExchangeDataFromServer=0x7f0b0006;
        public static final int btNext=0x7f0b0029;
        public static final int btSave=0x7f0b000d;
        public static final int btSaveAndNext=0x7f0b000e;
        public static final int btSend=0x7f0b0025;
        public static final int btSubjects=0x7f0b0005;
        public static final int btUpdate=0x7f0b000f;
        public static final int chartContainer=0x7f0b0007;
        public static final int delete=0x7f0b0042;
        public static final int depth=0x7f0b002a;
        public static final int description=0x7f0b0022;
        public static final int editDepth=0x7f0b002e;
        public static final int editDescription=0x7f0b003e;
        public static final int editNr=0x7f0b002d;
        public static final int editTitle=0x7f0b003d;
        public static final int flipper=0x7f0b0010;
        public static final int h=0x7f0b000a;
        public static final int iconConcentrations=0x7f0b0019;
        public static final int iconDownloadDrill=0x7f0b0011;
        public static final int iconDrill=0x7f0b003f;
        public static final int iconGround=0x7f0b0013;
        public static final int iconHumidities=0x7f0b0017;
        public static final int iconMainColors=0x7f0b001b;
        public static final int iconPictures=0x7f0b0015;
        public static final int iconSecondaryColors=0x7f0b001e;
        public static final int iconSubjects=0x7f0b0020;
        public static final int km=0x7f0b000b;
        public static final int layExistingProbes=0x7f0b002f;
        public static final int lbSubject=0x7f0b0032;
        public static final int linearLayout=0x7f0b0004;
        public static final int listView=0x7f0b0031;
        public static final int menu_add_new_concentration=0x7f0b0046;
        public static final int menu_add_new_drill=0x7f0b0049;
        public static final int menu_add_new_ground=0x7f0b004a;
        public static final int menu_add_new_humidity=0x7f0b004c;
        public static final int menu_add_new_subject=0x7f0b0050;
        public static final int menu_additions=0x7f0b004e;
        public static final int menu_approve=0x7f0b0043;
        public static final int menu_delete=0x7f0b004f;
        public static final int menu_return_to_colors=0x7f0b0044;
        public static final int menu_return_to_concentrations=0x7f0b0047;
        public static final int menu_return_to_grounds=0x7f0b004b;
        public static final int menu_return_to_humidity=0x7f0b004d;
        public static final int menu_return_to_main_menu=0x7f0b0045;
        public static final int menu_return_to_subjects=0x7f0b0048;
        public static final int mirrorDrill=0x7f0b0039;
        public static final int mirrorStable=0x7f0b003a;
        public static final int nr=0x7f0b002b;
        public static final int preferences=0x7f0b0051;
        public static final int rowSecondaryColors=0x7f0b001d;
        public static final int spConcentration=0x7f0b0038;
        public static final int spGround=0x7f0b0034;
        public static final int spHumidity=0x7f0b0035;
        public static final int spMainColor=0x7f0b0036;
        public static final int spSecondaryColor=0x7f0b0037;
        public static final int subjectTextView=0x7f0b0033;
        public static final int subject_description=0x7f0b0024;
        public static final int subject_title=0x7f0b0023;
        public static final int tableLayout=0x7f0b003c;
        public static final int tableLayout1=0x7f0b003b;
        public static final int title=0x7f0b0003;
        public static final int tvExistingProbes=0x7f0b0030;
        public static final int tvMainTitle=0x7f0b0028;
        public static final int tvTitle=0x7f0b002c;
        public static final int txConcentrations=0x7f0b001a;
        public static final int txDownloadDrill=0x7f0b0012;
        public static final int txDrills=0x7f0b0040;
        public static final int txGrounds=0x7f0b0014;
        public static final int txHumidities=0x7f0b0018;
        public static final int txMainColors=0x7f0b001c;
        public static final int txPictures=0x7f0b0016;
        public static final int txSecondaryColors=0x7f0b001f;
        public static final int txSubject=0x7f0b0021;
        public static final int update=0x7f0b0041;
        public static final int x=0x7f0b0008;
        public static final int y=0x7f0b0009;
    }
    public static final class integer {
        public static final int distance_between_chart_and_digit=0x7f070000;
    }
    public static final class layout {
        public static final int about_box=0x7f030000;
        public static final int activity_chooser=0x7f030001;
        public static final int add_stratum=0x7f030002;
        public static final int additions=0x7f030003;
        public static final int bt_delete=0x7f030004;
        public static final int bt_save=0x7f030005;
        public static final int bt_save_and_next=0x7f030006;
        public static final int bt_update=0x7f030007;
        public static final int download_drills=0x7f030008;
        public static final int download_evidents=0x7f030009;
        public static final int element_drill=0x7f03000a;
        public static final int element_subject=0x7f03000b;
        public static final int exchange_chooser=0x7f03000c;
        public static final int main=0x7f03000d;
        public static final int model_list=0x7f03000e;
        public static final int probe_one=0x7f03000f;
        public static final int probes=0x7f030010;
        public static final int stratum=0x7f030011;
        public static final int test=0x7f030012;
        public static final int update_drill=0x7f030013;
        public static final int update_stratum=0x7f030014;
        public static final int upload_drills=0x7f030015;
    }
    public static final class menu {
        public static final int crud=0x7f0a0000;
        public static final int options_for_additions=0x7f0a0001;
        public static final int options_for_colors=0x7f0a0002;
        public static final int options_for_concentrations=0x7f0a0003;
        public static final int options_for_concentrations_add_and_update=0x7f0a0004;
        public static final int options_for_drill=0x7f0a0005;
        public static final int options_for_drills=0x7f0a0006;
        public static final int options_for_grounds=0x7f0a0007;
        public static final int options_for_grounds_add_and_update=0x7f0a0008;
        public static final int options_for_humidity=0x7f0a0009;
        public static final int options_for_humidity_add_and_update=0x7f0a000a;
        public static final int options_for_probes=0x7f0a000b;
        public static final int options_for_strata=0x7f0a000c;
        public static final int options_for_subjects=0x7f0a000d;
        public static final int preferences=0x7f0a000e;
        public static final int return_to_main_menu=0x7f0a000f;
    }
    public static final class string {
        public static final int about=0x7f080001;
        public static final int activity_chooser=0x7f080002;
        public static final int activity_label_concentrations_show=0x7f08000b;
        public static final int activity_label_drills_add=0x7f080008;
        public static final int activity_label_drills_show=0x7f080006;
        public static final int activity_label_drills_update=0x7f080007;
        public static final int activity_label_exchange_data=0x7f08000c;
        public static final int activity_label_grounds_show=0x7f080009;
        public static final int activity_label_humidity_show=0x7f08000a;
        public static final int activity_label_subjects_add=0x7f080005;
        public static final int activity_label_subjects_show=0x7f080003;
        public static final int activity_label_subjects_update=0x7f080004;
        public static final int app_name=0x7f080000;
        public static final int bt_add_probe=0x7f080017;
        public static final int bt_concentration=0x7f080016;
        public static final int bt_exchange_data_from_server=0x7f080012;
        public static final int bt_exchange_enforce_download_drills=0x7f080015;
        public static final int bt_exchange_enforce_download_tables=0x7f080014;
        public static final int bt_exchange_send_drills=0x7f080013;
        public static final int bt_ground_colors=0x7f080010;
        public static final int bt_grounds=0x7f08000f;
        public static final int bt_humidity=0x7f080011;
        public static final int bt_next=0x7f08000d;
        public static final int bt_subjects=0x7f08000e;
        public static final int cancel=0x7f080018;
        public static final int menu_add_concentration=0x7f08001e;
        public static final int menu_add_drill=0x7f08001b;
        public static final int menu_add_ground=0x7f08001c;
        public static final int menu_add_humidity=0x7f08001d;
        public static final int menu_add_subject=0x7f08001a;
        public static final int menu_additions=0x7f080019;
        public static final int menu_approve_save=0x7f08001f;
        public static final int menu_delete=0x7f080020;
        public static final int menu_return_to_colors=0x7f080024;
        public static final int menu_return_to_concentrations=0x7f080027;
        public static final int menu_return_to_drills=0x7f080022;
        public static final int menu_return_to_grounds=0x7f080023;
        public static final int menu_return_to_main_menu=0x7f080026;
        public static final int menu_return_to_probes=0x7f080025;
        public static final int menu_return_to_subjects=0x7f080021;
        public static final int message_download_drills_attention=0x7f080028;
        public static final int message_error_download=0x7f080029;
        public static final int message_error_download_drills=0x7f08002a;
        public static final int message_error_download_drills_no_records=0x7f08002b;
        public static final int message_error_set_server=0x7f08002d;
        public static final int message_error_upload_drills=0x7f08002c;
        public static final int message_success_download=0x7f08002e;
        public static final int message_success_download_drills=0x7f08002f;
        public static final int message_success_upload_drills=0x7f080030;
        public static final int ok=0x7f080031;
        public static final int retry=0x7f080032;
        public static final int stratum_concentration=0x7f08003a;
        public static final int stratum_depth=0x7f080035;
        public static final int stratum_ground=0x7f080036;
        public static final int stratum_humidity=0x7f080037;
        public static final int stratum_main_color=0x7f080038;
        public static final int stratum_mirror_drill=0x7f08003b;
        public static final int stratum_mirror_stable=0x7f08003c;
        public static final int stratum_new_stratum=0x7f080033;
        public static final int stratum_secondary_color=0x7f080039;
        public static final int stratum_subject=0x7f080034;
        public static final int title_dialog_attention=0x7f08003e;
        public static final int title_dialog_fail=0x7f08003d;
        public static final int title_dialog_neutral=0x7f08003f;
        public static final int title_dialog_success=0x7f080040;
        public static final int title_preferences=0x7f080041;
        public static final int title_update_stratum=0x7f080042;
        public static final int url_for_server=0x7f080043;
        public static final int url_server_to_exchange_data=0x7f080044;
    }
    public static final class style {
        public static final int second_line_in_list=0x7f090000;
        public static final int spacer_for_ten_inch=0x7f090004;
        public static final int text_on_form=0x7f090002;
        public static final int text_on_main_screen=0x7f090001;
        public static final int title=0x7f090003;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
