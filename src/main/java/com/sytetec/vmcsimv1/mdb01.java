/*
 * Interprets text messages reported by the MDB master and turns them into state changes on the
 * bill, coin and two cashless-reader modules, the main window and the LCD. _prel_messages is the
 * entry point: it handles the simulator start and denial tokens, then, once confirmed, the device
 * ready, enable and disable notices, and passes the same string to _prel_messages1 (escrow,
 * stacking, coin credit, cashless vend replies). That in turn calls _prel_messages2 (session
 * start, session complete, change payout). Keywords are found by substring, so one string can
 * trigger several branches, applied in source order. Cash credit is kept here and is read and
 * debited by sale.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;

public class mdb01 {
public static mdb01 mostCurrent = new mdb01();
public static BA ba;
static {
    // The B4J runtime object for this module is built when the class loads; loadHtSubs registers
    // its subs, and the SHELL and CREATE events are raised only under the shell runtime.
    ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.mdb01", null);
    ba.loadHtSubs(mdb01.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
        ba.raiseEvent2(null, true, "SHELL", false);
		    ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.mdb01", ba);
        }

}

    public static Class<?> getObject() {
		return mdb01.class;
	}

public static Common __c = null;
public static JFX _fx = null;
public static boolean _csls1_always_idle = false;
public static boolean _csls2_always_idle = false;
/**
 * Held in the same units as the numbers in BILLSTACKED and COININ messages, and compared against
 * the max-credit text times 100, so a field of "20" gives a limit of 2000.
 */
public static int _cash_credit = 0;
public static int _cashless_credit = 0;
/**
 * Cleared whenever cash credit is added from a stacked note or a credited coin; nothing in this
 * module sets it true.
 */
public static boolean _sale_performed = false;
public static cssutils _cssutils = null;
public static com.sytetec.vmcsimv1.main _main = null;
public static com.sytetec.vmcsimv1.bill _bill = null;
public static com.sytetec.vmcsimv1.coin _coin = null;
public static com.sytetec.vmcsimv1.csls01 _csls01 = null;
public static com.sytetec.vmcsimv1.csls02 _csls02 = null;
public static com.sytetec.vmcsimv1.sale _sale = null;
public static com.sytetec.vmcsimv1.llog _llog = null;
public static com.sytetec.vmcsimv1.lcd1 _lcd1 = null;
public static com.sytetec.vmcsimv1.dox99 _dox99 = null;
/**
 * Both start tokens are tested before the gate below, so a denial is acted on even if the
 * simulator was never confirmed; denial disables the panel but does not clear _sim_confirmed.
 */
public static String  _prel_messages(String _msg_str) throws Exception{
if ((_msg_str).indexOf("VMCSIMSTART")!=-1) { 
_main._sim_confirmed = anywheresoftware.b4a.keywords.Common.True;
 }
if ((_msg_str).indexOf("VMCSIMDENIED")!=-1) { 
_llog._write("**********************");
_llog._write("** Unauthorized device **");
_llog._write("*** Simulator disabled ***");
_llog._write("**********************");
_main._panel_main.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }
// Nothing else is handled until the simulator has been confirmed
if (_main._sim_confirmed==anywheresoftware.b4a.keywords.Common.False) { 
return "";
 }
// Start the MDB master
if ((_msg_str).indexOf("MDBMASTERSTART")!=-1) { 
_main._mdb_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }
// Bill validator
if ((_msg_str).indexOf("BILLREADY")!=-1) { 
// A READY notice is ignored while out of order is ticked, so the device stays unconnected and its
// stage is not moved to 2; the same rule holds for coin and both readers.
if (_main._checkbox_out_of_order.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_bill._bill_stage /*byte*/  = 2;
_bill._bill_connected /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
 };
 }
if ((_msg_str).indexOf("BILLENABLEOK")!=-1) { 
_bill._bill_enabled /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
_bill._bill_stage /*byte*/  = 0;
 }
if ((_msg_str).indexOf("BILLDISABLEOK")!=-1) { 
_bill._bill_enabled /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
_bill._bill_stage /*byte*/  = 0;
 }
// Coin acceptor
if ((_msg_str).indexOf("COINREADY")!=-1) { 
if (_main._checkbox_out_of_order.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_coin._coin_connected /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
_coin._coin_stage /*byte*/  = 2;
 };
 }
if ((_msg_str).indexOf("COINENABLEOK")!=-1) { 
_coin._coin_enabled /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
_coin._coin_stage /*byte*/  = 0;
 }
if ((_msg_str).indexOf("COINDISABLEOK")!=-1) { 
_coin._coin_enabled /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
_coin._coin_stage /*byte*/  = 0;
 }
// Cashless reader #1
if ((_msg_str).indexOf("CSLS1READY")!=-1) { 
if (_main._checkbox_out_of_order.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_csls01._csls1_stage /*byte*/  = 2;
_csls01._csls1_connected /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
 };
 }
if ((_msg_str).indexOf("CSLS1ENABLEOK")!=-1) { 
_csls01._csls1_enabled /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
_csls01._csls1_stage /*byte*/  = 0;
 }
if ((_msg_str).indexOf("CSLS1DISABLEOK")!=-1) { 
_csls01._csls1_enabled /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
_csls01._csls1_stage /*byte*/  = 0;
 }
// Only ever set true here; no message handled in these methods clears the always-idle flag again.
if ((_msg_str).indexOf("CSLS1ALWAYSIDLE")!=-1) { 
_csls01._csls1_always_idle /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
 }
// Cashless reader #2
if ((_msg_str).indexOf("CSLS2READY")!=-1) { 
if (_main._checkbox_out_of_order.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_csls02._csls2_stage /*byte*/  = 2;
_csls02._csls2_connected /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
 };
 }
if ((_msg_str).indexOf("CSLS2ENABLEOK")!=-1) { 
_csls02._csls2_enabled /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
_csls02._csls2_stage /*byte*/  = 0;
 }
if ((_msg_str).indexOf("CSLS2DISABLEOK")!=-1) { 
_csls02._csls2_enabled /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
_csls02._csls2_stage /*byte*/  = 0;
 }
if ((_msg_str).indexOf("CSLS2ALWAYSIDLE")!=-1) { 
_csls02._csls2_always_idle /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
 }
// Reached only after the confirmation gate; the rest of the chain receives the same unmodified
// string.
_prel_messages1(_msg_str);
return "";
}
/**
 * _num and _i are shared by all branches of one call; _i is set just past a keyword's opening
 * parenthesis, and the number runs from there to the next ')' or ','.
 */
public static String  _prel_messages1(String _msg_str) throws Exception{
int _num = 0;
int _i = 0;
if ((_msg_str).indexOf("BILLESCROW(")!=-1) { 
// The offset 11 is the length of "BILLESCROW(". For "BILLESCROW(500)" the value is 500; with cash
// credit 1000 and max text "20", (1000+500)/100.0 = 15 is within 20 and the stage becomes 4,
// otherwise 5. A missing ')' or non-numeric value makes substring or parseDouble throw, and
// nothing here catches it.
_i = (_msg_str).indexOf("BILLESCROW(")+11;
_num = (int) (Double.parseDouble(_msg_str.substring(_i,(_msg_str).indexOf(")",_i))));
// Accept the note only if the resulting credit stays within the configured maximum
if ((_cash_credit+_num)/100.0<=Double.parseDouble(_main._text_max_credit.getText())) { 
_bill._bill_stage /*byte*/  = 4;
_main._mdb_index /*byte*/  = 0;
 }else {
_bill._bill_stage /*byte*/  = 5;
_main._mdb_index /*byte*/  = 0;
 };
 };
if ((_msg_str).indexOf("BILLACCEPTOK")!=-1) { 
_bill._bill_stage /*byte*/  = 0;
 }
if ((_msg_str).indexOf("BILLREJECTOK")!=-1) { 
_bill._bill_stage /*byte*/  = 0;
 }
if ((_msg_str).indexOf("BILLSTACKED(")!=-1) { 
_bill._bill_stage /*byte*/  = 0;
// The note value must be followed by a comma; "BILLSTACKED(500,..." adds 500, while a message with
// no comma after the value only resets the stage and clears _sale_performed.
_i = (_msg_str).indexOf("BILLSTACKED(")+12;
_sale_performed = anywheresoftware.b4a.keywords.Common.False;
if ((_msg_str).indexOf(",",_i)!=-1) { 
_num = (int) (Double.parseDouble(_msg_str.substring(_i,(_msg_str).indexOf(",",_i))));
_cash_credit = _cash_credit+_num;
_lcd1._show_cash_credit(_cash_credit);
// Maximum credit reached: inhibit further cash input
if (_cash_credit>=Double.parseDouble(_main._text_max_credit.getText())*100) { 
// Only devices that are currently enabled move to stage 3; a disabled device keeps its present
// stage.
if (_bill._bill_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_bill._bill_stage /*byte*/  = 3;
 };
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_coin._coin_stage /*byte*/  = 3;
 };
 };
 };
 }
if ((_msg_str).indexOf("COININ(")!=-1) { 
_coin._coin_stage /*byte*/  = 0;
_i = (_msg_str).indexOf("COININ(")+7;
// The message is read as value, then tube status, each ended by a comma. If the value fails to
// parse or no comma follows it, _num keeps its prior value (0 unless an earlier branch of this
// call set it) and status stays 0, so the credit step below still runs.
int _tmp_tube_status = 0;
boolean _value_ok = anywheresoftware.b4a.keywords.Common.False;
if ((_msg_str).indexOf(",",_i)!=-1) { 
try { 
_num = (int) (Double.parseDouble(_msg_str.substring(_i,(_msg_str).indexOf(",",_i))));
_value_ok = anywheresoftware.b4a.keywords.Common.True;
 } 
       catch (Exception e28) {
			// Parse failures are logged and swallowed here, unlike in the bill branches.
			ba.setLastException(e28);Common.Log(Common.LastException(ba).getMessage());
 };
if (_value_ok==anywheresoftware.b4a.keywords.Common.True) { 
_value_ok = anywheresoftware.b4a.keywords.Common.False;
// Skip past the first comma; the status is read only if another comma follows, e.g.
// "COININ(100,3,..." gives _num 100 and status 3, which is then not credited.
_i = (_msg_str).indexOf(",",_i)+1;
if ((_msg_str).indexOf(",",_i)!=-1) { 
try { 
_tmp_tube_status = (int) (Double.parseDouble(_msg_str.substring(_i,(_msg_str).indexOf(",",_i))));
 } 
       catch (Exception e38) {
			ba.setLastException(e38);Common.Log(Common.LastException(ba).getMessage());
 };
 };
 };
 };
// Only coins routed to the tubes or cash box (status below 2) add to the credit
if (_tmp_tube_status<2) { 
_cash_credit = _cash_credit+_num;
_sale_performed = anywheresoftware.b4a.keywords.Common.False;
_lcd1._show_cash_credit(_cash_credit);
if (_cash_credit>=Double.parseDouble(_main._text_max_credit.getText())*100) { 
if (_bill._bill_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_bill._bill_stage /*byte*/  = 3;
 };
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
_coin._coin_stage /*byte*/  = 3;
 };
 };
 };
 };
// Cashless vend on reader #1
if ((_msg_str).indexOf("CSLS1VNDREQOK")!=-1) { 
_csls01._csls1_stage /*byte*/  = 0;
_main._label_messages.setText("Check the POS display");
 }
if ((_msg_str).indexOf("CSLS1VNDAPP(")!=-1) { 
_csls01._csls1_stage /*byte*/  = 0;
_sale._sale_in_progress /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
_main._sale_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// The 2 tested here equals the code sale_check returns when it starts a vend on always-idle reader
// 1; it becomes 3, while any other prior value becomes 7.
if (_main._sale_check_result==2) { 
_main._sale_check_result /*int*/  = 3;
 }else {
_main._sale_check_result /*int*/  = 7;
 };
 }
if ((_msg_str).indexOf("CSLS1VNDDEN")!=-1) { 
_csls01._csls1_stage /*byte*/  = 0;
_main._label_messages.setText("Card payment denied");
// Turning the timer off and on again restarts its countdown from this message.
_main._lcd_clear_timer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_main._lcd_clear_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// A disabled cash device is set back to stage 2, the value a READY notice uses, only while cash
// credit is still below the limit of max text times 100.
if (_bill._bill_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.False && _cash_credit<Double.parseDouble(_main._text_max_credit.getText())*100) { 
_bill._bill_stage /*byte*/  = 2;
 };
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.False && _cash_credit<Double.parseDouble(_main._text_max_credit.getText())*100) { 
_coin._coin_stage /*byte*/  = 2;
 };
 }
if ((_msg_str).indexOf("CSLS1VNDSUCCOK")!=-1) { 
_csls01._csls1_stage /*byte*/  = 0;
// After a vend result is acknowledged, the reader moves to stage 8 only when a session is open and
// multivend is unticked; otherwise it stays at 0.
if (_csls01._csls1_in_session /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True && _main._checkbox_csls1_multivend.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_csls01._csls1_stage /*byte*/  = 8;
 };
 };
if ((_msg_str).indexOf("CSLS1VNDFAILOK")!=-1) { 
_csls01._csls1_stage /*byte*/  = 0;
if (_csls01._csls1_in_session /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True && _main._checkbox_csls1_multivend.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_csls01._csls1_stage /*byte*/  = 8;
 };
 };
if ((_msg_str).indexOf("CSLS1ENDSESSION")!=-1) { 
_csls01._csls1_stage /*byte*/  = 0;
_csls01._csls1_in_session /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
_csls01._csls1_available_credit /*int*/  = 0;
// The LCD has one cashless credit field for both readers, so ending either session shows 0.
_lcd1._show_cashless_credit(0);
 };
// Cashless vend on reader #2
if ((_msg_str).indexOf("CSLS2VNDREQOK")!=-1) { 
_csls02._csls2_stage /*byte*/  = 0;
 }
if ((_msg_str).indexOf("CSLS2VNDAPP(")!=-1) { 
_csls02._csls2_stage /*byte*/  = 0;
_sale._sale_in_progress /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
_main._sale_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// Mirrors reader 1 using the code sale_check returns for always-idle reader 2: 4 becomes 5, any
// other value 9.
if (_main._sale_check_result==4) { 
_main._sale_check_result /*int*/  = 5;
 }else {
_main._sale_check_result /*int*/  = 9;
 };
 }
if ((_msg_str).indexOf("CSLS2VNDDEN")!=-1) { 
_csls02._csls2_stage /*byte*/  = 0;
_main._label_messages.setText("Card payment denied");
_main._lcd_clear_timer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_main._lcd_clear_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (_bill._bill_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.False && _cash_credit<Double.parseDouble(_main._text_max_credit.getText())*100) { 
_bill._bill_stage /*byte*/  = 2;
 };
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.False && _cash_credit<Double.parseDouble(_main._text_max_credit.getText())*100) { 
_coin._coin_stage /*byte*/  = 2;
 };
 }
if ((_msg_str).indexOf("CSLS2VNDSUCCOK")!=-1) { 
_csls02._csls2_stage /*byte*/  = 0;
if (_csls02._csls2_in_session /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True && _main._checkbox_csls2_multivend.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_csls02._csls2_stage /*byte*/  = 8;
 };
 };
if ((_msg_str).indexOf("CSLS2VNDFAILOK")!=-1) { 
_csls02._csls2_stage /*byte*/  = 0;
if (_csls02._csls2_in_session /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True && _main._checkbox_csls2_multivend.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_csls02._csls2_stage /*byte*/  = 8;
 };
 };
if ((_msg_str).indexOf("CSLS2ENDSESSION")!=-1) { 
_csls02._csls2_stage /*byte*/  = 0;
_csls02._csls2_in_session /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
_csls02._csls2_available_credit /*int*/  = 0;
_lcd1._show_cashless_credit(0);
 };
_prel_messages2(_msg_str);
return "";
}
/**
 * Last link of the chain; it handles session openings and completions and the change payout, and
 * calls nothing further.
 */
public static String  _prel_messages2(String _msg_str) throws Exception{
int _num = 0;
int _i = 0;
if ((_msg_str).indexOf("CSLS1BEGIN(")!=-1) { 
_csls01._csls1_in_session /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
// The offered credit is the number between "CSLS1BEGIN(" (11 characters) and the next comma. It is
// stored even when show-credit is unticked; without a comma the session is still marked open and
// the old credit is kept. Reader 2 below works the same way.
_i = (_msg_str).indexOf("CSLS1BEGIN(")+11;
if ((_msg_str).indexOf(",",_i)!=-1) { 
_num = (int) (Double.parseDouble(_msg_str.substring(_i,(_msg_str).indexOf(",",_i))));
_csls01._csls1_available_credit /*int*/  = _num;
if (_main._checkbox_csls1_show_credit.getChecked()==anywheresoftware.b4a.keywords.Common.True) { 
_lcd1._show_cashless_credit(_num);
 };
_main._label_messages.setText("Select your product");
 };
 };
if ((_msg_str).indexOf("CSLS2BEGIN(")!=-1) { 
_csls02._csls2_in_session /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
_i = (_msg_str).indexOf("CSLS2BEGIN(")+11;
if ((_msg_str).indexOf(",",_i)!=-1) { 
_num = (int) (Double.parseDouble(_msg_str.substring(_i,(_msg_str).indexOf(",",_i))));
_csls02._csls2_available_credit /*int*/  = _num;
if (_main._checkbox_csls2_show_credit.getChecked()==anywheresoftware.b4a.keywords.Common.True) { 
_lcd1._show_cashless_credit(_num);
 };
_main._label_messages.setText("Select your product");
 };
 };
if ((_msg_str).indexOf("CSLS1SESSCOMPLETEOK")!=-1) { 
_csls01._csls1_stage /*byte*/  = 0;
 };
if ((_msg_str).indexOf("CSLS2SESSCOMPLETEOK")!=-1) { 
_csls02._csls2_stage /*byte*/  = 0;
 };
// Change paid out: clear the cash credit
if ((_msg_str).indexOf("COINAPOK")!=-1) { 
// The whole cash credit is cleared whatever amount was paid out, and _sale_performed is left as it
// was. A coin device left disabled by the sale is enabled again, unless out of order is ticked.
_coin._coin_stage /*byte*/  = 0;
if (_coin._coin_enabled /*boolean*/ ==anywheresoftware.b4a.keywords.Common.False && _main._checkbox_out_of_order.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
_coin._coin_stage /*byte*/  = 2;
 };
_main._label_messages.setText("Pick your change");
_main._lcd_clear_timer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_main._lcd_clear_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_cash_credit = 0;
_main._mdb_index /*byte*/  = 45;
_lcd1._show_cash_credit(_cash_credit);
 };
return "";
}
/**
 * Sets this module's own globals to their starting values; the references to the other modules are
 * not assigned here.
 */
public static String  _process_globals() throws Exception{
_fx = new JFX();
_csls1_always_idle = false;
_csls2_always_idle = false;
_cash_credit = 0;
_cashless_credit = 0;
_sale_performed = anywheresoftware.b4a.keywords.Common.False;
return "";
}
}
