package com.pelmelin.mrz;

public final class R {

    private R() {}

    public static final class layout {
        public static int readid_view_viz_guidance_indicator = 2131558642;
        public static int readid_button_document_selection = 2131558608;
        public static int readid_fragment_viz = 2131558618;
        public static int readid_fragment_viz_animation = 2131558619;
        public static int readid_fragment_manual_input_can = 2131558614;
        public static int readid_fragment_manual_input_mrz = 2131558615;
        public static int readid_fragment_document_selection = 2131558611;
        public static int readid_view_progress_text = 2131558634;
        public static int readid_fragment_viz_confirmation = 2131558620;

        private layout() {}
    }

    public static final class drawable {
        public static int readid_checkmark_success = 2131231344;
        public static int readid_manual_capture = 2131231355;
        public static int readid_manual_capture_pressed = 2131231356;
        public static int readid_manual_capture_selector = 2131231357;
        public static int readid_manual_input = 2131231358;
        public static int readid_manual_input_pressed = 2131231359;
        public static int readid_manual_input_selector = 2131231360;
        public static int readid_progress_background = 2131231363;
        public static int readid_static_mrz_visa = 2131231373;
        public static int readid_status_text_background = 2131231374;
        public static int readid_svg_phone_camera_gray_front = 2131231409;
        public static int readid_svg_phone_mrz_gray_driving_licence = 2131231415;
        public static int readid_svg_phone_mrz_gray_identity_card_2_lines = 2131231417;
        public static int readid_svg_phone_mrz_gray_identity_card = 2131231416;
        public static int readid_svg_phone_mrz_gray_passport = 2131231418;
        public static int readid_svg_phone_mrz_green_driving_licence = 2131231419;
        public static int readid_svg_phone_mrz_green_identity_card_2_lines = 2131231421;
        public static int readid_svg_phone_mrz_green_identity_card = 2131231420;
        public static int readid_svg_phone_mrz_green_passport = 2131231422;
        public static int readid_svg_phone_no_mrz_gray_driving_licence = 2131231423;
        public static int readid_svg_phone_no_mrz_gray_identity_card = 2131231424;
        public static int readid_svg_phone_no_mrz_gray_passport = 2131231425;
        public static int readid_svg_phone_no_mrz_green_driving_licence = 2131231426;
        public static int readid_svg_phone_no_mrz_green_identity_card = 2131231427;
        public static int readid_svg_phone_no_mrz_green_passport = 2131231428;
        public static int readid_torch_off = 2131231431;
        public static int readid_torch_off_pressed = 2131231432;
        public static int readid_torch_on = 2131231433;
        public static int readid_torch_on_pressed = 2131231434;
        public static int readid_torch_selector = 2131231435;
        public static int readid_viz_back = 2131231436;
        public static int readid_viz_back_pressed = 2131231437;
        public static int readid_viz_back_selector = 2131231438;
        public static int readid_wireframe = 2131231440;
        public static int readid_wireframe_face_placeholder = 2131231441;

        private drawable() {}
    }

    public static final class dimen {
        public static int readid_wireframe_corner_radius = 2131166117;
        public static int readid_input_field_error_text_size = 2131166092;
        public static int readid_wireframe_stroke_width = 2131166118;
        public static int readid_button_icon_text_size = 2131166074;
        public static int readid_viz_button_label_width = 2131166113;

        private dimen() {}
    }

    public static final class id {
        public static int tvTorchLandscape = 2131362835;
        public static int ptStatus = 2131362567;
        public static int rlBACFields = 2131362616;
        public static int buttonContainerPortrait = 2131361979;
        public static int tvMRZError = 2131362823;
        public static int tvDateOfExpiry = 2131362810;
        public static int btnVisa = 2131361969;
        public static int scrollView = 2131362637;
        public static int rlMRZFields = 2131362618;
        public static int tvCANError = 2131362805;
        public static int tvMRZ = 2131362822;
        public static int etCAN = 2131362134;
        public static int guidanceIndicator = 2131362211;
        public static int pbScanProgress = 2131362536;
        public static int tvDateOfExpiryError = 2131362811;
        public static int header = 2131362225;
        public static int instruction_view = 2131362314;
        public static int tvTorchPortrait = 2131362836;
        public static int etDateOfExpiry = 2131362136;
        public static int etMRZ = 2131362138;
        public static int llTorchPortrait = 2131362369;
        public static int ivManualInputPortrait = 2131362340;
        public static int btnIdentityCard = 2131361963;
        public static int vizCaptureView = 2131362885;
        public static int tvDateOfBirth = 2131362808;
        public static int etDocumentNumber = 2131362137;
        public static int recycler_view = 2131362587;
        public static int ivBackLandscape = 2131362333;
        public static int tvCAN = 2131362804;
        public static int tvText = 2131362832;
        public static int tvTitle = 2131362833;
        public static int ivBackPortrait = 2131362334;
        public static int etDateOfBirth = 2131362135;
        public static int tvManualInputLandscape = 2131362824;
        public static int tvStatus = 2131362831;
        public static int tvDocumentPageLandscape = 2131362817;
        public static int buttonContainerLandscape = 2131361978;
        public static int buttonContainer = 2131361977;
        public static int btnXDateOfBirth = 2131361970;
        public static int tvDateOfBirthError = 2131362809;
        public static int btnDrivingLicence = 2131361961;
        public static int tvDocumentNumberError = 2131362816;
        public static int btnManualCaptureLandscape = 2131361964;
        public static int tvDocumentNumber = 2131362815;
        public static int tbTorchLandscape = 2131362747;
        public static int llManualInputPortrait = 2131362367;
        public static int tvDocumentPagePortrait = 2131362818;
        public static int llTorchLandscape = 2131362368;
        public static int btnPassport = 2131361966;
        public static int tvAbout = 2131362801;
        public static int faceImage = 2131362144;
        public static int mrz = 2131362430;
        public static int tbTorchPortrait = 2131362748;
        public static int llManualInputLandscape = 2131362366;
        public static int btnManualCapturePortrait = 2131361965;
        public static int btnFrenchIdentityCard = 2131361962;
        public static int tvManualInputPortrait = 2131362825;
        public static int ivManualInputLandscape = 2131362339;

        private id() {}
    }
}
