// Stand-in for MuPDF's OutlineActivityData: the shared holder for the open document's outline.
package com.artifex.mupdfdemo;

/**
 * Unlike MuPDF's class, there are no outline items or position fields.
 */
public class OutlineActivityData {

    private static OutlineActivityData singleton;

    public static void set(OutlineActivityData d) {
        singleton = d;
    }

    public static OutlineActivityData get() {
        if (singleton == null) {
            singleton = new OutlineActivityData();
        }
        return singleton;
    }
}
