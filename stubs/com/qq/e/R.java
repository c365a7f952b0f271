// Stand-in for the resource class of Tencent's GDT ad SDK (com.qq.e), which no served package provides.
// Its ids are the app's own, as in a build where the SDK's R is generated from the merged resources.
package com.qq.e;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = com.app.hero.ui.R.string.app_name;

        private string() {
        }
    }
}
