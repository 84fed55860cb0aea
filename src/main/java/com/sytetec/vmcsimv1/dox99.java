/*
 * Holds only the shared references to the other modules and a JFX instance. Its sole behaviour is
 * returning its class and creating that instance in _process_globals, and like its sibling
 * modules, it loads its subs into its BA when the class is first loaded.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;

public class dox99 {
    public static dox99 mostCurrent = new dox99();
    public static BA ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.dox99", null);

    static {
        ba.loadHtSubs(dox99.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.dox99", ba);
        }
    }

    public static Common __c = null;
    public static JFX _fx = null;
    public static cssutils _cssutils = null;
    public static main _main = null;
    public static mdb01 _mdb01 = null;
    public static bill _bill = null;
    public static coin _coin = null;
    public static csls01 _csls01 = null;
    public static csls02 _csls02 = null;
    public static sale _sale = null;
    public static llog _llog = null;
    public static lcd1 _lcd1 = null;

public static Class<?> getObject() {
    return dox99.class;
}
public static String  _process_globals() throws Exception{
_fx = new JFX();
return "";
}
}
