package com.lk.webviewplugin;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int btn_close_selector = 2131099734;
        public static final int btn_jujue = 2131099735;
        public static final int btn_tongyi = 2131099736;
        public static final int top_tiao = 2131099765;
        private drawable(){}
    }

    public static final class id {
        public static final int btnClose = 2131165218;
        public static final int buttonLayout = 2131165222;
        public static final int topNavLayout = 2131165328;
        public static final int tvTitle = 2131165330;
        public static final int webView = 2131165336;
        private id(){}
    }

    public static final class layout {
        public static final int dialog_webview = 2131296290;
        private layout(){}
    }

    public static final class string {
        public static final int app_name = 2131427367;
        private string(){}
    }
}
