/*
 * Drives the cashless device link by turning the pending step in csls2_stage into one
 * newline-terminated text message, which it logs and writes as UTF-8 bytes through main's aser.
 * Other code sets the stage and calls csls2_activity repeatedly. Each call sends at most one
 * message, counts it in csls2_retry, and clears or changes the stage once that stage's send limit
 * is passed. The flags and counters here are module-wide statics reset by _process_globals, and
 * partly reset by _csls2_init.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;

public class csls02 {
    public static csls02 mostCurrent = new csls02();
    public static BA ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.csls02", null);

    static {
        // The SHELL and CREATE events are raised only when the BA's class name ends in ShellBA,
        // and CREATE passes this module's name and BA.
        ba.loadHtSubs(csls02.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.csls02", ba);
        }
    }

    public static Common __c = null;
    public static JFX _fx = null;
    public static boolean _csls2_enabled = false;
    /**
     * Keeps the last frame built, including its trailing newline.
     */
    public static String _csls2_tx = "";
    public static byte _csls2_stage = 0;
    /**
     * Counts sends within the current stage and is compared with per-stage limits of 5, 10 or 3.
     * It is zeroed whenever a stage ends, so the next stage starts its count from zero.
     */
    public static byte _csls2_retry = 0;
    public static boolean _csls2_connected = false;
    public static boolean _csls2_always_idle = false;
    /**
     * Stage 7 is the only code here that reads it. When it is false, the fail message is skipped.
     */
    public static boolean _csls2_in_session = false;
    public static int _csls2_available_credit = 0;
    public static cssutils _cssutils = null;
    public static main _main = null;
    public static mdb01 _mdb01 = null;
    public static bill _bill = null;
    public static coin _coin = null;
    public static csls01 _csls01 = null;
    public static sale _sale = null;
    public static llog _llog = null;
    public static lcd1 _lcd1 = null;
    public static dox99 _dox99 = null;

public static Class<?> getObject() {
    return csls02.class;
}
public static Common.ResumableSubWrapper _csls2_activity() throws Exception{
// Parent is null, but every field read through it is static, so no instance is needed.
ResumableSub_csls2_activity rsub = new ResumableSub_csls2_activity(null);
// No step waits on anything, so this first resume runs to a return before the wrapper is handed
// back.
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_csls2_activity extends BA.ResumableSub {
public ResumableSub_csls2_activity(com.sytetec.vmcsimv1.csls02 parent) {
this.parent = parent;
}
com.sytetec.vmcsimv1.csls02 parent;

// One step per call, chosen by csls2_stage: 1 reset, 2 enable, 3 disable, 4 cash sale,
// 5 vend request, 6 vend success, 7 vend fail, 8 session complete.
@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case picks the next state and breaks back into this loop. A return ends the whole call.
    while (true) {
        switch (state) {
            case -1:
__c.ReturnFromResumableSub(this,null);
return;

            case 0:
state=1;
if (true) break;

case 1:
this.state = 4;
// Stages are tested in order from 1 to 8. A matching stage returns, so only one stage is handled
// per call.
if (parent._csls2_stage==1) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._llog._write("-> sending CSLS2RESET");
parent._csls2_tx = "CSLS2RESET"+"\n";
parent._main._aser.Write(parent._csls2_tx.getBytes("utf8"));
// Reset is sent once, and both counters are cleared in the same call.
parent._csls2_retry = 0;
// release the stage
parent._csls2_stage = 0;
if (true) {
__c.ReturnFromResumableSub(this,__c.True);
return;}
if (true) break;

case 4:
this.state = 11;
if (parent._csls2_stage==2) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._llog._write("-> sending CSLS2ENABLE");
parent._csls2_tx = "CSLS2ENABLE"+"\n";
parent._main._aser.Write(parent._csls2_tx.getBytes("utf8"));
// The counter stays far below the byte range because it is zeroed after at most 11.
parent._csls2_retry = BA.numberCast(byte.class, (parent._csls2_retry)+1);
if (true) break;

case 7:
this.state = 10;
// Retry starts at 0, so the sixth send raises it to 6, which exceeds 5. The stage then falls back
// to 1, so the next call sends a reset.
if (parent._csls2_retry>5) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
parent._csls2_retry = 0;
parent._csls2_stage = 1;
if (true) break;

case 10:
this.state = 11;
if (true) {
__c.ReturnFromResumableSub(this,__c.True);
return;}
if (true) break;

case 11:
this.state = 18;
if (parent._csls2_stage==3) { 
this.state = 13;
}if (true) break;

case 13:
this.state = 14;
parent._llog._write("-> sending CSLS2DISABLE");
parent._csls2_tx = "CSLS2DISABLE"+"\n";
parent._main._aser.Write(parent._csls2_tx.getBytes("utf8"));
parent._csls2_retry = BA.numberCast(byte.class, (parent._csls2_retry)+1);
if (true) break;

case 14:
this.state = 17;
// After six unanswered disables, the module goes idle instead of resetting.
if (parent._csls2_retry>5) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
parent._csls2_retry = 0;
// release the stage
parent._csls2_stage = 0;
if (true) break;

case 17:
this.state = 18;
if (true) {
__c.ReturnFromResumableSub(this,__c.True);
return;}
if (true) break;

case 18:
this.state = 21;
if (parent._csls2_stage==4) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 21;
parent._llog._write("-> sending CSLS2CASHSALE("+BA.ObjectToString(parent._main._selected_product.Get(1))+","+BA.NumberToString(parent._main._sale_selected_product_id)+")");
// The message carries item 1 of main's selected_product and the selected product id.
parent._csls2_tx = "CSLS2CASHSALE("+BA.ObjectToString(parent._main._selected_product.Get(1))+","+BA.NumberToString(parent._main._sale_selected_product_id)+")"+"\n";
parent._main._aser.Write(parent._csls2_tx.getBytes("utf8"));
// Cash sale is a single send, and the stage is cleared without any retry count.
parent._csls2_retry = 0;
parent._csls2_stage = 0;
if (true) {
__c.ReturnFromResumableSub(this,__c.True);
return;}
if (true) break;

case 21:
this.state = 28;
if (parent._csls2_stage==5) { 
this.state = 23;
}if (true) break;

case 23:
this.state = 24;
parent._llog._write("-> sending CSLS2VNDREQ("+BA.ObjectToString(parent._main._selected_product.Get(2))+","+BA.NumberToString(parent._main._sale_selected_product_id)+")");
// Unlike cash sale, this message uses item 2 of selected_product.
parent._csls2_tx = "CSLS2VNDREQ("+BA.ObjectToString(parent._main._selected_product.Get(2))+","+BA.NumberToString(parent._main._sale_selected_product_id)+")"+"\n";
parent._main._aser.Write(parent._csls2_tx.getBytes("utf8"));
parent._csls2_retry = BA.numberCast(byte.class, (parent._csls2_retry)+1);
if (true) break;

case 24:
this.state = 27;
// The limit of 10 allows eleven sends before the stage is dropped.
if (parent._csls2_retry>10) { 
this.state = 26;
}if (true) break;

case 26:
this.state = 27;
parent._csls2_retry = 0;
// release the stage
parent._csls2_stage = 0;
if (true) break;

case 27:
this.state = 28;
if (true) {
__c.ReturnFromResumableSub(this,__c.True);
return;}
if (true) break;

case 28:
this.state = 35;
if (parent._csls2_stage==6) { 
this.state = 30;
}if (true) break;

case 30:
this.state = 31;
parent._llog._write("-> sending CSLS2VNDSUCC("+BA.NumberToString(parent._main._sale_selected_product_id)+")");
parent._csls2_tx = "CSLS2VNDSUCC("+BA.NumberToString(parent._main._sale_selected_product_id)+")"+"\n";
parent._main._aser.Write(parent._csls2_tx.getBytes("utf8"));
parent._csls2_retry = BA.numberCast(byte.class, (parent._csls2_retry)+1);
if (true) break;

case 31:
this.state = 34;
// The limit is the same as for the vend request: eleven sends, then the stage returns to idle.
if (parent._csls2_retry>10) { 
this.state = 33;
}if (true) break;

case 33:
this.state = 34;
parent._csls2_retry = 0;
// release the stage
parent._csls2_stage = 0;
if (true) break;

case 34:
this.state = 35;
if (true) {
__c.ReturnFromResumableSub(this,__c.True);
return;}
if (true) break;

case 35:
this.state = 46;
if (parent._csls2_stage==7) { 
this.state = 37;
}if (true) break;

case 37:
this.state = 38;
if (true) break;

case 38:
this.state = 41;
// Outside a session, a failure needs no message, so the stage is cleared and True is returned
// without writing anything.
if (__c.Not(parent._csls2_in_session)) { 
this.state = 40;
}if (true) break;

case 40:
this.state = 41;
parent._csls2_retry = 0;
// release the stage
parent._csls2_stage = 0;
if (true) {
__c.ReturnFromResumableSub(this,__c.True);
return;}
if (true) break;

case 41:
this.state = 42;
parent._llog._write("-> sending CSLS2VNDFAIL");
parent._csls2_tx = "CSLS2VNDFAIL"+"\n";
parent._main._aser.Write(parent._csls2_tx.getBytes("utf8"));
parent._csls2_retry = BA.numberCast(byte.class, (parent._csls2_retry)+1);
if (true) break;

case 42:
this.state = 45;
if (parent._csls2_retry>10) { 
this.state = 44;
}if (true) break;

case 44:
this.state = 45;
parent._csls2_retry = 0;
// release the stage
parent._csls2_stage = 0;
if (true) break;

case 45:
this.state = 46;
if (true) {
__c.ReturnFromResumableSub(this,__c.True);
return;}
if (true) break;

case 46:
this.state = 53;
if (parent._csls2_stage==8) { 
this.state = 48;
}if (true) break;

case 48:
this.state = 49;
parent._llog._write("-> sending CSLS2SESSCOMPLETE");
parent._csls2_tx = "CSLS2SESSCOMPLETE"+"\n";
parent._main._aser.Write(parent._csls2_tx.getBytes("utf8"));
parent._csls2_retry = BA.numberCast(byte.class, (parent._csls2_retry)+1);
if (true) break;

case 49:
this.state = 52;
// Session complete allows only four sends before giving up.
if (parent._csls2_retry>3) { 
this.state = 51;
}if (true) break;

case 51:
this.state = 52;
parent._csls2_retry = 0;
// release the stage
parent._csls2_stage = 0;
if (true) break;

case 52:
this.state = 53;
if (true) {
__c.ReturnFromResumableSub(this,__c.True);
return;}
if (true) break;

case 53:
this.state = -1;
if (true) {
// Stage 0, or any value from 9 to 127 or a negative value, ends here. A False result tells the
// caller that nothing was sent.
__c.ReturnFromResumableSub(this,__c.False);
return;}
if (true) break;
        }
    }
}
}
/**
 * Returns to a disabled, idle state. It leaves connected, in_session, available_credit and the
 * last frame as they are.
 */
public static String  _csls2_init() throws Exception{
_csls2_enabled = __c.False;
_csls2_stage = 0;
// retry attempts
_csls2_retry = 0;
_csls2_always_idle = __c.False;
return "";
}
/**
 * Sets every flag and counter to its starting value and creates the JFX instance.
 */
public static String  _process_globals() throws Exception{
_fx = new JFX();
_csls2_enabled = __c.False;
_csls2_tx = "";
// 0 = idle, otherwise the step run by csls2_activity
_csls2_stage = 0;
// retry attempts
_csls2_retry = 0;
_csls2_connected = __c.False;
_csls2_always_idle = __c.False;
_csls2_in_session = __c.False;
_csls2_available_credit = 0;
return "";
}
}
