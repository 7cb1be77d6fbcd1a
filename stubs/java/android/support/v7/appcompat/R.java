// Stand-in for appcompat's R: the search ids, resolved to the framework SearchView's inner view ids.
package android.support.v7.appcompat;

import android.content.res.Resources;

public final class R {
    public static final class id {
        public static final int search_plate = find("search_plate");
        public static final int search_close_btn = find("search_close_btn");
        public static final int search_button = find("search_button");
        public static final int search_mag_icon = find("search_mag_icon");
        public static final int search_src_text = find("search_src_text");

        private static int find(String name) {
            return Resources.getSystem().getIdentifier(name, "id", "android");
        }
    }
}
