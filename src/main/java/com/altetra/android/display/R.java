package com.altetra.android.display;

public final class R {
    public static final class attr {
        public static final int selectableItemBackground = 0x7f01000b;
        public static final int baseUrl = 0x7f010013;
        public static final int campaignId = 0x7f010014;
        public static final int contentUnitId = 0x7f010015;
        public static final int icon = 0x7f010079;
        public static final int layout = 0x7f01007a;
        public static final int preloadCount = 0x7f010011;
        public static final int refreshInterval = 0x7f010012;
    }
    public static final class styleable {
        public static final int[] AdView = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015
        };
        public static final int AdView_baseUrl = 2;
        public static final int AdView_campaignId = 3;
        public static final int AdView_contentUnitId = 4;
        public static final int AdView_preloadCount = 0;
        public static final int AdView_refreshInterval = 1;
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class drawable {
        public static final int ic_action_navigation_cancel = 0x7f020073;
        public static final int ic_action_navigation_next = 0x7f020074;
        public static final int ic_action_navigation_previous = 0x7f020075;
        public static final int ic_action_navigation_refresh = 0x7f020076;
        public static final int ic_launcher = 0x7f02007d;
    }
    public static final class id {
        public static final int close = 0x7f0c0017;
        public static final int end = 0x7f0c0080;
        public static final int image = 0x7f0c009d;
        public static final int linearLayout1 = 0x7f0c00d5;
        public static final int linearLayout2 = 0x7f0c00d6;
        public static final int next = 0x7f0c0060;
        public static final int none = 0x7f0c0089;
        public static final int normal = 0x7f0c0079;
        public static final int previous = 0x7f0c006a;
        public static final int refresh = 0x7f0c006c;
        public static final int search_bar = 0x7f0c013b;
        public static final int title = 0x7f0c0102;
        public static final int webView1 = 0x7f0c009b;
        public static final int wrap_content = 0x7f0c0094;
    }
    public static final class integer {
    }
    public static final class layout {
        public static final int activity_browser = 0x7f030001;
        public static final int dialog_browser = 0x7f030020;
        public static final int dialog_expand = 0x7f030021;
    }
    public static final class anim {
    }
    public static final class raw {
        public static final int controller = 0x7f070006;
    }
    public static final class string {
        public static final int menu_next = 0x7f100234;
        public static final int menu_previous = 0x7f100235;
    }
    public static final class style {
        public static final int Theme_Browser = 0x7f11001b;
    }
}
