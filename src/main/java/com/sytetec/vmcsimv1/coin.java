/*
 * Drives a coin-handling device the same way through text commands written to main._aser as UTF-8
 * lines ending in CRLF. The shared static _coin_stage picks the command (1 reset, 2 enable, 3
 * disable, 4 credit report), and _coin_retry limits repeats. Each call to _coin_activity sends at
 * most one command and completes with True, or with False when the stage matches none. Stage 4
 * reads mdb01._cash_credit and also writes main._mdb_index, so it depends on those shared values.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;

public class coin {
public static coin mostCurrent = new coin();
public static anywheresoftware.b4a.BA ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.coin", null);
public static anywheresoftware.b4a.keywords.Common __c;
public static JFX _fx;
public static boolean _coin_enabled;
public static String _coin_tx;
public static byte _coin_stage;
/**
 * Counts sends in the enable or disable stage and is cleared whenever a stage ends.
 */
public static byte _coin_retry;
public static boolean _coin_connected;
public static cssutils _cssutils;
public static com.sytetec.vmcsimv1.main _main;
public static com.sytetec.vmcsimv1.mdb01 _mdb01;
public static com.sytetec.vmcsimv1.bill _bill;
public static com.sytetec.vmcsimv1.csls01 _csls01;
public static com.sytetec.vmcsimv1.csls02 _csls02;
public static com.sytetec.vmcsimv1.sale _sale;
public static com.sytetec.vmcsimv1.llog _llog;
public static com.sytetec.vmcsimv1.lcd1 _lcd1;
public static com.sytetec.vmcsimv1.dox99 _dox99;

static {
ba.loadHtSubs(coin.class);
if (ba.getClass().getName().endsWith("ShellBA")) {
ba.raiseEvent2(null, true, "SHELL", false);
ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.coin", ba);
}
__c = null;
_fx = null;
_coin_enabled = false;
_coin_tx = "";
_coin_stage = 0;
_coin_retry = 0;
_coin_connected = false;
_cssutils = null;
_main = null;
_mdb01 = null;
_bill = null;
_csls01 = null;
_csls02 = null;
_sale = null;
_llog = null;
_lcd1 = null;
_dox99 = null;
}

public static Class<?> getObject() {
return coin.class;
}

/**
 * Runs to completion inside this call because no state waits, so the returned wrapper is already
 * finished.
 */
public static Common.ResumableSubWrapper  _coin_activity() throws Exception{
ResumableSub_coin_activity rsub = new ResumableSub_coin_activity(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_coin_activity extends BA.ResumableSub {
public ResumableSub_coin_activity(com.sytetec.vmcsimv1.coin parent) {
this.parent = parent;
}
com.sytetec.vmcsimv1.coin parent;

// Sends the command for the current coin stage; completes with True when a command was sent.
@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{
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
if (_coin_stage==1) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
llog._write("-> sending COINRESET");
_coin_tx = "COINRESET"+__c.CRLF;
main._aser.Write(_coin_tx.getBytes("utf8"));
_coin_retry = 0;
// Reset is sent once, then the stage returns to idle.
_coin_stage = 0;
Common.ReturnFromResumableSub(this, true);
return;

case 4:
this.state = 11;
if (_coin_stage==2) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
llog._write("-> sending COINENABLE");
_coin_tx = "COINENABLE"+__c.CRLF;
main._aser.Write(_coin_tx.getBytes("utf8"));
_coin_retry = BA.numberCast(byte.class, (_coin_retry+1));
if (true) break;

case 7:
this.state = 10;
// Five sends keep the stage at 2; the sixth pushes the count to 6, and the stage falls back to 1,
// so the next call sends COINRESET.
if (_coin_retry>5) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
_coin_retry = 0;
_coin_stage = 1;
if (true) break;

case 10:
this.state = 11;
Common.ReturnFromResumableSub(this, true);
return;

case 11:
this.state = 18;
if (_coin_stage==3) { 
this.state = 13;
}if (true) break;

case 13:
this.state = 14;
llog._write("-> sending COINDISABLE");
_coin_tx = "COINDISABLE"+__c.CRLF;
main._aser.Write(_coin_tx.getBytes("utf8"));
_coin_retry = BA.numberCast(byte.class, (_coin_retry+1));
if (true) break;

case 14:
this.state = 17;
// Disable stops after the sixth send and goes straight to idle.
if (_coin_retry>5) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
_coin_retry = 0;
_coin_stage = 0;
if (true) break;

case 17:
this.state = 18;
Common.ReturnFromResumableSub(this, true);
return;

case 18:
this.state = 21;
if (_coin_stage==4) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 21;
llog._write("-> sending COINAP");
// The credit is put inside the brackets as text; a credit of 150 gives COINAP(150) followed by
// CRLF.
_coin_tx = "COINAP("+BA.NumberToString(mdb01._cash_credit)+")"+__c.CRLF;
main._aser.Write(_coin_tx.getBytes("utf8"));
_coin_retry = 0;
_coin_stage = 0;
// This is sent once, not retried: the stage clears right away and main._mdb_index is set to 10
// before the method completes.
main._mdb_index = 10;
Common.ReturnFromResumableSub(this, true);
return;

case 21:
this.state = -1;
// Stage 0 or any value above 4 falls through to here with nothing written.
Common.ReturnFromResumableSub(this, false);
return;

default:
break;
}
}
}
}

public static String  _coin_init() throws Exception{
_coin_enabled = false;
_coin_stage = 0;
_coin_retry = 0;
_coin_connected = false;
return "";
}
public static String  _process_globals() throws Exception{
_fx = new anywheresoftware.b4j.objects.JFX();
_coin_enabled = false;
_coin_tx = "";
_coin_stage = 0;
_coin_retry = 0;
_coin_connected = false;
return "";
}
}
