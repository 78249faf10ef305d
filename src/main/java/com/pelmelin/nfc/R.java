package com.pelmelin.nfc;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static int readid_carousel_canvas_width = 2131166079;
        public static int readid_carousel_indicator_height = 2131166080;
        public static int readid_carousel_indicator_padding_vertical = 2131166081;
        public static int readid_carousel_progress_indicator_size = 2131166082;
        public static int readid_signature_image_width = 2131166106;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int readid_a = 2131231330;
        public static int readid_a1 = 2131231331;
        public static int readid_am = 2131231332;
        public static int readid_b = 2131231333;
        public static int readid_b1 = 2131231334;
        public static int readid_be = 2131231335;
        public static int readid_bplus = 2131231337;
        public static int readid_c = 2131231340;
        public static int readid_c1 = 2131231341;
        public static int readid_c1e = 2131231342;
        public static int readid_ce = 2131231343;
        public static int readid_confirmation_animation = 2131231346;
        public static int readid_d = 2131231347;
        public static int readid_d1 = 2131231348;
        public static int readid_d1e = 2131231349;
        public static int readid_de = 2131231350;
        public static int readid_instruction_carousel_indicator = 2131231354;
        public static int readid_next = 2131231361;
        public static int readid_previous = 2131231362;
        public static int readid_svg_checkmark = 2131231375;
        public static int readid_svg_driving_licence_front_sideview = 2131231380;
        public static int readid_svg_driving_licence_front_sideview_vertical = 2131231381;
        public static int readid_svg_identity_card_front_sideview = 2131231384;
        public static int readid_svg_identity_card_front_sideview_vertical = 2131231385;
        public static int readid_svg_passport_barcode_page_contents = 2131231390;
        public static int readid_svg_passport_cover = 2131231391;
        public static int readid_svg_passport_cover_innerpage = 2131231392;
        public static int readid_svg_passport_front_sideview_inside_only = 2131231396;
        public static int readid_svg_passport_front_sideview_outside_only = 2131231397;
        public static int readid_svg_passport_front_sideview_outside_ornaments = 2131231398;
        public static int readid_svg_passport_front_sideview_vertical_inside_only = 2131231399;
        public static int readid_svg_passport_front_sideview_vertical_outside_only = 2131231400;
        public static int readid_svg_passport_front_sideview_vertical_outside_ornaments = 2131231401;
        public static int readid_svg_passport_open_sideview_background = 2131231402;
        public static int readid_svg_passport_open_sideview_content = 2131231403;
        public static int readid_svg_passport_open_sideview_vertical_background = 2131231404;
        public static int readid_svg_passport_open_sideview_vertical_content = 2131231405;
        public static int readid_svg_phone_back = 2131231408;
        public static int readid_svg_phone_front = 2131231410;
        public static int readid_svg_phone_front_sideview = 2131231411;
        public static int readid_svg_phone_front_sideview_check = 2131231412;
        public static int readid_svg_phone_front_sideview_read = 2131231413;
        public static int readid_svg_phone_front_vertical_sideview = 2131231414;
        public static int readid_t = 2131231430;
        public static int readid_warning = 2131231439;

        private drawable() {
        }
    }

    public static final class id {
        public static int animation = 2131361904;
        public static int background = 2131361931;
        public static int buttons = 2131361989;
        public static int carouselInstructionCanvas = 2131362002;
        public static int carouselScrollView = 2131362003;
        public static int header = 2131362225;
        public static int help = 2131362231;
        public static int ibBack = 2131362245;
        public static int ibNext = 2131362247;
        public static int instructionCarousel = 2131362302;
        public static int instructionView = 2131362305;
        public static int ivSuccess = 2131362341;
        public static int llCarouselProgress = 2131362365;
        public static int nfc = 2131362469;
        public static int nfcSkipReading = 2131362474;
        public static int nfcStartReading = 2131362475;
        public static int pbReadProgress = 2131362535;
        public static int progressBar = 2131362559;
        public static int rlCarousel = 2131362617;
        public static int scrollView = 2131362637;
        public static int tvBodyText = 2131362802;
        public static int tvError = 2131362819;
        public static int tvInstruction = 2131362820;
        public static int tvReadProgress = 2131362827;
        public static int tvReadProgressAccessibility = 2131362828;
        public static int tvSkipReading = 2131362829;
        public static int tvTitle = 2131362833;
        public static int vpCarousel = 2131362886;
        public static int vsAnimationVsReading = 2131362887;

        private id() {
        }
    }

    public static final class layout {
        public static int readid_fragment_nfc = 2131558616;
        public static int readid_legacy_fragment_nfc = 2131558623;
        public static int readid_legacy_view_instruction_carousel = 2131558625;
        public static int readid_legacy_view_nfc = 2131558626;
        public static int readid_view_instruction_carousel = 2131558630;
        public static int readid_view_instruction_carousel_item = 2131558631;
        public static int readid_view_nfc = 2131558632;
        public static int readid_view_nfc_animation = 2131558633;

        private layout() {
        }
    }

    public static final class raw {
        public static int location5 = 2131820608;
        public static int location6 = 2131820609;
        public static int location8 = 2131820610;

        private raw() {
        }
    }
}
