// Stand-in for the OpenConnect client library's log fragment cache. This stand-in keeps no log
// fragments, so there is nothing to prepare.
package app.openconnect.core;

public class FragCache {

    public static void init() {
    }
}
