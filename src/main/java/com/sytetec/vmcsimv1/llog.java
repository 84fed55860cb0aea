/*
 * Appends timestamped lines to main's log text area. It can also move the caret to the end so the
 * newest entry stays visible.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;

public class llog {
    public static llog mostCurrent = new llog();
    public static BA ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.llog", null);

    static {
        ba.loadHtSubs(llog.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.llog", ba);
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
    public static lcd1 _lcd1 = null;
    public static dox99 _dox99 = null;

public static Class<?> getObject() {
    return llog.class;
}
public static String  _process_globals() throws Exception{
_fx = new JFX();
return "";
}
/**
 * Each line is trimmed, prefixed with the current date and time, and appended after a line break.
 * An empty log therefore begins with a blank line.
 */
public static String  _write(String _s) throws Exception{
// strip up to two trailing line break characters
if (_s.endsWith(BA.ObjectToString(__c.Chr(13))) || _s.endsWith(__c.CRLF)) { 
// Each matching check drops only one character from the end of the text.
_s = _s.substring(0,_s.length()-1);
if (_s.endsWith(BA.ObjectToString(__c.Chr(13))) || _s.endsWith(__c.CRLF)) { 
_s = _s.substring(0,_s.length()-1);
 };
 };
// The date and the time come from two separate reads of the clock.
_s = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow())+" "+_s;
_main._text_log.setText(_main._text_log.getText()+__c.CRLF+_s);
// keep the newest line in view
if (_main._checkbox_autoscroll.getChecked()) { 
// Placing the caret just before the last character makes the text area scroll to the end.
_main._text_log.SetSelection(_main._text_log.getText().length()-1,_main._text_log.getText().length()-1);
 };
return "";
}
}
