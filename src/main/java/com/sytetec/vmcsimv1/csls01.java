/*
 * Sends text commands for a CSLS1 link, using a numbered-stage state machine kept in public static
 * fields. Other code sets _csls1_stage and calls _csls1_activity. That call writes the matching
 * CSLS1 command, ending in CRLF, to main's _aser stream, logs it through llog, and then updates
 * _csls1_retry and _csls1_stage. Stages 1 and 4 send once and return to stage 0. The other stages
 * resend on every call until a retry limit is passed, then fall back. _csls1_init and
 * _process_globals reset the shared state.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;

public class csls01 {
public static csls01 mostCurrent = new csls01();
/**
 * Module-level BA that the static block below uses to register this class's subs and, when running
 * under a shell BA, to raise the SHELL and CREATE events.
 */
public static BA ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.csls01", null);
public static Common __c;
public static JFX _fx;
public static boolean _csls1_enabled;
public static String _csls1_tx;
/**
 * Selects the command _csls1_activity sends: 1 to 8 each map to one command, and 0 or any other
 * value sends nothing.
 */
public static byte _csls1_stage;
/**
 * Counts consecutive sends for the repeating stages; the largest limit checked is 10, so the byte
 * never comes near overflow.
 */
public static byte _csls1_retry;
public static boolean _csls1_connected;
public static boolean _csls1_always_idle;
/**
 * Read by stage 7 only: when false, no VNDFAIL is sent and the stage is cleared.
 */
public static boolean _csls1_in_session;
public static int _csls1_available_credit;
public static cssutils _cssutils;
public static com.sytetec.vmcsimv1.main _main;
public static com.sytetec.vmcsimv1.mdb01 _mdb01;
public static com.sytetec.vmcsimv1.bill _bill;
public static com.sytetec.vmcsimv1.coin _coin;
public static com.sytetec.vmcsimv1.csls02 _csls02;
public static com.sytetec.vmcsimv1.sale _sale;
public static com.sytetec.vmcsimv1.llog _llog;
public static com.sytetec.vmcsimv1.lcd1 _lcd1;
public static com.sytetec.vmcsimv1.dox99 _dox99;

    static {
        ba.loadHtSubs(csls01.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.csls01", ba);
        }
        __c = null;
        _fx = null;
        _csls1_enabled = false;
        _csls1_tx = "";
        _csls1_stage = 0;
        _csls1_retry = 0;
        _csls1_connected = false;
        _csls1_always_idle = false;
        _csls1_in_session = false;
        _csls1_available_credit = 0;
        _cssutils = null;
        _main = null;
        _mdb01 = null;
        _bill = null;
        _coin = null;
        _csls02 = null;
        _sale = null;
        _llog = null;
        _lcd1 = null;
        _dox99 = null;
    }

public static Class<?> getObject() {
		return csls01.class;
	}
// Sends the CSLS1 command for the current stage over the main serial stream.
// Completes with True when a stage was handled, False when no stage matched.
public static Common.ResumableSubWrapper  _csls1_activity() throws Exception{
// A null parent works because every parent field read in resume is static, and Java resolves
// static access through the class, not the instance.
ResumableSub_csls1_activity rsub = new ResumableSub_csls1_activity(null);
// The body never waits or sleeps, so resume runs to a ReturnFromResumableSub before this method
// returns; the wrapper carries that True or False result.
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_csls1_activity extends BA.ResumableSub {
public ResumableSub_csls1_activity(com.sytetec.vmcsimv1.csls01 parent) {
this.parent = parent;
}
com.sytetec.vmcsimv1.csls01 parent;

@Override
public void resume(final BA processBA, final Object[] result) throws Exception {

    // Each case sets the next state and breaks back to this switch. Stages are tested in order 1
    // to 8, and the first match sends and completes.
    while (true) {
        switch (state) {
case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 4;
if (parent._csls1_stage==1) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._llog._write("-> sending CSLS1RESET");
parent._csls1_tx = "CSLS1RESET"+anywheresoftware.b4a.keywords.Common.CRLF;
parent._main._aser.Write(parent._csls1_tx.getBytes("utf8"));
// Reset is sent a single time; the stage drops to idle right away, with no retry.
parent._csls1_retry = 0;
parent._csls1_stage = 0;
Common.ReturnFromResumableSub(this, true);
return;

case 4:
this.state = 11;
if (parent._csls1_stage==2) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._llog._write("-> sending CSLS1ENABLE");
parent._csls1_tx = "CSLS1ENABLE"+anywheresoftware.b4a.keywords.Common.CRLF;
parent._main._aser.Write(parent._csls1_tx.getBytes("utf8"));
// Example: starting from retry 0, calls one to five leave retry at 1 to 5, and the sixth call
// makes it 6 > 5. So ENABLE goes out six times before the stage falls back to 1, and the next call
// sends RESET.
parent._csls1_retry = (byte)(parent._csls1_retry+1);
if (true) break;

case 7:
this.state = 10;
if (parent._csls1_retry>5) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
parent._csls1_retry = 0;
parent._csls1_stage = 1;
if (true) break;

case 10:
this.state = 11;
Common.ReturnFromResumableSub(this, true);
return;

case 11:
this.state = 18;
if (parent._csls1_stage==3) { 
this.state = 13;
}if (true) break;

case 13:
this.state = 14;
parent._llog._write("-> sending CSLS1DISABLE");
parent._csls1_tx = "CSLS1DISABLE"+anywheresoftware.b4a.keywords.Common.CRLF;
parent._main._aser.Write(parent._csls1_tx.getBytes("utf8"));
// Same count as ENABLE, six sends, but on giving up DISABLE goes to idle (stage 0) instead of
// reset.
parent._csls1_retry = (byte)(parent._csls1_retry+1);
if (true) break;

case 14:
this.state = 17;
if (parent._csls1_retry>5) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
parent._csls1_retry = 0;
parent._csls1_stage = 0;
if (true) break;

case 17:
this.state = 18;
Common.ReturnFromResumableSub(this, true);
return;

case 18:
this.state = 21;
if (parent._csls1_stage==4) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 21;
// The log text is built the same way as the transmitted line: index 1 of main's selected product
// list, then the product id.
parent._llog._write("-> sending CSLS1CASHSALE("+BA.ObjectToString(parent._main._selected_product.Get(1))+","+BA.NumberToString(parent._main._sale_selected_product_id)+")");
parent._csls1_tx = "CSLS1CASHSALE("+BA.ObjectToString(parent._main._selected_product.Get(1))+","+BA.NumberToString(parent._main._sale_selected_product_id)+")"+anywheresoftware.b4a.keywords.Common.CRLF;
parent._main._aser.Write(parent._csls1_tx.getBytes("utf8"));
// Cash sale is also sent once and then cleared, unlike the vend messages that follow.
parent._csls1_retry = 0;
parent._csls1_stage = 0;
Common.ReturnFromResumableSub(this, true);
return;

case 21:
this.state = 28;
if (parent._csls1_stage==5) { 
this.state = 23;
}if (true) break;

case 23:
this.state = 24;
parent._llog._write("-> sending CSLS1VNDREQ("+BA.ObjectToString(parent._main._selected_product.Get(2))+","+BA.NumberToString(parent._main._sale_selected_product_id)+")");
// Vend request uses index 2 of the selected product list, not index 1 as the cash sale does.
parent._csls1_tx = "CSLS1VNDREQ("+BA.ObjectToString(parent._main._selected_product.Get(2))+","+BA.NumberToString(parent._main._sale_selected_product_id)+")"+anywheresoftware.b4a.keywords.Common.CRLF;
parent._main._aser.Write(parent._csls1_tx.getBytes("utf8"));
parent._csls1_retry = (byte)(parent._csls1_retry+1);
if (true) break;

case 24:
this.state = 27;
// With a limit of 10, the request goes out eleven times before the stage is cleared.
if (parent._csls1_retry>10) { 
this.state = 26;
}if (true) break;

case 26:
this.state = 27;
parent._csls1_retry = 0;
parent._csls1_stage = 0;
if (true) break;

case 27:
this.state = 28;
Common.ReturnFromResumableSub(this, true);
return;

case 28:
this.state = 35;
if (parent._csls1_stage==6) { 
this.state = 30;
}if (true) break;

case 30:
this.state = 31;
parent._llog._write("-> sending CSLS1VNDSUCC("+BA.NumberToString(parent._main._sale_selected_product_id)+")");
// Carries only the product id; it retries like the request and gives up after eleven sends.
parent._csls1_tx = "CSLS1VNDSUCC("+BA.NumberToString(parent._main._sale_selected_product_id)+")"+anywheresoftware.b4a.keywords.Common.CRLF;
parent._main._aser.Write(parent._csls1_tx.getBytes("utf8"));
parent._csls1_retry = (byte)(parent._csls1_retry+1);
if (true) break;

case 31:
this.state = 34;
if (parent._csls1_retry>10) { 
this.state = 33;
}if (true) break;

case 33:
this.state = 34;
parent._csls1_retry = 0;
parent._csls1_stage = 0;
if (true) break;

case 34:
this.state = 35;
Common.ReturnFromResumableSub(this, true);
return;

case 35:
this.state = 46;
if (parent._csls1_stage==7) { 
this.state = 37;
}if (true) break;

case 37:
this.state = 38;
if (true) break;

case 38:
this.state = 41;
// The session flag is tested before anything is written, so a fail message is sent only during a
// session.
if (!parent._csls1_in_session) { 
this.state = 40;
}if (true) break;

case 40:
// no session: nothing to fail, just reset
this.state = 41;
parent._csls1_retry = 0;
parent._csls1_stage = 0;
Common.ReturnFromResumableSub(this, true);
return;

case 41:
this.state = 42;
parent._llog._write("-> sending CSLS1VNDFAIL");
parent._csls1_tx = "CSLS1VNDFAIL"+anywheresoftware.b4a.keywords.Common.CRLF;
parent._main._aser.Write(parent._csls1_tx.getBytes("utf8"));
parent._csls1_retry = (byte)(parent._csls1_retry+1);
if (true) break;

case 42:
this.state = 45;
// Gives up after eleven sends, the same as the other vend messages.
if (parent._csls1_retry>10) { 
this.state = 44;
}if (true) break;

case 44:
this.state = 45;
parent._csls1_retry = 0;
parent._csls1_stage = 0;
if (true) break;

case 45:
this.state = 46;
Common.ReturnFromResumableSub(this, true);
return;

case 46:
this.state = 53;
if (parent._csls1_stage==8) { 
this.state = 48;
}if (true) break;

case 48:
this.state = 49;
parent._llog._write("-> sending CSLS1SESSCOMPLETE");
parent._csls1_tx = "CSLS1SESSCOMPLETE"+anywheresoftware.b4a.keywords.Common.CRLF;
parent._main._aser.Write(parent._csls1_tx.getBytes("utf8"));
parent._csls1_retry = (byte)(parent._csls1_retry+1);
if (true) break;

case 49:
this.state = 52;
// Lower limit: SESSCOMPLETE is sent four times, and the fourth call clears the stage.
if (parent._csls1_retry>3) { 
this.state = 51;
}if (true) break;

case 51:
this.state = 52;
parent._csls1_retry = 0;
parent._csls1_stage = 0;
if (true) break;

case 52:
this.state = 53;
Common.ReturnFromResumableSub(this, true);
return;

case 53:
this.state = -1;
// Reached for stage 0 or any value outside 1 to 8; nothing is written and retry is left unchanged.
Common.ReturnFromResumableSub(this, false);
return;

default:
if (true) break;
}
}
}
}
/**
 * Resets the enabled flag, stage, retry and always-idle flag; connection, session, credit and the
 * last transmitted text keep their values.
 */
public static String  _csls1_init() throws Exception{
_csls1_enabled = anywheresoftware.b4a.keywords.Common.False;
_csls1_stage = 0;
_csls1_retry = 0;
_csls1_always_idle = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Creates the JFX instance and sets every state field back to its starting value, covering more
 * fields than _csls1_init does.
 */
public static String  _process_globals() throws Exception{
_fx = new JFX();
_csls1_enabled = false;
_csls1_tx = "";
_csls1_stage = 0;
_csls1_retry = 0;
_csls1_connected = false;
_csls1_always_idle = false;
_csls1_in_session = false;
_csls1_available_credit = 0;
return "";
}
}
