package com.calmero.beautystudio;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int hold=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg_outside_off=0x7f020000;
        public static final int center=0x7f020001;
        public static final int footer=0x7f020002;
        public static final int header=0x7f020003;
        public static final int ic_action_search=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int loading=0x7f020006;
        public static final int studio_filter_vignette_overlay=0x7f020007;
        public static final int studio_filter_vignette_overlay_brighter=0x7f020008;
        public static final int studio_filter_vignette_overlay_medium=0x7f020009;
        public static final int title=0x7f02000a;
    }
    public static final class id {
        public static final int content=0x7f070001;
        public static final int edittext=0x7f070008;
        public static final int message=0x7f070002;
        public static final int negativeButton=0x7f070004;
        public static final int positiveButton=0x7f070003;
        public static final int progress_horizontal=0x7f070007;
        public static final int title=0x7f070000;
        public static final int web=0x7f070006;
        public static final int webload=0x7f070005;
    }
    public static final class layout {
        public static final int dialog=0x7f030000;
        public static final int logo=0x7f030001;
        public static final int main=0x7f030002;
        public static final int prompt=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int DialogText=0x7f060000;
        public static final int DialogText_Title=0x7f060001;
        public static final int Dialog=0x7f060002;
    }
}
