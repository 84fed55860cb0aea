/*
 * Formats integer credit amounts for the two credit labels on main's form. It writes the cash and
 * cashless values into separate labels, using the same number format for each.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;

public class lcd1 {
    public static lcd1 mostCurrent = new lcd1();
    public static BA ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.lcd1", null);

    static {
        ba.loadHtSubs(lcd1.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.lcd1", ba);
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
    public static dox99 _dox99 = null;

public static Class<?> getObject() {
    return lcd1.class;
}
public static String  _process_globals() throws Exception{
_fx = new JFX();
return "";
}
// Shows an amount given in cents as a decimal value.
public static String  _show_cash_credit(int _c) throws Exception{
// Dividing by 100.0 keeps the fraction, and the format forces exactly two decimals with no
// grouping. For example, 1250 shows as 12.50, 5 as 0.05 and 0 as 0.00.
_main._label_cash_value.setText(__c.NumberFormat2(_c/(double)100,1,2,2,__c.False));
return "";
}
/**
 * Uses the same cents-to-decimal formatting as the cash label, so 299 shows as 2.99.
 */
public static String  _show_cashless_credit(int _c) throws Exception{
_main._label_cashless_value.setText(__c.NumberFormat2(_c/(double)100,1,2,2,__c.False));
return "";
}
}
