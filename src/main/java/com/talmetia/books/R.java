package com.talmetia.books;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int anim_slide_in_right = 2130771980;
        public static int anim_slide_out_right = 2130771981;
        public static int fb_forward = 2130771998;
        public static int fb_slide_in_from_right = 2130771999;
        public static int slid_in = 2130772016;
        public static int slid_in_back = 2130772017;
        public static int slid_out = 2130772018;
        public static int slid_out_back = 2130772019;
    }

    public static final class attr {
        private attr() {}

        public static int sc_border_width = 2130903917;
        public static int sc_checked_text_color = 2130903918;
        public static int sc_corner_radius = 2130903919;
        public static int sc_tint_color = 2130903920;
    }

    public static final class color {
        private color() {}

        public static int aeshcolor = 2131034139;
        public static int blackcolor = 2131034146;
        public static int colorAccent = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
        public static int color_7 = 2131034164;
        public static int dialog_bgcolor = 2131034214;
        public static int nightmode_off = 2131034879;
        public static int nightmode_on = 2131034880;
        public static int noti_color = 2131034881;
        public static int progress_color = 2131034892;
        public static int radio_button_selected_color = 2131034893;
        public static int radio_button_unselected_color = 2131034894;
        public static int scroll = 2131034897;
        public static int secondary_progress_color_end = 2131034898;
        public static int secondary_progress_color_start = 2131034899;
        public static int single_note_color = 2131034904;
        public static int thumb_color = 2131034911;
        public static int whitecolor = 2131034914;
    }

    public static final class dimen {
        private dimen() {}

        public static int Imgbtn_height = 2131099648;
        public static int Imgbtn_width = 2131099649;
        public static int Text_login_connectwith = 2131099650;
        public static int activity_header_txt_size = 2131099732;
        public static int activity_horizontal_margin = 2131099733;
        public static int activity_vertical_margin = 2131099734;
        public static int app_discover_text_lay_height = 2131099735;
        public static int appcon_apps_size = 2131099737;
        public static int appcon_remove_margin = 2131099738;
        public static int appcon_textapp_name = 2131099739;
        public static int appcon_textapp_nreview = 2131099740;
        public static int appdisc_grid_img = 2131099741;
        public static int appdisedit_height = 2131099742;
        public static int book_name = 2131099743;
        public static int dimen_app_dialog = 2131099804;
        public static int edit_text_height = 2131099807;
        public static int elevation = 2131099808;
        public static int fab_margin = 2131099809;
        public static int grid_padding = 2131099813;
        public static int header_layout_height = 2131099814;
        public static int headertextsize = 2131099815;
        public static int home_page_change_photo_cat = 2131099823;
        public static int home_page_change_photodialog = 2131099824;
        public static int home_page_cover_height = 2131099825;
        public static int home_page_cover_height_margintop = 2131099826;
        public static int homeimg = 2131099827;
        public static int layout_margin_10dp = 2131099831;
        public static int layout_margin_7dp = 2131099832;
        public static int left_margin_recomendation = 2131099833;
        public static int login_page_btn_height = 2131099834;
        public static int login_page_edittext_height = 2131099835;
        public static int login_page_edittext_padding = 2131099836;
        public static int login_page_textview_size = 2131099837;
        public static int login_page_textview_size16 = 2131099838;
        public static int login_page_widget_margin_top = 2131099839;
        public static int login_page_widget_margin_top_for_top = 2131099840;
        public static int loginpage_facebook_height = 2131099841;
        public static int mainpageheader = 2131100230;
        public static int margin_top_for_appbox = 2131100231;
        public static int my_aaptext_font = 2131100467;
        public static int note_dialog_btn_height = 2131100468;
        public static int radio_button_conner_radius = 2131100484;
        public static int radio_button_stroke_border = 2131100485;
        public static int register_email_image = 2131100486;
        public static int register_male_image = 2131100487;
        public static int register_profile_image = 2131100488;
        public static int search_height = 2131100489;
        public static int seekbar_height = 2131100490;
        public static int seekbar_margin_left = 2131100491;
        public static int seekbar_width = 2131100492;
        public static int shadow_height = 2131100493;
        public static int share_image = 2131100494;
        public static int sign_in_edit_height = 2131100495;
        public static int since_you_own = 2131100496;
        public static int sync = 2131100497;
        public static int text_already_account = 2131100498;
        public static int title_padding = 2131100499;
        public static int title_text_size = 2131100500;
        public static int title_text_size_dialog = 2131100501;
        public static int user_textview_size = 2131100510;
    }

    public static final class drawable {
        private drawable() {}

        public static int a = 2131165224;
        public static int audio = 2131165304;
        public static int back = 2131165307;
        public static int background = 2131165308;
        public static int backwithborder = 2131165309;
        public static int bookopt = 2131165310;
        public static int bordershadow = 2131165311;
        public static int bottom_border = 2131165312;
        public static int botton_icon = 2131165313;
        public static int button_text_color = 2131165322;
        public static int contact = 2131165342;
        public static int copybackwithborder = 2131165343;
        public static int default_album_art = 2131165344;
        public static int divider = 2131165350;
        public static int download = 2131165351;
        public static int download1 = 2131165352;
        public static int downloaded = 2131165353;
        public static int dropshadow_bottom = 2131165354;
        public static int home = 2131165357;
        public static int ic_action_pause = 2131165358;
        public static int ic_action_play = 2131165359;
        public static int ic_action_remove = 2131165360;
        public static int ic_launcher4 = 2131165371;
        public static int icon2 = 2131165380;
        public static int img1 = 2131165381;
        public static int left = 2131165383;
        public static int line = 2131165384;
        public static int line_vertical = 2131165385;
        public static int loading = 2131165386;
        public static int login = 2131165387;
        public static int logo_mission = 2131165388;
        public static int logout = 2131165389;
        public static int pause = 2131165462;
        public static int play = 2131165463;
        public static int popover = 2131165464;
        public static int progress_drawable = 2131165465;
        public static int progress_drawable_book = 2131165466;
        public static int progressbar = 2131165467;
        public static int radio_checked = 2131165468;
        public static int radio_unchecked = 2131165469;
        public static int reload = 2131165470;
        public static int right = 2131165471;
        public static int scroller_gray = 2131165472;
        public static int search = 2131165473;
        public static int shape = 2131165474;
        public static int splash = 2131165475;
        public static int textbox = 2131165477;
        public static int thumb_drawable = 2131165478;
        public static int thumb_drawable_book = 2131165479;
        public static int toggle_off = 2131165480;
        public static int toggle_on = 2131165481;
        public static int toggle_selector = 2131165482;
        public static int top_border = 2131165485;
    }

    public static final class id {
        private id() {}

        public static int BookDetailView = 2131230723;
        public static int BtnViewCancelNote = 2131230724;
        public static int BtnViewDeleteNote = 2131230725;
        public static int action_all = 2131230771;
        public static int action_copytext = 2131230781;
        public static int action_define = 2131230782;
        public static int action_delete = 2131230783;
        public static int action_find = 2131230785;
        public static int action_highlight = 2131230786;
        public static int action_note = 2131230793;
        public static int action_report = 2131230794;
        public static int action_searchtext = 2131230795;
        public static int action_settings = 2131230796;
        public static int action_share = 2131230797;
        public static int backlightcontrol = 2131230817;
        public static int btnAllBooks = 2131230825;
        public static int btnChapter = 2131230826;
        public static int btnDelete = 2131230827;
        public static int btnDownload = 2131230828;
        public static int btnMove = 2131230829;
        public static int btnMyBooks = 2131230830;
        public static int btnPause = 2131230831;
        public static int btnPlay = 2131230832;
        public static int btnReload = 2131230833;
        public static int btnSearch = 2131230834;
        public static int btnSearchText = 2131230835;
        public static int btnStay = 2131230836;
        public static int btnchangedpassword = 2131230837;
        public static int btnchangepassword = 2131230838;
        public static int btnnext = 2131230839;
        public static int btnnotecancel = 2131230840;
        public static int btnnotedelete = 2131230841;
        public static int btnnotegotochapter = 2131230842;
        public static int btnnoteupdate = 2131230843;
        public static int btnpre = 2131230844;
        public static int btnsearchcancel = 2131230845;
        public static int btnsearchinall = 2131230846;
        public static int btnsearchinchapter = 2131230847;
        public static int buttonCancelNote = 2131230848;
        public static int buttonOk = 2131230849;
        public static int buttonOkNote = 2131230850;
        public static int buttonnotecancel = 2131230852;
        public static int buttonnotedelete = 2131230853;
        public static int buttonnoteupdate = 2131230854;
        public static int cardView = 2131230856;
        public static int card_view = 2131230857;
        public static int drawer = 2131230912;
        public static int editSearch = 2131230918;
        public static int edtNote = 2131230921;
        public static int edtconfirmnewpassword = 2131230922;
        public static int edtnewpassword = 2131230923;
        public static int edtoldpassword = 2131230924;
        public static int edtprofilefirstname = 2131230925;
        public static int edtprofilelastname = 2131230926;
        public static int edtprofileuemailid = 2131230927;
        public static int edtprofileusername = 2131230928;
        public static int edtsearchtext = 2131230929;
        public static int edtusername = 2131230930;
        public static int frametouch = 2131230956;
        public static int gridView = 2131230963;
        public static int imagbtnhome = 2131230978;
        public static int image = 2131230979;
        public static int imageView1 = 2131230980;
        public static int imageView2 = 2131230981;
        public static int imageViewAlbumArt = 2131230982;
        public static int imageViewsplash = 2131230983;
        public static int imagedownload = 2131230984;
        public static int imagedownloaded = 2131230985;
        public static int imgAudio = 2131230986;
        public static int imgBtnSetting = 2131230987;
        public static int imgBtn_MediaPlayer = 2131230988;
        public static int imgBtn_MediaPlayer_download = 2131230989;
        public static int imgBtn_MediaPlayer_pause = 2131230990;
        public static int imgBtn_bookopt = 2131230991;
        public static int imgBtn_font = 2131230992;
        public static int imgLogin = 2131230993;
        public static int img_back = 2131230994;
        public static int imgbtnsetting = 2131230995;
        public static int imgbtnsettingforlogout = 2131230996;
        public static int imgbtnsettingss = 2131230997;
        public static int imgdisplay = 2131230998;
        public static int linearLayout1 = 2131231017;
        public static int linearLayout11 = 2131231018;
        public static int listView1 = 2131231020;
        public static int list_item_chapter = 2131231022;
        public static int list_item_string = 2131231023;
        public static int llAutoScroll = 2131231024;
        public static int ll_listitem = 2131231025;
        public static int ll_seekBarMediaPlayer = 2131231026;
        public static int llfooter = 2131231027;
        public static int llfooters = 2131231028;
        public static int llheader = 2131231029;
        public static int llheaderseek = 2131231030;
        public static int lll = 2131231031;
        public static int llnoti = 2131231032;
        public static int llout = 2131231033;
        public static int llswipe = 2131231034;
        public static int lltextbody = 2131231035;
        public static int lltouch = 2131231036;
        public static int lltouchs = 2131231037;
        public static int lltxtnoteword = 2131231038;
        public static int lnAppStatsPrice = 2131231039;
        public static int log_in_page_edt_password = 2131231040;
        public static int log_in_page_edt_user_name = 2131231041;
        public static int login_page_btn_log_in = 2131231042;
        public static int login_page_txt_forgot_password = 2131231043;
        public static int lvAppStatsCategory = 2131231044;
        public static int lvBookList = 2131231045;
        public static int lvChapter = 2131231046;
        public static int lvChapterList = 2131231047;
        public static int lvDefineMeaning = 2131231048;
        public static int lvDefineMeaningEnglish = 2131231049;
        public static int lvSearch = 2131231050;
        public static int lvSubChapterList = 2131231051;
        public static int lvnotes = 2131231052;
        public static int register_in_confirm_password = 2131231165;
        public static int register_in_email_address = 2131231166;
        public static int register_in_first_name = 2131231167;
        public static int register_in_last_name = 2131231168;
        public static int register_password = 2131231169;
        public static int register_username = 2131231170;
        public static int relativeCustom = 2131231171;
        public static int scrollView1 = 2131231189;
        public static int search = 2131231191;
        public static int seekSpeed = 2131231202;
        public static int seekbar_mediaPlayer = 2131231203;
        public static int segmented2 = 2131231204;
        public static int shadow_view = 2131231208;
        public static int text = 2131231255;
        public static int textAlbumName = 2131231257;
        public static int textSongName = 2131231259;
        public static int textView1 = 2131231264;
        public static int textView3 = 2131231265;
        public static int textViewemailid = 2131231266;
        public static int textViewheadercount = 2131231267;
        public static int textViewlastname = 2131231268;
        public static int textViewusername = 2131231269;
        public static int toast_layout_root = 2131231283;
        public static int toggleButton1 = 2131231285;
        public static int toggleHistory = 2131231286;
        public static int toggleScroll = 2131231287;
        public static int toolbar = 2131231288;
        public static int toolbar_title = 2131231289;
        public static int toolbartxtleft = 2131231290;
        public static int toolbartxtright = 2131231291;
        public static int tv_headerguj = 2131231306;
        public static int tvseektext = 2131231307;
        public static int txtBookDesc = 2131231308;
        public static int txtBookName = 2131231309;
        public static int txtFullname = 2131231310;
        public static int txtHistory = 2131231311;
        public static int txtLanguage = 2131231312;
        public static int txtMeaning = 2131231313;
        public static int txtMeaningEnglish = 2131231314;
        public static int txtNotFound = 2131231315;
        public static int txtSingleMeaning = 2131231316;
        public static int txtSpeed = 2131231317;
        public static int txtTitle = 2131231318;
        public static int txtWord = 2131231319;
        public static int txtbookName = 2131231320;
        public static int txtfornotdisplay = 2131231321;
        public static int txthint = 2131231322;
        public static int txtlogin = 2131231323;
        public static int txtnotedesc = 2131231324;
        public static int txtnoteword = 2131231325;
        public static int txtsubChapterName = 2131231326;
        public static int txtsubvachname = 2131231327;
        public static int txttime = 2131231328;
        public static int txtvartaname = 2131231329;
        public static int txtword = 2131231330;
        public static int txtwordname = 2131231331;
        public static int viewEditNote = 2131231337;
        public static int webView1 = 2131231345;
        public static int webView_detail = 2131231346;
        public static int webViewbhagone_detail = 2131231347;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int book_detail_view = 2131427357;
        public static int book_simple_view = 2131427358;
        public static int bookview = 2131427359;
        public static int change_password = 2131427360;
        public static int chapter_list = 2131427361;
        public static int content_main = 2131427362;
        public static int custom_autoscroll_dialog = 2131427363;
        public static int custom_dialog = 2131427364;
        public static int custom_dialog_brightness = 2131427365;
        public static int custom_dialog_tab = 2131427366;
        public static int custom_dialog_tab_mainlist = 2131427367;
        public static int custom_notification = 2131427368;
        public static int custom_notification_alert = 2131427369;
        public static int custom_notification_new = 2131427370;
        public static int custom_single_note = 2131427371;
        public static int define_word_layout = 2131427372;
        public static int dialog_move = 2131427388;
        public static int forgot_password = 2131427389;
        public static int history_view1 = 2131427390;
        public static int home_screen_header_activity = 2131427391;
        public static int list = 2131427394;
        public static int login_main = 2131427395;
        public static int my_custom_list_layout = 2131427447;
        public static int newcontact = 2131427448;
        public static int newnotedialoginnotelist = 2131427449;
        public static int note_dialog = 2131427450;
        public static int note_of_single = 2131427451;
        public static int notedialog = 2131427452;
        public static int radio_button_item = 2131427459;
        public static int register_main = 2131427460;
        public static int report_dialog = 2131427461;
        public static int row_listview_item = 2131427462;
        public static int screen_header_activity = 2131427463;
        public static int search_bookwise = 2131427464;
        public static int search_view = 2131427465;
        public static int searchdialog = 2131427466;
        public static int searchinmainpage = 2131427467;
        public static int single_chapter_item = 2131427471;
        public static int single_history_details1 = 2131427472;
        public static int single_language_item = 2131427473;
        public static int single_main_screen_list_item = 2131427474;
        public static int single_meaning_details = 2131427475;
        public static int single_meaning_english_details = 2131427476;
        public static int splash_view = 2131427477;
        public static int sub_chapter_list = 2131427478;
        public static int toast_layout = 2131427480;
        public static int user_profile = 2131427481;
        public static int view_note_dialog = 2131427482;
    }

    public static final class menu {
        private menu() {}

        public static int cccpopup = 2131558400;
        public static int cccpopup_without_define = 2131558401;
        public static int cccpopup_without_login = 2131558402;
        public static int cccpopup_without_login_define = 2131558403;
        public static int custom = 2131558404;
        public static int custom_without_define = 2131558405;
        public static int custom_without_login = 2131558406;
        public static int custom_without_login_define = 2131558407;
        public static int menu_main = 2131558408;
        public static int menu_multi_select = 2131558409;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
    }

    public static final class string {
        private string() {}

        public static int action_addbook = 2131820571;
        public static int action_addnotes = 2131820572;
        public static int action_autoscroll = 2131820573;
        public static int action_bookmarklist = 2131820574;
        public static int action_brightness = 2131820575;
        public static int action_deletebook = 2131820576;
        public static int action_filterbook = 2131820577;
        public static int action_fontsize = 2131820578;
        public static int action_history = 2131820579;
        public static int action_history_off = 2131820580;
        public static int action_history_on = 2131820581;
        public static int action_infotext = 2131820582;
        public static int action_nightmodeoff = 2131820583;
        public static int action_nightmodeon = 2131820584;
        public static int action_notelist = 2131820585;
        public static int action_richview = 2131820586;
        public static int action_screenshot = 2131820587;
        public static int action_searchtxt = 2131820588;
        public static int action_searchtxt_chapter = 2131820589;
        public static int action_searchtxtinall = 2131820590;
        public static int action_settings = 2131820591;
        public static int action_sharetext = 2131820592;
        public static int action_simpleview = 2131820593;
        public static int action_synctext = 2131820594;
        public static int action_viewnotes = 2131820595;
        public static int app_name = 2131820597;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820616;
        public static int default_web_client_id = 2131820635;
        public static int download = 2131820636;
        public static int enter_text = 2131820637;
        public static int find = 2131820644;
        public static int gcm_defaultSenderId = 2131820645;
        public static int gcm_deleted = 2131820646;
        public static int google_api_key = 2131820648;
        public static int google_app_id = 2131820649;
        public static int google_crash_reporting_api_key = 2131820650;
        public static int google_storage_bucket = 2131820651;
        public static int live_streaming = 2131820655;
        public static int log_in_forgot_password = 2131820656;
        public static int log_in_password = 2131820657;
        public static int log_in_user_name = 2131820658;
        public static int pause = 2131820764;
        public static int play = 2131820765;
        public static int project_id = 2131820766;
        public static int register_btn_submit = 2131820767;
        public static int register_confirm_password = 2131820768;
        public static int register_email_address = 2131820769;
        public static int register_first_name = 2131820770;
        public static int register_last_name = 2131820771;
        public static int server_register_error = 2131820776;
        public static int server_registered = 2131820777;
        public static int server_unregister_error = 2131820778;
        public static int server_unregistered = 2131820779;
        public static int service_response_msg = 2131820780;
        public static int service_response_success = 2131820781;
        public static int service_response_type = 2131820782;
        public static int ssdm_book_cancel = 2131820785;
        public static int ssdm_book_login = 2131820786;
        public static int ssdm_book_pref_name = 2131820787;
        public static int ssdm_book_register = 2131820788;
        public static int ssdm_shree_swaminarayan_books = 2131820789;
        public static int stop = 2131820791;
        public static int userprofile = 2131820792;
        public static int validation_internet = 2131820793;
        public static int visitweb = 2131820794;
    }

    public static final class style {
        private style() {}

        public static int AppBaseTheme = 2131886091;
        public static int AppTheme = 2131886092;
        public static int PopupMenu = 2131886406;
        public static int RadioButton = 2131886407;
        public static int myPopupMenuTextAppearanceLarge = 2131887211;
        public static int myPopupMenuTextAppearanceSmall = 2131887212;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] SegmentedGroup = {2130903917, 2130903918, 2130903919, 2130903920};
        public static int SegmentedGroup_sc_border_width = 0;
        public static int SegmentedGroup_sc_checked_text_color = 1;
        public static int SegmentedGroup_sc_corner_radius = 2;
        public static int SegmentedGroup_sc_tint_color = 3;
    }

    public static final class xml {
        private xml() {}

        public static int oval_thumb = 2132017152;
        public static int progress = 2132017153;
        public static int thumb = 2132017154;
    }
}
