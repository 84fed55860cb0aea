/*
 * Decides how a selected product is paid for and starts the matching sale. _sale_check tries cash
 * credit first, then an open session on cashless reader 1, then reader 2, then the always-idle
 * flags of readers 1 and 2, and returns a code for the path taken. Paths that go ahead write the
 * selection and vend time into main and move enabled cash devices to stage 3. mdb01 also sets
 * _sale_in_progress when a cashless vend is approved.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;

public class sale {
public static sale mostCurrent = new sale();
public static BA ba;
static {
    ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.sale", null);
    ba.loadHtSubs(sale.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
        ba.raiseEvent2(null, true, "SHELL", false);
		    ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.sale", ba);
        }

}

    public static Class<?> getObject() {
		return sale.class;
	}

public static Common __c = null;
public static JFX _fx = null;
/**
 * Set true here only on the cash path; cashless paths leave it to the VNDAPP handling in mdb01.
 */
public static boolean _sale_in_progress = false;
public static cssutils _cssutils = null;
public static com.sytetec.vmcsimv1.main _main = null;
public static com.sytetec.vmcsimv1.mdb01 _mdb01 = null;
public static com.sytetec.vmcsimv1.bill _bill = null;
public static com.sytetec.vmcsimv1.coin _coin = null;
public static com.sytetec.vmcsimv1.csls01 _csls01 = null;
public static com.sytetec.vmcsimv1.csls02 _csls02 = null;
public static com.sytetec.vmcsimv1.llog _llog = null;
public static com.sytetec.vmcsimv1.lcd1 _lcd1 = null;
public static com.sytetec.vmcsimv1.dox99 _dox99 = null;
public static String  _process_globals() throws Exception{
_fx = new JFX();
_sale_in_progress = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Index 1 of _pdef is compared with cash credit, index 2 with reader credit, and index 6 is
 * seconds turned into milliseconds. Returns 1 for cash, 6 and 8 for reader 1 and 2 sessions, 2 and
 * 4 for always-idle readers 1 and 2, and 255 when no source applies.
 */
public static int  _sale_check(List _pdef,int _select) throws Exception{
// Is there sufficient cash credit to permit the sale
if (_mdb01._cash_credit /*int*/ >=BA.ObjectToNumber(_pdef.Get(1))) { 
// With fail-vend ticked the credit is not debited, yet the sale still starts and 1 is returned.
// Example: credit 150 and price 120 leave 30 after the debit.
if (_main._checkbox_fail_vend.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_mdb01._cash_credit /*int*/  = (int) (_mdb01._cash_credit /*int*/ -BA.ObjectToNumber(_pdef.Get(1)));
_lcd1._show_cash_credit(_mdb01._cash_credit /*int*/ );
 };
_main._sale_selected_product_id /*int*/  = _select;
_sale_in_progress = anywheresoftware.b4a.keywords.Common.True;
// An index-6 value of 5 gives 5000 ms of remaining sale time.
_main._sale_time_remaining /*int*/  = (int) (BA.ObjectToNumber(_pdef.Get(6))*1000);
_main._sale_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// Inhibit cash input while the sale is running
if (_bill._bill_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_bill._bill_stage /*byte*/  = 3;
 };
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_coin._coin_stage /*byte*/  = 3;
 };
// Sale paid from cash credit
return 1;
 }else {
// Cashless reader #1 has an open session
if (_csls01._csls1_in_session /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
// 6 is returned whether or not the reader credit covers the price; only when it does are the
// selection, time and stage 5 set, and this path does not start the sale timer.
if (_csls01._csls1_available_credit /*int*/ >=BA.ObjectToNumber(_pdef.Get(2))) { 
_main._sale_selected_product_id /*int*/  = _select;
_main._sale_time_remaining /*int*/  = (int) (BA.ObjectToNumber(_pdef.Get(6))*1000);
if (_bill._bill_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_bill._bill_stage /*byte*/  = 3;
 };
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_coin._coin_stage /*byte*/  = 3;
 };
_csls01._csls1_stage /*byte*/  = 5;
 };
return 6;
 }else {
// Cashless reader #2 has an open session
if (_csls02._csls2_in_session /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
if (_csls02._csls2_available_credit /*int*/ >=BA.ObjectToNumber(_pdef.Get(2))) { 
_main._sale_selected_product_id /*int*/  = _select;
_main._sale_time_remaining /*int*/  = (int) (BA.ObjectToNumber(_pdef.Get(6))*1000);
if (_bill._bill_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_bill._bill_stage /*byte*/  = 3;
 };
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_coin._coin_stage /*byte*/  = 3;
 };
_csls02._csls2_stage /*byte*/  = 5;
 };
return 8;
 }else {
// Always-idle readers start a vend request without a session
if (_csls01._csls1_always_idle /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_main._sale_selected_product_id /*int*/  = _select;
_main._sale_time_remaining /*int*/  = (int) (BA.ObjectToNumber(_pdef.Get(6))*1000);
if (_bill._bill_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_bill._bill_stage /*byte*/  = 3;
 };
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_coin._coin_stage /*byte*/  = 3;
 };
_csls01._csls1_stage /*byte*/  = 5;
return 2;
 }else if(_csls02._csls2_always_idle /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_main._sale_selected_product_id /*int*/  = _select;
_main._sale_time_remaining /*int*/  = (int) (BA.ObjectToNumber(_pdef.Get(6))*1000);
if (_bill._bill_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_bill._bill_stage /*byte*/  = 3;
 };
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_coin._coin_stage /*byte*/  = 3;
 };
_csls02._csls2_stage /*byte*/  = 5;
return 4;
 }else {
// No payment source available
return 255;
 }}}
 }
}
}
