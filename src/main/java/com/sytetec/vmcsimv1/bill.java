/*
 * Drives a bill-handling device through text commands written to main._aser as UTF-8 lines ending
 * in CRLF. The shared static _bill_stage picks the command (1 reset, 2 enable, 3 disable, 4
 * accept, 5 reject), and _bill_retry counts how many times the current stage has been sent. Each
 * call to _bill_activity sends at most one command. Stages other than reset stay set, so repeated
 * calls resend until the retry limit moves the stage on. _bill_init and _process_globals clear the
 * stage, the retry count and the flags.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;

public class bill {
public static bill mostCurrent = new bill();
public static anywheresoftware.b4a.BA ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.bill", null);
public static anywheresoftware.b4a.keywords.Common __c;
public static JFX _fx;
public static boolean _bill_enabled;
/**
 * Holds the last command text written, CRLF included, so it keeps its value after a stage falls
 * back.
 */
public static String _bill_tx;
/**
 * Stays 0 while idle; any value outside 1..5 makes _bill_activity send nothing and complete with
 * False.
 */
public static byte _bill_stage;
/**
 * Counts sends in the current stage; the limits of 5 and 30 keep it far below the byte range.
 */
public static byte _bill_retry;
public static boolean _bill_connected;
public static cssutils _cssutils;
public static com.sytetec.vmcsimv1.main _main;
public static com.sytetec.vmcsimv1.mdb01 _mdb01;
public static com.sytetec.vmcsimv1.coin _coin;
public static com.sytetec.vmcsimv1.csls01 _csls01;
public static com.sytetec.vmcsimv1.csls02 _csls02;
public static com.sytetec.vmcsimv1.sale _sale;
public static com.sytetec.vmcsimv1.llog _llog;
public static com.sytetec.vmcsimv1.lcd1 _lcd1;
public static com.sytetec.vmcsimv1.dox99 _dox99;

static {
ba.loadHtSubs(bill.class);
if (ba.getClass().getName().endsWith("ShellBA")) {
ba.raiseEvent2(null, true, "SHELL", false);
ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.bill", ba);
}
__c = null;
_fx = null;
_bill_enabled = false;
_bill_tx = "";
_bill_stage = 0;
_bill_retry = 0;
_bill_connected = false;
_cssutils = null;
_main = null;
_mdb01 = null;
_coin = null;
_csls01 = null;
_csls02 = null;
_sale = null;
_llog = null;
_lcd1 = null;
_dox99 = null;
}

public static Class<?> getObject() {
return bill.class;
}

/**
 * Runs the whole stage check inside this call because no state waits on anything, so the returned
 * wrapper has already finished.
 */
public static Common.ResumableSubWrapper  _bill_activity() throws Exception{
ResumableSub_bill_activity rsub = new ResumableSub_bill_activity(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_bill_activity extends BA.ResumableSub {
public ResumableSub_bill_activity(com.sytetec.vmcsimv1.bill parent) {
this.parent = parent;
}
com.sytetec.vmcsimv1.bill parent;

// Sends the command for the current bill stage; completes with True when a command was sent.
@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{
// Each case sets the next state and breaks back into the switch, so stages are tested in order 1
// to 5 until one sends or state 32 is reached.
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
// Only stage 1 reaches state 3; every other stage skips on to the stage-2 test in state 4.
if (_bill_stage==1) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
llog._write("-> sending BILLRESET");
_bill_tx = "BILLRESET"+__c.CRLF;
main._aser.Write(_bill_tx.getBytes("utf8"));
// Reset is sent once only: the stage drops to idle at once and the retry count starts fresh.
_bill_retry = 0;
_bill_stage = 0;
Common.ReturnFromResumableSub(this, true);
return;

case 4:
this.state = 11;
if (_bill_stage==2) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
llog._write("-> sending BILLENABLE");
_bill_tx = "BILLENABLE"+__c.CRLF;
main._aser.Write(_bill_tx.getBytes("utf8"));
// The count is raised before the limit test, so it already includes this send.
_bill_retry = BA.numberCast(byte.class, (_bill_retry+1));
if (true) break;

case 7:
this.state = 10;
// With retries 1 to 5 the stage stays 2; the sixth send makes the count 6, and the stage becomes
// 1, so the next call sends BILLRESET.
if (_bill_retry>5) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
_bill_retry = 0;
_bill_stage = 1;
if (true) break;

case 10:
this.state = 11;
Common.ReturnFromResumableSub(this, true);
return;

case 11:
this.state = 18;
if (_bill_stage==3) { 
this.state = 13;
}if (true) break;

case 13:
this.state = 14;
llog._write("-> sending BILLDISABLE");
_bill_tx = "BILLDISABLE"+__c.CRLF;
main._aser.Write(_bill_tx.getBytes("utf8"));
_bill_retry = BA.numberCast(byte.class, (_bill_retry+1));
if (true) break;

case 14:
this.state = 17;
// Disable gives up after the sixth send as well, but returns to idle rather than to reset.
if (_bill_retry>5) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
_bill_retry = 0;
_bill_stage = 0;
if (true) break;

case 17:
this.state = 18;
Common.ReturnFromResumableSub(this, true);
return;

case 18:
this.state = 25;
if (_bill_stage==4) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 21;
llog._write("-> sending BILLACCEPT");
_bill_tx = "BILLACCEPT"+__c.CRLF;
main._aser.Write(_bill_tx.getBytes("utf8"));
_bill_retry = BA.numberCast(byte.class, (_bill_retry+1));
if (true) break;

case 21:
this.state = 24;
// Accept is allowed a longer run: the 31st send makes the count 31, which exceeds 30 and clears
// the stage.
if (_bill_retry>30) { 
this.state = 23;
}if (true) break;

case 23:
this.state = 24;
_bill_retry = 0;
_bill_stage = 0;
if (true) break;

case 24:
this.state = 25;
Common.ReturnFromResumableSub(this, true);
return;

case 25:
this.state = 32;
if (_bill_stage==5) { 
this.state = 27;
}if (true) break;

case 27:
this.state = 28;
llog._write("-> sending BILLREJECT - overcredit!");
_bill_tx = "BILLREJECT"+__c.CRLF;
main._aser.Write(_bill_tx.getBytes("utf8"));
_bill_retry = BA.numberCast(byte.class, (_bill_retry+1));
if (true) break;

case 28:
this.state = 31;
// Reject uses the same limit of 30, so the 31st send returns the stage to idle.
if (_bill_retry>30) { 
this.state = 30;
}if (true) break;

case 30:
this.state = 31;
_bill_retry = 0;
_bill_stage = 0;
if (true) break;

case 31:
this.state = 32;
Common.ReturnFromResumableSub(this, true);
return;

case 32:
this.state = -1;
// Reached only when no stage matched, so nothing was written and the caller gets False.
Common.ReturnFromResumableSub(this, false);
return;

default:
break;
}
}
}
}

/**
 * Leaves _bill_tx untouched, so the last command text survives a re-init.
 */
public static String  _bill_init() throws Exception{
_bill_enabled = false;
_bill_stage = 0;
_bill_retry = 0;
_bill_connected = false;
return "";
}
public static String  _process_globals() throws Exception{
_fx = new anywheresoftware.b4j.objects.JFX();
_bill_enabled = false;
_bill_tx = "";
_bill_stage = 0;
_bill_retry = 0;
_bill_connected = false;
return "";
}
}
