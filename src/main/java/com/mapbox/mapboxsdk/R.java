package com.mapbox.mapboxsdk;

/**
 * The Mapbox SDK library's R with this app's resource ids, as an Android build generates it for a
 * library: it replaces the copy in the Mapbox jar, whose ids do not match this app's resources.
 * Values are those of roadrunner.com.roadrunner.R.
 */
public final class R {
    public static final class attr {
        public static int accessToken=0x7f010001;
        public static int centerLat=0x7f010002;
        public static int centerLng=0x7f010003;
        public static int mapid=0x7f010000;
        public static int uiControls=0x7f010005;
        public static int zoomLevel=0x7f010004;
    }
    public static final class color {
        public static int black=0x7f080000;
        public static int white=0x7f080001;
    }
    public static final class drawable {
        public static int clusteri=0x7f02000b;
        public static int defpin=0x7f02000d;
        public static int direction_arrow=0x7f020010;
        public static int location_marker=0x7f020028;
    }
    public static final class id {
        public static int tooltip_description=0x7f0b0122;
        public static int tooltip_subdescription=0x7f0b0123;
        public static int tooltip_title=0x7f0b0121;
    }
    public static final class layout {
        public static int tooltip=0x7f04003a;
    }
    public static final class string {
        public static int mapboxAndroidSDKVersion=0x7f090003;
        public static int toolTipAddress=0x7f090017;
        public static int toolTipDescription=0x7f090018;
        public static int toolTipTitle=0x7f090019;
    }
    public static final class styleable {
        public static final int[] MapView={ 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005 };
        public static int MapView_accessToken=1;
        public static int MapView_centerLat=2;
        public static int MapView_centerLng=3;
        public static int MapView_mapid=0;
        public static int MapView_uiControls=5;
        public static int MapView_zoomLevel=4;
    }
}
