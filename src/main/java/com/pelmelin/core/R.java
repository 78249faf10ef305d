package com.pelmelin.core;

public final class R {
	private R() {
	}

	// aapt v1 gives attrs the first type id, so the anims take the ids the app's R gives them.
	public static final class anim {
		private anim() {
		}

		public static int readid_slide_in_left = res.R.anim.readid_slide_in_left;
		public static int readid_slide_in_right = res.R.anim.readid_slide_in_right;
		public static int readid_slide_out_left = res.R.anim.readid_slide_out_left;
		public static int readid_slide_out_right = res.R.anim.readid_slide_out_right;
	}

	public static final class array {
		private array() {
		}

		public static int readid_tls_pins = 0x7f030005;
	}

	public static final class bool {
		private bool() {
		}

		public static int readid_button_all_caps = 0x7f050004;
		public static int readid_os_window_light_navigation_bar = 0x7f050005;
		public static int readid_os_window_light_status_bar = 0x7f050006;
	}

	public static final class color {
		private color() {
		}

		public static int readid_animation_background_color = 0x7f060340;
		public static int readid_animation_loading_color = 0x7f060341;
		public static int readid_background_color = 0x7f060342;
		public static int readid_button_icon_text_color = 0x7f060343;
		public static int readid_button_primary_text_color_selector = 0x7f060344;
		public static int readid_button_secondary_text_color_selector = 0x7f060345;
		public static int readid_carousel_indicator_color = 0x7f060346;
		public static int readid_carousel_indicator_selected_color = 0x7f060347;
		public static int readid_close_button_color = 0x7f060348;
		public static int readid_close_button_pressed_color = 0x7f060349;
		public static int readid_close_selector = 0x7f06034a;
		public static int readid_cnis_id_color = 0x7f06034b;
		public static int readid_dialog_background_color = 0x7f06034c;
		public static int readid_dialog_button_text_color = 0x7f06034d;
		public static int readid_dialog_text_color = 0x7f06034e;
		public static int readid_driving_license_color = 0x7f06034f;
		public static int readid_driving_license_content_color = 0x7f060350;
		public static int readid_driving_license_thickness_color = 0x7f060351;
		public static int readid_error_color = 0x7f060352;
		public static int readid_eu_flag_background_color = 0x7f060353;
		public static int readid_eu_flag_star_color = 0x7f060354;
		public static int readid_header_color = 0x7f060355;
		public static int readid_icon_button_color = 0x7f060356;
		public static int readid_icon_button_disabled_color = 0x7f060357;
		public static int readid_icon_button_pressed_color = 0x7f060358;
		public static int readid_id_color = 0x7f060359;
		public static int readid_id_content_color = 0x7f06035a;
		public static int readid_id_thickness_color = 0x7f06035b;
		public static int readid_input_field_border_color = 0x7f06035c;
		public static int readid_loading_color = 0x7f06035d;
		public static int readid_microcopy_text_color = 0x7f06035e;
		public static int readid_nfc_touch_point_color = 0x7f06035f;
		public static int readid_os_navigation_bar_color = 0x7f060360;
		public static int readid_os_navigation_bar_divider_color = 0x7f060361;
		public static int readid_os_status_bar_color = 0x7f060362;
		public static int readid_passport_color = 0x7f060363;
		public static int readid_passport_inner_page_color = 0x7f060364;
		public static int readid_passport_inner_page_content_color = 0x7f060365;
		public static int readid_passport_inner_page_thickness_color = 0x7f060366;
		public static int readid_passport_symbol_color = 0x7f060367;
		public static int readid_passport_thickness_color = 0x7f060368;
		public static int readid_phone_bezel_color = 0x7f060369;
		public static int readid_phone_border_color = 0x7f06036a;
		public static int readid_phone_notch_color = 0x7f06036b;
		public static int readid_placeholder_text_color = 0x7f06036c;
		public static int readid_primary_button_border_color = 0x7f06036d;
		public static int readid_primary_button_color = 0x7f06036e;
		public static int readid_primary_button_disabled_border_color = 0x7f06036f;
		public static int readid_primary_button_disabled_color = 0x7f060370;
		public static int readid_primary_button_disabled_text_color = 0x7f060371;
		public static int readid_primary_button_pressed_border_color = 0x7f060372;
		public static int readid_primary_button_pressed_color = 0x7f060373;
		public static int readid_primary_button_pressed_text_color = 0x7f060374;
		public static int readid_primary_button_text_color = 0x7f060375;
		public static int readid_replay_button_background_color = 0x7f060376;
		public static int readid_replay_button_color = 0x7f060377;
		public static int readid_row_background_color = 0x7f060378;
		public static int readid_row_label_text_color = 0x7f060379;
		public static int readid_row_separator_color = 0x7f06037a;
		public static int readid_secondary_button_border_color = 0x7f06037b;
		public static int readid_secondary_button_color = 0x7f06037c;
		public static int readid_secondary_button_disabled_border_color = 0x7f06037d;
		public static int readid_secondary_button_disabled_color = 0x7f06037e;
		public static int readid_secondary_button_disabled_text_color = 0x7f06037f;
		public static int readid_secondary_button_pressed_border_color = 0x7f060380;
		public static int readid_secondary_button_pressed_color = 0x7f060381;
		public static int readid_secondary_button_pressed_text_color = 0x7f060382;
		public static int readid_secondary_button_text_color = 0x7f060383;
		public static int readid_section_header_text_color = 0x7f060384;
		public static int readid_status_background_color = 0x7f060385;
		public static int readid_status_text_color = 0x7f060386;
		public static int readid_success_color = 0x7f060387;
		public static int readid_tab_background_color = 0x7f060388;
		public static int readid_tab_divider_color = 0x7f060389;
		public static int readid_tab_selected_color = 0x7f06038a;
		public static int readid_tab_selected_text_color = 0x7f06038b;
		public static int readid_tab_text_color = 0x7f06038c;
		public static int readid_tab_text_color_selector = 0x7f06038d;
		public static int readid_table_border_color = 0x7f06038e;
		public static int readid_table_color = 0x7f06038f;
		public static int readid_table_leg_border_color = 0x7f060390;
		public static int readid_table_leg_color = 0x7f060391;
		public static int readid_td1_id_card_border_color = 0x7f060392;
		public static int readid_text_color = 0x7f060393;
		public static int readid_title_color = 0x7f060394;
		public static int readid_viz_wireframe_color = 0x7f060395;
		public static int readid_warning_color = 0x7f060396;
	}

	public static final class id {
		private id() {
		}

		public static int animationSkipReading = 0x7f0a0074;
		public static int animationStartReading = 0x7f0a0075;
		public static int bottomSheet = 0x7f0a009c;
		public static int btnPrimary = 0x7f0a00af;
		public static int btnSecondary = 0x7f0a00b0;
		public static int bulletPoint = 0x7f0a00b8;
		public static int buttons = 0x7f0a00c5;
		public static int dragHandle = 0x7f0a013e;
		public static int footer = 0x7f0a018c;
		public static int fragmentContainer = 0x7f0a018e;
		public static int guide_half = 0x7f0a01ad;
		public static int header = 0x7f0a01b1;
		public static int help = 0x7f0a01b7;
		public static int ibClose = 0x7f0a01c6;
		public static int instructionCanvas = 0x7f0a01fc;
		public static int instructionCanvasBackground = 0x7f0a01fd;
		public static int ivAnimation = 0x7f0a021c;
		public static int ivCategoryImage = 0x7f0a021f;
		public static int ivEnlargeIcon = 0x7f0a0220;
		public static int ivImage = 0x7f0a0221;
		public static int ivLogo = 0x7f0a0222;
		public static int leftNavigationBarBackground = 0x7f0a022d;
		public static int leftNavigationBarDivider = 0x7f0a022e;
		public static int mask = 0x7f0a0255;
		public static int navigationBarBackground = 0x7f0a0299;
		public static int navigationBarDivider = 0x7f0a029a;
		public static int pager = 0x7f0a02dc;
		public static int pbStartReading = 0x7f0a02e9;
		public static int pbWaitProgress = 0x7f0a02ea;
		public static int recycler_view = 0x7f0a031b;
		public static int replay = 0x7f0a031c;
		public static int rightNavigationBarBackground = 0x7f0a0331;
		public static int rightNavigationBarDivider = 0x7f0a0332;
		public static int root = 0x7f0a033b;
		public static int scrollView = 0x7f0a034d;
		public static int separator = 0x7f0a036f;
		public static int status = 0x7f0a0397;
		public static int statusBarBackground = 0x7f0a0398;
		public static int svContent = 0x7f0a03a4;
		public static int tabLayout = 0x7f0a03a7;
		public static int tab_row_divider = 0x7f0a03a9;
		public static int tivImage = 0x7f0a03dd;
		public static int tvBottomTip = 0x7f0a03f3;
		public static int tvCategory = 0x7f0a03f6;
		public static int tvCategoryLabel = 0x7f0a03f7;
		public static int tvDateOfExpiry = 0x7f0a03fa;
		public static int tvDateOfExpiryLabel = 0x7f0a03fc;
		public static int tvDateOfIssue = 0x7f0a03fd;
		public static int tvDateOfIssueLabel = 0x7f0a03fe;
		public static int tvLabel = 0x7f0a0405;
		public static int tvNfcSecondaryInstructions = 0x7f0a040a;
		public static int tvStartReading = 0x7f0a040e;
		public static int tvText = 0x7f0a0410;
		public static int tvTitle = 0x7f0a0411;
		public static int tvTopTip = 0x7f0a0412;
		public static int tvValue = 0x7f0a0415;
		public static int tvValue2 = 0x7f0a0416;
		public static int values = 0x7f0a0433;
		public static int videoView = 0x7f0a0437;
	}

	public static final class layout {
		private layout() {
		}

		public static int readid_activity_base = 0x7f0d00ce;
		public static int readid_bottomsheet_layout = 0x7f0d00cf;
		public static int readid_footer = 0x7f0d00d1;
		public static int readid_fragment_base_pager = 0x7f0d00d2;
		public static int readid_fragment_image = 0x7f0d00d4;
		public static int readid_fragment_loading = 0x7f0d00d5;
		public static int readid_fragment_result_page = 0x7f0d00d9;
		public static int readid_header = 0x7f0d00dd;
		public static int readid_header_container = 0x7f0d00de;
		public static int readid_legacy_view_instruction = 0x7f0d00e0;
		public static int readid_progress_bar = 0x7f0d00e3;
		public static int readid_view_driving_licence = 0x7f0d00e4;
		public static int readid_view_instruction = 0x7f0d00e5;
		public static int readid_view_result_bullet_point = 0x7f0d00eb;
		public static int readid_view_result_image = 0x7f0d00ec;
		public static int readid_view_result_label_text = 0x7f0d00ed;
		public static int readid_view_result_section_header = 0x7f0d00ee;
		public static int readid_view_result_text = 0x7f0d00ef;
		public static int readid_view_result_title = 0x7f0d00f0;
		public static int readid_view_start_reading_button = 0x7f0d00f1;
	}

	public static final class raw {
		private raw() {
		}

		public static int readid_certificates = 0x7f110044;
	}

	public static final class string {
		private string() {
		}

		public static int readid_access_control_error_message = 0x7f1201c4;
		public static int readid_access_control_error_title = 0x7f1201c5;
		public static int readid_accessing_nfc_chip = 0x7f1201c9;
		public static int readid_accessing_nfc_chip_hold_still = 0x7f1201ca;
		public static int readid_active_authentication = 0x7f1201cb;
		public static int readid_address = 0x7f1201cc;
		public static int readid_automatic = 0x7f1201d0;
		public static int readid_automatic_degraded = 0x7f1201d1;
		public static int readid_avoid_white_background = 0x7f1201d2;
		public static int readid_back_of_document = 0x7f1201d3;
		public static int readid_back_of_photo_page = 0x7f1201d4;
		public static int readid_camera_permission_error_message = 0x7f1201d5;
		public static int readid_can = 0x7f1201d6;
		public static int readid_can_can_input_description = 0x7f1201d7;
		public static int readid_can_document_number_input_description = 0x7f1201d8;
		public static int readid_can_input = 0x7f1201d9;
		public static int readid_cancel = 0x7f1201da;
		public static int readid_capture_mode = 0x7f1201dc;
		public static int readid_carousel_device_case_title = 0x7f1201dd;
		public static int readid_carousel_driving_licence_keep = 0x7f1201de;
		public static int readid_carousel_general_remove_document_covers = 0x7f1201e1;
		public static int readid_carousel_general_slide_up_down = 0x7f1201e2;
		public static int readid_carousel_identity_card_keep = 0x7f1201e4;
		public static int readid_carousel_initial_accessibility_hint = 0x7f1201e5;
		public static int readid_carousel_inside_back_cover_passport_title = 0x7f1201e6;
		public static int readid_carousel_keep_title = 0x7f1201e7;
		public static int readid_carousel_move_around_title = 0x7f1201e8;
		public static int readid_carousel_page_hint = 0x7f1201e9;
		public static int readid_carousel_passport_keep = 0x7f1201eb;
		public static int readid_carousel_passport_keep_back_cover = 0x7f1201ec;
		public static int readid_carousel_passport_last_page = 0x7f1201ed;
		public static int readid_carousel_passport_photo_page = 0x7f1201ee;
		public static int readid_carousel_photo_page_passport_title = 0x7f1201ef;
		public static int readid_cert_issuer = 0x7f1201f0;
		public static int readid_cert_pubkey_alg = 0x7f1201f1;
		public static int readid_cert_serial_number = 0x7f1201f2;
		public static int readid_cert_signature_alg = 0x7f1201f3;
		public static int readid_cert_subject = 0x7f1201f4;
		public static int readid_cert_thumbprint = 0x7f1201f5;
		public static int readid_cert_valid_from = 0x7f1201f6;
		public static int readid_cert_valid_to = 0x7f1201f7;
		public static int readid_chip_authentication = 0x7f1201fa;
		public static int readid_chip_data_groups = 0x7f1201fb;
		public static int readid_chip_features = 0x7f1201fc;
		public static int readid_chip_information = 0x7f1201fd;
		public static int readid_chip_lds_version = 0x7f1201fe;
		public static int readid_chip_read = 0x7f1201ff;
		public static int readid_close = 0x7f120200;
		public static int readid_close_image = 0x7f120201;
		public static int readid_collected_information = 0x7f120202;
		public static int readid_computed_hash = 0x7f120203;
		public static int readid_confirm_skip_message = 0x7f120205;
		public static int readid_connection_error_message = 0x7f120206;
		public static int readid_connection_error_title = 0x7f120207;
		public static int readid_continue = 0x7f120209;
		public static int readid_country_of_birth = 0x7f12020a;
		public static int readid_country_signer = 0x7f12020b;
		public static int readid_country_signing_certificate = 0x7f12020c;
		public static int readid_custodian = 0x7f12020d;
		public static int readid_data = 0x7f12020e;
		public static int readid_data_group_hash = 0x7f12020f;
		public static int readid_data_group_hashes = 0x7f120210;
		public static int readid_data_group_hashes_information = 0x7f120211;
		public static int readid_date_of_birth = 0x7f120212;
		public static int readid_date_of_birth_input = 0x7f120213;
		public static int readid_date_of_expiry = 0x7f120214;
		public static int readid_date_of_expiry_input = 0x7f120215;
		public static int readid_date_of_issue = 0x7f120216;
		public static int readid_degraded = 0x7f120217;
		public static int readid_disabled = 0x7f120218;
		public static int readid_document_code = 0x7f120219;
		public static int readid_document_information = 0x7f12021a;
		public static int readid_document_number = 0x7f12021b;
		public static int readid_document_out_of_focus = 0x7f12021c;
		public static int readid_document_scanned = 0x7f12021d;
		public static int readid_document_selection_title = 0x7f12021e;
		public static int readid_document_signer = 0x7f12021f;
		public static int readid_document_signing_certificate = 0x7f120220;
		public static int readid_driving_licence = 0x7f120221;
		public static int readid_driving_licence_back = 0x7f120222;
		public static int readid_driving_licence_category = 0x7f120223;
		public static int readid_driving_licence_front = 0x7f120224;
		public static int readid_driving_licences = 0x7f120225;
		public static int readid_ensure_sharpness = 0x7f120226;
		public static int readid_face_image = 0x7f120228;
		public static int readid_face_image_description = 0x7f120229;
		public static int readid_face_image_result = 0x7f12022a;
		public static int readid_failed = 0x7f12022b;
		public static int readid_first_name = 0x7f12022e;
		public static int readid_french_identity_card = 0x7f12022f;
		public static int readid_front_of_document = 0x7f120230;
		public static int readid_gender = 0x7f120231;
		public static int readid_grant_permission_in_app_settings = 0x7f120232;
		public static int readid_hash_match = 0x7f120233;
		public static int readid_hash_mismatch = 0x7f120234;
		public static int readid_hash_not_computed = 0x7f120235;
		public static int readid_hold_document_closer = 0x7f120236;
		public static int readid_hold_still = 0x7f120237;
		public static int readid_identity_card = 0x7f12023a;
		public static int readid_identity_card_back = 0x7f12023b;
		public static int readid_identity_card_front = 0x7f12023c;
		public static int readid_issuing_authority = 0x7f12023d;
		public static int readid_issuing_country = 0x7f12023e;
		public static int readid_issuing_department = 0x7f12023f;
		public static int readid_issuing_office = 0x7f120240;
		public static int readid_keep_trying = 0x7f120241;
		public static int readid_last_name = 0x7f120242;
		public static int readid_link_certificate = 0x7f120243;
		public static int readid_manual = 0x7f120244;
		public static int readid_manual_capture_button_accessibility_hint = 0x7f120245;
		public static int readid_manual_input = 0x7f120246;
		public static int readid_manual_input_invalid_date_error = 0x7f120249;
		public static int readid_manual_input_invalid_format_error = 0x7f12024a;
		public static int readid_manual_input_required = 0x7f12024c;
		public static int readid_manual_input_required_error = 0x7f12024d;
		public static int readid_maximise_image = 0x7f12024e;
		public static int readid_mrz = 0x7f12024f;
		public static int readid_mrz_driving_licence_back_explanation = 0x7f120254;
		public static int readid_mrz_driving_licence_front_explanation = 0x7f120255;
		public static int readid_mrz_from_chip = 0x7f120257;
		public static int readid_mrz_identity_card_back_explanation = 0x7f120259;
		public static int readid_mrz_identity_card_front_explanation = 0x7f12025a;
		public static int readid_mrz_image = 0x7f12025b;
		public static int readid_mrz_image_description = 0x7f12025c;
		public static int readid_mrz_input = 0x7f12025d;
		public static int readid_mrz_passport_data_page_back_explanation = 0x7f12025e;
		public static int readid_mrz_passport_data_page_front_explanation = 0x7f12025f;
		public static int readid_mrz_result = 0x7f120261;
		public static int readid_mrz_text = 0x7f120266;
		public static int readid_mrz_visa_explanation = 0x7f120267;
		public static int readid_name_of_holder = 0x7f120268;
		public static int readid_nationality = 0x7f120269;
		public static int readid_next_instruction_button_description = 0x7f12026b;
		public static int readid_nfc_animation_primary_button = 0x7f12026c;
		public static int readid_nfc_animation_secondary_instructions = 0x7f12026d;
		public static int readid_nfc_help_button = 0x7f12026e;
		public static int readid_nfc_help_button_first_attempt = 0x7f12026f;
		public static int readid_nfc_instruction = res.R.string.readid_nfc_instruction;
		public static int readid_nfc_interrupt_error_message = 0x7f120270;
		public static int readid_nfc_interrupt_error_message_with_tips = 0x7f120271;
		public static int readid_nfc_interrupt_error_title = 0x7f120272;
		public static int readid_nfc_not_enabled_message = 0x7f120273;
		public static int readid_nfc_not_enabled_title = 0x7f120274;
		public static int readid_nfc_read_primary_button = 0x7f120275;
		public static int readid_nfc_read_primary_button_looking_for_chip = 0x7f120276;
		public static int readid_nfc_read_secondary_button = 0x7f120277;
		public static int readid_nfc_read_title = 0x7f120278;
		public static int readid_nfc_reading_in_progress = 0x7f120279;
		public static int readid_nfc_result_primary_button = 0x7f12027a;
		public static int readid_nfc_result_title_driving_licence = 0x7f12027b;
		public static int readid_nfc_result_title_identity_card = 0x7f12027c;
		public static int readid_nfc_result_title_passport = 0x7f12027d;
		public static int readid_nfc_snackbar = 0x7f120283;
		public static int readid_no_chip_error_message = 0x7f120285;
		public static int readid_no_chip_warning_message = 0x7f120286;
		public static int readid_no_chip_warning_title = 0x7f120287;
		public static int readid_no_document_information = 0x7f120288;
		public static int readid_no_document_information_message = 0x7f120289;
		public static int readid_no_face_image_detected = 0x7f12028a;
		public static int readid_no_finger_on_document = 0x7f12028b;
		public static int readid_no_glare_on_document = 0x7f12028c;
		public static int readid_no_mrz_detected = 0x7f12028d;
		public static int readid_no_qr_code_detected = 0x7f12028f;
		public static int readid_not_available = 0x7f120290;
		public static int readid_not_supported_chip_warning_message = 0x7f120291;
		public static int readid_not_supported_chip_warning_title = 0x7f120292;
		public static int readid_ok = 0x7f120293;
		public static int readid_optional_data = 0x7f120294;
		public static int readid_optional_data_2 = 0x7f120295;
		public static int readid_optional_information = 0x7f120296;
		public static int readid_other_names = 0x7f120297;
		public static int readid_page_type = 0x7f120298;
		public static int readid_passed = 0x7f120299;
		public static int readid_passport = 0x7f12029a;
		public static int readid_performance = 0x7f12029b;
		public static int readid_permission_required_error_title = 0x7f12029c;
		public static int readid_personal_information = 0x7f12029d;
		public static int readid_personal_number = 0x7f12029e;
		public static int readid_photo_page = 0x7f12029f;
		public static int readid_photos = 0x7f1202a0;
		public static int readid_place_of_birth = 0x7f1202a1;
		public static int readid_please_repeat_scan = 0x7f1202a2;
		public static int readid_prevent_finger_on_document = 0x7f1202a4;
		public static int readid_prevent_glare_on_document = 0x7f1202a5;
		public static int readid_previous_instruction_button_description = 0x7f1202a6;
		public static int readid_profession = 0x7f1202a7;
		public static int readid_qr_code_image_description = 0x7f1202a8;
		public static int readid_qr_code_result = 0x7f1202a9;
		public static int readid_read_chip = 0x7f1202aa;
		public static int readid_remove_document_message = 0x7f1202ad;
		public static int readid_repeat_or_continue = 0x7f1202ae;
		public static int readid_repeat_or_skip = 0x7f1202af;
		public static int readid_repeat_scan = 0x7f1202b0;
		public static int readid_replay_button = 0x7f1202b1;
		public static int readid_replay_button_accessibility_label = 0x7f1202b2;
		public static int readid_requesting_session = 0x7f1202b3;
		public static int readid_sai_from_chip = 0x7f1202b4;
		public static int readid_scan_document = 0x7f1202b7;
		public static int readid_scan_viz_driving_licence_back = 0x7f1202bc;
		public static int readid_scan_viz_driving_licence_front = 0x7f1202bd;
		public static int readid_scan_viz_identity_card_back = 0x7f1202be;
		public static int readid_scan_viz_identity_card_front = 0x7f1202bf;
		public static int readid_scan_viz_passport_back = 0x7f1202c0;
		public static int readid_scan_viz_passport_front = 0x7f1202c1;
		public static int readid_scan_viz_visa_front = 0x7f1202c2;
		public static int readid_security = 0x7f1202c3;
		public static int readid_selection_text = 0x7f1202c4;
		public static int readid_settings = 0x7f1202cd;
		public static int readid_signature = 0x7f1202ce;
		public static int readid_skip = 0x7f1202cf;
		public static int readid_skip_reading = 0x7f1202d0;
		public static int readid_starting_over = 0x7f1202d1;
		public static int readid_stored_hash = 0x7f1202d2;
		public static int readid_telephone = 0x7f1202d3;
		public static int readid_title = 0x7f1202d4;
		public static int readid_title_input = 0x7f1202d5;
		public static int readid_torch_button_accessibility_label = 0x7f1202d7;
		public static int readid_torch_off = 0x7f1202d8;
		public static int readid_torch_on = 0x7f1202da;
		public static int readid_touch_to_read = 0x7f1202dc;
		public static int readid_touch_to_read_passport_last_page = 0x7f1202dd;
		public static int readid_try_again = 0x7f1202de;
		public static int readid_try_anyway = 0x7f1202df;
		public static int readid_type_access_control = 0x7f1202e0;
		public static int readid_validity_information = 0x7f1202e3;
		public static int readid_value = 0x7f1202e4;
		public static int readid_value_gender_female = 0x7f1202e5;
		public static int readid_value_gender_male = 0x7f1202e6;
		public static int readid_value_unknown = 0x7f1202e7;
		public static int readid_value_unspecified = 0x7f1202e8;
		public static int readid_value_x = 0x7f1202e9;
		public static int readid_verification_chip_authenticity = 0x7f1202ea;
		public static int readid_verification_chip_authenticity_failed = 0x7f1202eb;
		public static int readid_verification_chip_authenticity_not_checked = 0x7f1202ec;
		public static int readid_verification_chip_authenticity_not_present = 0x7f1202ed;
		public static int readid_verification_chip_authenticity_succeeded = 0x7f1202ee;
		public static int readid_verification_content_authenticity = 0x7f1202ef;
		public static int readid_verification_content_authenticity_failed = 0x7f1202f0;
		public static int readid_verification_content_authenticity_succeeded = 0x7f1202f1;
		public static int readid_verification_expiration_status = 0x7f1202f2;
		public static int readid_verification_expiration_status_expired = 0x7f1202f3;
		public static int readid_verification_expiration_status_valid = 0x7f1202f4;
		public static int readid_verification_reason_all_hashes_match = 0x7f1202f5;
		public static int readid_verification_reason_certificate_expired = 0x7f1202f6;
		public static int readid_verification_reason_could_not_build_chain_failure = 0x7f1202f7;
		public static int readid_verification_reason_found_a_chain_succeeded = 0x7f1202f8;
		public static int readid_verification_reason_hash_mismatch_failure = 0x7f1202f9;
		public static int readid_verification_reason_no_trust_anchors_found_failure = 0x7f1202fa;
		public static int readid_verification_reason_no_verifier = 0x7f1202fb;
		public static int readid_verification_reason_non_match_alert = 0x7f1202fc;
		public static int readid_verification_reason_not_supported = 0x7f1202fd;
		public static int readid_verification_reason_presence_detected = 0x7f1202fe;
		public static int readid_verification_reason_read_error_configuration = 0x7f1202ff;
		public static int readid_verification_reason_read_error_sod_failure = 0x7f120300;
		public static int readid_verification_reason_signature_checked = 0x7f120301;
		public static int readid_verification_reason_signature_failure = 0x7f120302;
		public static int readid_verification_reason_stored_hash_not_found_failure = 0x7f120303;
		public static int readid_verification_reason_succeeded = 0x7f120304;
		public static int readid_verification_reason_unexpected_exception_failure = 0x7f120305;
		public static int readid_verification_reason_unknown = 0x7f120306;
		public static int readid_verification_reason_unsupported_digest_algorithm_failure = 0x7f120307;
		public static int readid_verification_reason_unsupported_key_type_failure = 0x7f120308;
		public static int readid_verification_reason_unsupported_signature_algorithm_failure = 0x7f120309;
		public static int readid_verification_result = 0x7f12030a;
		public static int readid_verification_verdict_failed = 0x7f12030b;
		public static int readid_verification_verdict_not_checked = 0x7f12030c;
		public static int readid_verification_verdict_not_present = 0x7f12030d;
		public static int readid_verification_verdict_success = 0x7f12030e;
		public static int readid_verification_verdict_unknown = 0x7f12030f;
		public static int readid_view_tips = 0x7f120310;
		public static int readid_visa = 0x7f120311;
		public static int readid_viz_animation_primary_button = 0x7f120312;
		public static int readid_viz_confirmation = 0x7f120313;
		public static int readid_viz_confirmation_document_title = 0x7f120314;
		public static int readid_viz_confirmation_driving_licence_back_title = 0x7f120315;
		public static int readid_viz_confirmation_driving_licence_front_title = 0x7f120316;
		public static int readid_viz_confirmation_dynamic_feedback_face_image = 0x7f120317;
		public static int readid_viz_confirmation_dynamic_feedback_mrz_one_line = 0x7f120318;
		public static int readid_viz_confirmation_dynamic_feedback_mrz_one_line_optional = 0x7f120319;
		public static int readid_viz_confirmation_dynamic_feedback_mrz_three_lines = 0x7f12031a;
		public static int readid_viz_confirmation_dynamic_feedback_mrz_three_lines_optional = 0x7f12031b;
		public static int readid_viz_confirmation_dynamic_feedback_mrz_two_lines = 0x7f12031c;
		public static int readid_viz_confirmation_dynamic_feedback_no_finger = 0x7f12031d;
		public static int readid_viz_confirmation_dynamic_feedback_no_glare = 0x7f12031e;
		public static int readid_viz_confirmation_dynamic_feedback_qr_code = 0x7f12031f;
		public static int readid_viz_confirmation_dynamic_feedback_sharp_image = 0x7f120320;
		public static int readid_viz_confirmation_identity_card_back_title = 0x7f120321;
		public static int readid_viz_confirmation_identity_card_front_title = 0x7f120322;
		public static int readid_viz_confirmation_passport_back_title = 0x7f120323;
		public static int readid_viz_confirmation_passport_front_title = 0x7f120324;
		public static int readid_viz_confirmation_primary_button = 0x7f120325;
		public static int readid_viz_confirmation_secondary_button = 0x7f120326;
		public static int readid_viz_confirmation_text = 0x7f120327;
		public static int readid_viz_confirmation_visa_title = 0x7f120328;
		public static int readid_viz_manual_input_primary_button = 0x7f12032a;
		public static int readid_viz_result_primary_button = 0x7f12032b;
		public static int readid_viz_result_title = 0x7f12032c;
		public static int readid_viz_scan_back_button_accessibility_label = 0x7f12032d;
		public static int readid_viz_scan_in_progress = 0x7f12032e;
		public static int readid_waiting_for_chip = 0x7f12032f;
		public static int readid_waiting_for_chip_passport_last_page = 0x7f120332;
		public static int readid_wrong_document_selected_error_message = 0x7f120333;
		public static int readid_wrong_document_selected_error_title = 0x7f120334;
		public static int readid_x_button_accessibility_hint = 0x7f120335;
	}

	public static final class style {
		private style() {
		}

		public static int readid_bottomsheet_style = 0x7f130498;
		public static int readid_button_help_style = 0x7f130499;
		public static int readid_button_primary_style = 0x7f13049a;
		public static int readid_button_secondary_style = 0x7f13049b;
		public static int readid_dialog_button_style = 0x7f13049c;
		public static int readid_dialog_theme = 0x7f13049d;
		public static int readid_row_label_style = 0x7f13049e;
		public static int readid_row_separator = 0x7f13049f;
		public static int readid_section_header_style = 0x7f1304a0;
		public static int readid_snackbar_style = 0x7f1304a1;
		public static int readid_tab_layout_style = 0x7f1304a2;
		public static int readid_text_style = 0x7f1304a3;
		public static int readid_theme = 0x7f1304a4;
		public static int readid_title_style = 0x7f1304a5;
	}

	public static final class dimen {
		private dimen() {
		}

		public static int readid_button_corner_radius = 0x7f070377;
		public static int readid_button_height = 0x7f070378;
		public static int readid_button_icon_size = 0x7f070379;
		public static int readid_button_spacing = 0x7f07037b;
		public static int readid_button_stroke_width = 0x7f07037c;
		public static int readid_button_text_size = 0x7f07037d;
		public static int readid_button_width = 0x7f07037e;
		public static int readid_content_button_spacing = 0x7f070383;
		public static int readid_document_image_width = 0x7f070384;
		public static int readid_enlarge_icon_size = 0x7f070385;
		public static int readid_face_image_width = 0x7f070386;
		public static int readid_header_height = 0x7f070387;
		public static int readid_header_image_height = 0x7f070388;
		public static int readid_header_image_width = 0x7f070389;
		public static int readid_header_logo_height = 0x7f07038a;
		public static int readid_header_logo_width = 0x7f07038b;
		public static int readid_margin = 0x7f07038d;
		public static int readid_margin_bottom = 0x7f07038e;
		public static int readid_margin_double = 0x7f07038f;
		public static int readid_margin_small = 0x7f070390;
		public static int readid_margin_top = 0x7f070391;
		public static int readid_qr_code_image_width = 0x7f070392;
		public static int readid_replay_button_corner_radius = 0x7f070393;
		public static int readid_replay_button_min_height = 0x7f070394;
		public static int readid_replay_button_min_width = 0x7f070395;
		public static int readid_replay_button_padding_horizontal = 0x7f070396;
		public static int readid_replay_button_padding_vertical = 0x7f070397;
		public static int readid_row_corner_radius = 0x7f070398;
		public static int readid_row_label_text_size = 0x7f070399;
		public static int readid_snack_bar_max_inline_action_width = 0x7f07039b;
		public static int readid_spacing = 0x7f07039c;
		public static int readid_text_size = 0x7f07039d;
		public static int readid_text_size_section_header = 0x7f07039e;
		public static int readid_text_size_title = 0x7f07039f;
		public static int readid_title_body_spacing = 0x7f0703a0;
		public static int readid_viz_scan_title_text_margin_top = 0x7f0703a2;
		public static int readid_viz_scan_title_text_padding_horizontal = 0x7f0703a3;
		public static int readid_viz_scan_title_text_padding_vertical = 0x7f0703a4;
		public static int readid_x_button_size = 0x7f0703a7;
	}

	public static final class drawable {
		private drawable() {
		}

		public static int readid_bottomsheet_background = 0x7f080268;
		public static int readid_button_primary_background = 0x7f08026a;
		public static int readid_button_secondary_background = 0x7f08026b;
		public static int readid_close_button = 0x7f080271;
		public static int readid_enlarge = 0x7f080277;
		public static int readid_header_image = 0x7f080278;
		public static int readid_help_icon = 0x7f080279;
		public static int readid_replay_button_background = 0x7f080284;
		public static int readid_replay_button_background_ripple = 0x7f080285;
		public static int readid_replay_icon = 0x7f080286;
		public static int readid_result_error = 0x7f080287;
		public static int readid_result_success = 0x7f080288;
		public static int readid_row_background_bottom = 0x7f080289;
		public static int readid_row_background_middle = 0x7f08028a;
		public static int readid_row_background_single = 0x7f08028b;
		public static int readid_row_background_top = 0x7f08028c;
		public static int readid_svg_cnis_back = 0x7f080290;
		public static int readid_svg_cnis_front = 0x7f080291;
		public static int readid_svg_driving_licence_back = 0x7f080292;
		public static int readid_svg_driving_licence_front = 0x7f080293;
		public static int readid_svg_identity_card_back = 0x7f080296;
		public static int readid_svg_identity_card_front = 0x7f080297;
		public static int readid_svg_identity_card_td2_back = 0x7f08029a;
		public static int readid_svg_identity_card_td2_front = 0x7f08029b;
		public static int readid_svg_no_mrz_driving_licence_front = 0x7f08029c;
		public static int readid_svg_passport_back = 0x7f08029d;
		public static int readid_svg_passport_data_page_content = 0x7f0802a1;
		public static int readid_svg_passport_front_only = 0x7f0802a2;
		public static int readid_svg_passport_front_ornaments = 0x7f0802a3;
		public static int readid_svg_passport_page_border = 0x7f0802ae;
		public static int readid_svg_passport_page_only = 0x7f0802af;
		public static int readid_svg_touch_point = 0x7f0802c5;
	}

	public static final class font {
		private font() {
		}

		public static int readid_button_font = 0x7f090001;
		public static int readid_ocr_b = 0x7f090002;
		public static int readid_row_label_font = 0x7f090003;
		public static int readid_section_header_font = 0x7f090004;
		public static int readid_text_button_font = 0x7f090005;
		public static int readid_text_font = 0x7f090006;
		public static int readid_title_font = 0x7f090007;
	}
}
