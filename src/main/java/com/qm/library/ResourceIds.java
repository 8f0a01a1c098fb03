package com.qm.library;

/**
 * The library's resource ids under the names its widgets use.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Styleable {
        public static final int[] BannerIndicator = R.styleable.BannerIndicator;
        public static final int BannerIndicator_pointBottomMargin = R.styleable.BannerIndicator_pointBottomMargin;
        public static final int BannerIndicator_pointRes = R.styleable.BannerIndicator_pointRes;
        public static final int[] MaterialCircleView = R.styleable.MaterialCircleView;
        public static final int MaterialCircleView_bGradient = R.styleable.MaterialCircleView_bGradient;
        public static final int MaterialCircleView_circleColor = R.styleable.MaterialCircleView_circleColor;
        public static final int MaterialCircleView_circleWidth = R.styleable.MaterialCircleView_circleWidth;
        public static final int[] TagFlowLayout = R.styleable.TagFlowLayout;
        public static final int TagFlowLayout_gravity = R.styleable.TagFlowLayout_gravity;
        public static final int TagFlowLayout_singline = R.styleable.TagFlowLayout_singline;
    }

    public static final class DrawableRes {
        public static final int ys_worth_focus_dot_selector = R.drawable.ys_worth_focus_dot_selector;
    }

    public static final class drawable {
        public static final int ys_verify_code_grey = R.drawable.ys_verify_code_grey;
    }

    public static final class StringIds {
        public static final int apk_not_exit = R.string.apk_not_exit;
        public static final int install_failure = R.string.install_failure;
    }

    public static final class style {
        public static final int PopupFadeAnimation = R.style.PopupFadeAnimation;
        public static final int dialog = R.style.dialog;
    }

    public static final class layout {
        public static final int view_security_code = R.layout.view_security_code;
        public static final int ys_common_dialog_layout = R.layout.ys_common_dialog_layout;
    }

    public static final class id {
        public static final int common_dlg_content = R.id.common_dlg_content;
        public static final int common_dlg_left_btn = R.id.common_dlg_left_btn;
        public static final int common_dlg_right_btn = R.id.common_dlg_right_btn;
        public static final int common_dlg_ver_line = R.id.common_dlg_ver_line;
        public static final int item_code_iv1 = R.id.item_code_iv1;
        public static final int item_code_iv2 = R.id.item_code_iv2;
        public static final int item_code_iv3 = R.id.item_code_iv3;
        public static final int item_code_iv4 = R.id.item_code_iv4;
        public static final int item_edittext = R.id.item_edittext;
    }
}
