package com.bellera.sdk.ui;

public final class R {

    public static final class drawable {
        public static int bellera_baseline_arrow_back_24 = 2131231445;
        public static int bellera_baseline_arrow_downward_24 = 2131231446;
        public static int bellera_baseline_arrow_forward_24 = 2131231447;
        public static int bellera_baseline_arrow_upward_24 = 2131231448;
        public static int bellera_baseline_front_hand_24 = 2131231449;
        public static int bellera_baseline_zoom_in_map_24 = 2131231450;
        public static int bellera_baseline_zoom_out_map_24 = 2131231451;
        public static int bellera_face_expression_picto = 2131231452;
        public static int bellera_face_light_picto = 2131231453;
        public static int bellera_face_position_picto = 2131231454;
        public static int bellera_outline_photo_camera_24 = 2131231455;

        private drawable() {
        }
    }

    public static final class plurals {
        public static int bellera_video_capture_title = 2131755009;

        private plurals() {
        }
    }

    public static final class string {
        public static int bellera_camera_permission_button = 2131886929;
        public static int bellera_camera_permission_explanation = 2131886930;
        public static int bellera_continue_label = 2131886931;
        public static int bellera_instruction_do_not_move = 2131886932;
        public static int bellera_instruction_get_closer = 2131886933;
        public static int bellera_instruction_get_further_away = 2131886934;
        public static int bellera_instruction_maintain_stable_position = 2131886935;
        public static int bellera_instruction_move_down = 2131886936;
        public static int bellera_instruction_move_left = 2131886937;
        public static int bellera_instruction_move_right = 2131886938;
        public static int bellera_instruction_move_up = 2131886939;
        public static int bellera_instruction_multiple_faces_detected = 2131886940;
        public static int bellera_instruction_no_face_detected = 2131886941;
        public static int bellera_instruction_plain_expression = 2131886942;
        public static int bellera_instruction_position_face_oval = 2131886943;
        public static int bellera_instruction_well_lit_environment = 2131886944;
        public static int bellera_instructions_subtitle = 2131886945;
        public static int bellera_instructions_title = 2131886946;
        public static int bellera_loading = 2131886947;
        public static int bellera_start_label = 2131886948;

        private string() {
        }
    }

    private R() {
    }
}
