package com.ximalaya.ting.android.xmplaysdk.video;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bg_resolution_item=2131230933;
        public static final int brightness_0=2131230958;
        public static final int brightness_1=2131230959;
        public static final int brightness_10=2131230960;
        public static final int brightness_12=2131230961;
        public static final int brightness_2=2131230962;
        public static final int brightness_3=2131230963;
        public static final int brightness_4=2131230964;
        public static final int brightness_5=2131230965;
        public static final int brightness_6=2131230966;
        public static final int brightness_7=2131230967;
        public static final int brightness_8=2131230968;
        public static final int brightness_9=2131230969;
        public static final int brightness_ic=2131230970;
        public static final int icon_back_gray=2131231163;
        public static final int main_video_btn_more=2131231381;
        public static final int switch_to_landscape=2131231552;
        public static final int switch_to_portrait=2131231553;
        public static final int video_background_corner=2131231573;
        public static final int video_bg_action_2=2131231574;
        public static final int video_bg_controller_bottom=2131231575;
        public static final int video_bg_controller_top=2131231576;
        public static final int video_bg_rectangle_no_solid=2131231577;
        public static final int video_bg_restart=2131231578;
        public static final int video_brightness_dialog_bg=2131231579;
        public static final int video_btn_more=2131231580;
        public static final int video_btn_share=2131231581;
        public static final int video_ic_brightness=2131231582;
        public static final int video_ic_loading=2131231583;
        public static final int video_ic_mute=2131231584;
        public static final int video_ic_replay=2131231585;
        public static final int video_ic_volume=2131231586;
        public static final int video_ic_zoom_in=2131231587;
        public static final int video_ic_zoom_out=2131231588;
        public static final int video_icon_back=2131231589;
        public static final int video_icon_loading=2131231590;
        public static final int video_icon_pause=2131231591;
        public static final int video_icon_play=2131231592;
        public static final int video_icon_retry=2131231593;
        public static final int video_img_brightness=2131231594;
        public static final int video_img_process=2131231595;
        public static final int video_img_volume=2131231596;
        public static final int video_pause_to_play=2131231597;
        public static final int video_play_to_pause=2131231598;
        public static final int video_player_btn_pause_00=2131231599;
        public static final int video_player_btn_pause_01=2131231600;
        public static final int video_player_btn_pause_02=2131231601;
        public static final int video_player_btn_pause_03=2131231602;
        public static final int video_player_btn_pause_04=2131231603;
        public static final int video_player_btn_pause_05=2131231604;
        public static final int video_player_btn_pause_06=2131231605;
        public static final int video_player_btn_pause_07=2131231606;
        public static final int video_player_btn_pause_08=2131231607;
        public static final int video_player_btn_play_00=2131231608;
        public static final int video_player_btn_play_01=2131231609;
        public static final int video_player_btn_play_02=2131231610;
        public static final int video_player_btn_play_03=2131231611;
        public static final int video_player_btn_play_04=2131231612;
        public static final int video_player_btn_play_05=2131231613;
        public static final int video_player_btn_play_06=2131231614;
        public static final int video_player_btn_play_07=2131231615;
        public static final int video_player_btn_play_08=2131231616;
        public static final int video_progress=2131231617;
        public static final int video_progressbar_loading=2131231618;
        public static final int video_seekbar_control_selector=2131231619;
        public static final int video_seekbar_horizontal=2131231620;
        public static final int video_seekbar_slider=2131231621;
    }

    public static final class color {
        private color() {
        }

        public static final int color_blue_video=2131099918;
        public static final int color_orange_video=2131099941;
    }

    public static final class id {
        private id() {
        }

        public static final int dragview_Id=2131362177;
        public static final int iv_back=2131362469;
        public static final int iv_play=2131362487;
        public static final int lv=2131362631;
        public static final int seek_bar=2131362808;
        public static final int stub_error=2131362870;
        public static final int tv_change_resolution=2131363046;
        public static final int tv_choose_source=2131363047;
        public static final int tv_current_position=2131363058;
        public static final int tv_duration=2131363065;
        public static final int tv_error_hint=2131363068;
        public static final int tv_resolution=2131363150;
        public static final int tv_switch_orientation=2131363172;
        public static final int tv_title=2131363173;
        public static final int v_default=2131363196;
        public static final int v_outside=2131363199;
        public static final int video_bottom_bar=2131363203;
        public static final int video_download=2131363204;
        public static final int video_iv_back=2131363205;
        public static final int video_iv_more=2131363206;
        public static final int video_iv_play=2131363207;
        public static final int video_iv_share=2131363208;
        public static final int video_iv_volume=2131363209;
        public static final int video_pb_brightness=2131363210;
        public static final int video_pb_progress=2131363211;
        public static final int video_pb_volume=2131363212;
        public static final int video_retry=2131363213;
        public static final int video_seekbar=2131363214;
        public static final int video_tip_error=2131363215;
        public static final int video_top_bar=2131363216;
        public static final int video_tv_progress=2131363217;
        public static final int video_tv_replay=2131363218;
        public static final int video_tv_title=2131363219;
        public static final int video_view_mask=2131363220;
    }

    public static final class layout {
        private layout() {
        }

        public static final int video_brightness_dialog=2131493383;
        public static final int video_choose_resolution_dialog=2131493384;
        public static final int video_choose_resolution_dialog_item=2131493385;
        public static final int video_control_bar=2131493386;
        public static final int video_controller=2131493387;
        public static final int video_error=2131493388;
        public static final int video_guide=2131493389;
        public static final int video_progress_dialog=2131493390;
        public static final int video_top_bar=2131493392;
        public static final int video_volume_dialog=2131493393;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher=2131623938;
        public static final int ic_launcher_round=2131623939;
    }

    public static final class string {
        private string() {
        }

        public static final int N_A=2131755008;
        public static final int TrackType_audio=2131755010;
        public static final int TrackType_metadata=2131755011;
        public static final int TrackType_subtitle=2131755012;
        public static final int TrackType_timedtext=2131755013;
        public static final int TrackType_unknown=2131755014;
        public static final int TrackType_video=2131755015;
        public static final int VideoView_ar_16_9_fit_parent=2131755016;
        public static final int VideoView_ar_4_3_fit_parent=2131755017;
        public static final int VideoView_ar_aspect_fill_parent=2131755018;
        public static final int VideoView_ar_aspect_fit_parent=2131755019;
        public static final int VideoView_ar_aspect_wrap_content=2131755020;
        public static final int VideoView_ar_match_parent=2131755021;
        public static final int VideoView_error_button=2131755022;
        public static final int VideoView_error_text_invalid_progressive_playback=2131755023;
        public static final int VideoView_error_text_unknown=2131755024;
        public static final int VideoView_player_AndroidMediaPlayer=2131755025;
        public static final int VideoView_player_IjkExoMediaPlayer=2131755026;
        public static final int VideoView_player_IjkMediaPlayer=2131755027;
        public static final int VideoView_player_none=2131755028;
        public static final int VideoView_render_none=2131755029;
        public static final int VideoView_render_surface_view=2131755030;
        public static final int VideoView_render_texture_view=2131755031;
        public static final int a_cache=2131755032;
        public static final int app_name=2131755064;
        public static final int bit_rate=2131755067;
        public static final int close=2131755099;
        public static final int fps=2131755127;
        public static final int ijkplayer_dummy=2131755163;
        public static final int load_cost=2131755323;
        public static final int media_information=2131755344;
        public static final int mi__selected_audio_track=2131755345;
        public static final int mi__selected_video_track=2131755346;
        public static final int mi_bit_rate=2131755347;
        public static final int mi_channels=2131755348;
        public static final int mi_codec=2131755349;
        public static final int mi_frame_rate=2131755350;
        public static final int mi_language=2131755351;
        public static final int mi_length=2131755352;
        public static final int mi_media=2131755353;
        public static final int mi_pixel_format=2131755354;
        public static final int mi_player=2131755355;
        public static final int mi_profile_level=2131755356;
        public static final int mi_resolution=2131755357;
        public static final int mi_sample_rate=2131755358;
        public static final int mi_stream_fmt1=2131755359;
        public static final int mi_type=2131755360;
        public static final int seek_cost=2131755397;
        public static final int seek_load_cost=2131755398;
        public static final int tcp_speed=2131755407;
        public static final int v_cache=2131755643;
        public static final int vdec=2131755644;
    }

    public static final class style {
        private style() {
        }

        public static final int video_progress=2131821054;
        public static final int video_seek_bar_app_theme=2131821055;
    }
}
