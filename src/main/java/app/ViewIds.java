/*
 * Gives the R.id view ids one shared holder: each constant copies the R.id field of the same name,
 * so code can use ViewIds instead of the generated R class. The class holds only these static
 * values and cannot be instantiated.
 */
package app;

import com.example.jing_pic.R;

/**
 * The view ids that the screens and their listeners look up, under one name.
 */
public final class ViewIds {
    /**
     * Each constant must match an id defined in the resources. Renaming or removing that id in a
     * layout makes this line fail to compile, so the constant must be changed with it.
     */
    public static final int btn_back = R.id.btn_back;
    public static final int camera_back = R.id.camera_back;
    public static final int download_btn = R.id.download_btn;
    public static final int downloading_btn = R.id.downloading_btn;
    public static final int hint_tip = R.id.hint_tip;
    public static final int image_alpha = R.id.image_alpha;
    public static final int image_body = R.id.image_body;
    public static final int image_download = R.id.image_download;
    public static final int image_loading = R.id.image_loading;
    public static final int image_progressbar = R.id.image_progressbar;
    public static final int layout_albums = R.id.layout_albums;
    public static final int len_setting = R.id.len_setting;
    public static final int openAlbum = R.id.openAlbum;
    public static final int post_record = R.id.post_record;
    public static final int preView = R.id.preView;
    public static final int recorder_background = R.id.recorder_background;
    public static final int recorder_btn = R.id.recorder_btn;
    public static final int share_btn = R.id.share_btn;
    public static final int switchCamera = R.id.switchCamera;
    public static final int takePhoto_btn = R.id.takePhoto_btn;
    public static final int time_count_1 = R.id.time_count_1;
    public static final int time_count_2 = R.id.time_count_2;
    public static final int tip_btn = R.id.tip_btn;
    public static final int tip_cancel = R.id.tip_cancel;
    public static final int top_container = R.id.top_container;
    public static final int tv_albums_dirs = R.id.tv_albums_dirs;
    public static final int tv_toast_content = R.id.tv_toast_content;
    public static final int voiceView = R.id.voiceView;

    /**
     * The private constructor keeps anyone from creating an instance; only the static constants
     * are meant to be used.
     */
    private ViewIds() {
    }
}
