/*
 * Runs the simulator's main window. At start it loads product rows and vend settings from a SQLite
 * database, builds one sell button and three editable fields per product, restores the checkboxes,
 * and opens three child forms: log, serial settings and product name. Serial input from
 * AsyncStreams is buffered and handed to mdb01._prel_messages after a 50 ms quiet gap. A 500 ms
 * timer polls the bill, coin and two cashless modules in turn while connected. Edited fields are
 * tracked by changed flags and written to both the database and the in-memory product rows.
 * Product clicks go through sale._sale_check, and a 1 s timer counts down preparation and then
 * sets the device stages from the check result, through static fields shared with the other
 * modules.
 */
package com.sytetec.vmcsimv1;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.CheckboxWrapper;
import anywheresoftware.b4j.objects.ComboBoxWrapper;
import anywheresoftware.b4j.objects.FileChooserWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.TextInputControlWrapper;
import anywheresoftware.b4j.serial.Serial;

import b4j.example.cssutils;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class main extends Application {

    /**
     * Single instance exposed to the runtime; every handler below is static and works on static
     * fields.
     */
    public static main mostCurrent = new main();
    /**
     * Event context for this class: timers, forms, AsyncStreams and Sleep/Wait For all register
     * against it, and event names such as "aser_timer" are resolved to the lower-case _name_event
     * methods here.
     */
    public static BA ba = new FxBA("com.sytetec.vmcsimv1", "com.sytetec.vmcsimv1.main", null);
    public static Common __c;
    public static JFX _fx;
    public static Form _mainform;
    public static B4XViewWrapper.XUI _xui;
    public static PaneWrapper.ConcretePaneWrapper _panel_main;
    public static List _button_list;
    public static LabelWrapper _label_cash_value;
    public static LabelWrapper _label_cashless_value;
    public static LabelWrapper _label_messages;
    public static PaneWrapper.ConcretePaneWrapper _panel_vmc_settings;
    public static PaneWrapper.ConcretePaneWrapper _panel_log;
    public static TextInputControlWrapper.TextAreaWrapper _text_log;
    public static Form _glog;
    public static Form _gserial_settings;
    public static ButtonWrapper _button_connect;
    public static ButtonWrapper _button_show_log;
    /**
     * Set true only after AsyncStreams is initialised on the open port, and set false on
     * disconnect; the MDB poll timer checks it before polling any device.
     */
    public static boolean _serial_connected;
    public static Form _gproduct_name;
    public static CheckboxWrapper _checkbox_csls1_basket;
    public static CheckboxWrapper _checkbox_csls2_basket;
    public static ButtonWrapper _button_connect_settings;
    public static ButtonWrapper _button_search;
    public static ComboBoxWrapper _combo_serial_ports;
    public static ButtonWrapper _button_clear_log;
    public static Serial _ser;
    public static AsyncStreams _aser;
    public static SQL _db;
    public static SQL.ResultSetWrapper _rs;
    public static List _products_list;
    public static CheckboxWrapper _checkbox_multivend;
    public static CheckboxWrapper _checkbox_forcevend;
    public static CheckboxWrapper _checkbox_csls1_multivend;
    public static CheckboxWrapper _checkbox_csls2_multivend;
    public static CheckboxWrapper _checkbox_csls1_show_credit;
    public static CheckboxWrapper _checkbox_csls2_show_credit;
    public static TextInputControlWrapper.TextFieldWrapper _text_max_credit;
    public static TextInputControlWrapper.TextFieldWrapper _text_max_change;
    public static TextInputControlWrapper.TextFieldWrapper _text_product_name;
    public static ButtonWrapper _button_save_product_name;
    public static CheckboxWrapper _checkbox_out_of_order;
    public static ButtonWrapper _editing_button;
    /**
     * The five changed flags are set by the TextChanged handlers and cleared after each save; the
     * Action and FocusChanged handlers return at once while their flag is false, so untouched
     * fields are never written back.
     */
    public static boolean _gcash_price_changed;
    public static boolean _gcashless_price_changed;
    public static boolean _gprepare_time_changed;
    public static boolean _gmax_credit_changed;
    public static boolean _gmax_change_changed;
    /**
     * True from _process_globals until the end of _appstart, so TextChanged events raised while
     * the fields are being filled do not mark them as edited.
     */
    public static boolean _init_stage;
    public static CheckboxWrapper _checkbox_fail_vend;
    public static ButtonWrapper _button_force_change;
    public static ButtonWrapper _button_commit_basket;
    public static Timer _aser_timer;
    /**
     * Raw byte chunks received since the last flush; emptied by _aser_timer_tick.
     */
    public static List _rx_list;
    public static ByteConverter _bc;
    public static Map _mdb_tx;
    public static List _mdb_tx_retry;
    public static Timer _mdb_timer;
    /**
     * Rotation position of the MDB poll: 0 bill, 1 coin, 2 first cashless, 3 second cashless.
     */
    public static byte _mdb_index;
    public static Timer _sale_timer;
    /**
     * Value returned by sale._sale_check for the last selected product; 255 shows "No payment
     * solution", and 1, 3, 5, 7 and 9 are handled when the sale timer runs out.
     */
    public static int _sale_check_result;
    /**
     * Preparation time left in milliseconds, lowered by 1000 on each sale timer tick.
     */
    public static int _sale_time_remaining;
    public static int _sale_selected_product_id;
    /**
     * Row of the product last sent to sale._sale_check; element 2 holds its cashless price in
     * cents.
     */
    public static List _selected_product;
    /**
     * One-shot 4 s timer that clears the message label; handlers disable and re-enable it so each
     * new message gets a full 4 seconds.
     */
    public static Timer _lcd_clear_timer;
    public static ButtonWrapper _button_mdb_pause;
    public static CheckboxWrapper _checkbox_autoscroll;
    public static ButtonWrapper _button_save_log;
    public static FileChooserWrapper _fc;
    public static boolean _sim_confirmed;
    public static cssutils _cssutils;
    public static mdb01 _mdb01;
    public static bill _bill;
    public static coin _coin;
    public static csls01 _csls01;
    public static csls02 _csls02;
    public static sale _sale;
    public static llog _llog;
    public static lcd1 _lcd1;
    public static dox99 _dox99;
    private static boolean processGlobalsRun;

    static {
        // Registers this class's event methods with the runtime; under a ShellBA context it also
        // raises SHELL and CREATE for this class.
        ba.loadHtSubs(main.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "com.sytetec.vmcsimv1.main", ba);
        }
    }

/**
 * Gives the runtime this class as the target for its events.
 */
public static Class<?> getObject() {
		return main.class;
	}
	@Override
	public void start(Stage stage) {
		try {
			// Turns off LCD subpixel text rendering in the JavaFX prism renderer before any window
			// is drawn.
			System.setProperty("prism.lcdtext", "false");
			FxBA.application = this;
			Common.setDensity(Screen.getPrimary().getDpi());
			Common.LogDebug("Program started.");
			// Must run before the Form is built and appstart is raised, because both use the
			// static wrappers that _process_globals creates.
			initializeProcessGlobals();
			Form f = new Form();
			f.initWithStage(ba, stage, 900, 700);
			// Raises appstart with the primary form and the raw command-line arguments, which
			// reaches _appstart.
			ba.raiseEvent(null, "appstart", f, getParameters().getRaw().toArray(new String[0]));
		} catch (Throwable e) {
			// Any failure during start-up prints the exception and ends the process with status 1.
			BA.printException(e, true);
			System.exit(1);
		}
	}
	/**
	 * Launching the application
	 */
	public static void main(String[] params) {
		// JavaFX launch creates this Application and calls start on the FX thread.
		launch(params);
	}
	
    public static String _appstart(anywheresoftware.b4j.objects.Form _form1,String[] _args) throws Exception{
// Sets the date and time patterns used by the runtime's DateTime formatting.
DateTime.setDateFormat("yyyy-MM-dd");
DateTime.setTimeFormat("HH:mm:ss.S");
// Periods in ms: 50 for the serial flush, 500 for the MDB poll, 1000 for the sale countdown, 4000
// for the message clear.
_aser_timer.Initialize(ba,"aser_timer",(long) (50));
_selected_product.Initialize();
_rx_list.Initialize();
_mdb_tx.Initialize();
_mdb_tx_retry.Initialize();
_mdb_timer.Initialize(ba,"mdb_timer",(long) (500));
_sale_timer.Initialize(ba,"sale_timer",(long) (1000));
_lcd_clear_timer.Initialize(ba,"lcd_clear_timer",(long) (4000));
_mainform = _form1;
// The "main" layout must be loaded before any code below touches _panel_main, the labels or the
// checkboxes it fills in.
_mainform.getRootPane().LoadLayout(ba,"main");
_mainform.SetWindowSizeLimits(900,700,900,700);
_mainform.setWindowLeft(150);
// Wraps the main form so _setmovelistener can reach its stage and keep the log window beside it
// when it moves.
_setmovelistener((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _mainform));
_editing_button.Initialize(ba,"selected_button");
_fc.Initialize();
// The create flag is False, so vmcsim.db must already exist in the application directory.
_db.InitializeSQLite(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"vmcsim.db",__c.False);
// NextRow moves onto the first product; with no rows the app logs the fact and exits with code
// 100.
_rs = _db.ExecQuery("select all * from products order by product_id;");
if (_rs.NextRow()==__c.False) { 
anywheresoftware.b4a.keywords.Common.Log("No defined products in DB");
anywheresoftware.b4a.keywords.Common.ExitApplication2(100);
 };
// The loop counter is a byte, so it covers column and product indexes up to 127.
byte _i = 0;
_products_list.Initialize();
// Initialize gives _sev a new backing list for each row, so every entry of _products_list is a
// separate list and not one list reused.
List _sev = new List();
_sev.Initialize();
// every product row is kept without its first column
{
final byte step60 = 1;
// Columns start at 1, so each stored row drops column 0: row element 0 is column 1, element 1 is
// column 2, and so on.
final byte limit60 = (byte) (_rs.getColumnCount()-1);
for (_i = 1; (step60 > 0 && _i <= limit60) || (step60 < 0 && _i >= limit60); _i = (byte) (((byte)(0) + _i) + step60)) {
_sev.Add(_rs.GetString2(_i));
 }
};
// The first row is stored before the while loop because the NextRow check above has already moved
// onto it.
_products_list.Add(_sev.getObject());
while (_rs.NextRow()) {
_sev.Initialize();
{
final byte step67 = 1;
final byte limit67 = (byte) (_rs.getColumnCount()-1);
for (_i = 1; (step67 > 0 && _i <= limit67) || (step67 < 0 && _i >= limit67); _i = (byte) (((byte)(0) + _i) + step67)) {
_sev.Add(_rs.GetString2(_i));
 }
};
_products_list.Add(_sev.getObject());
 }
;
// one button plus cash price, cashless price and delivery time fields per product
{
final byte step72 = 1;
// Product positions are 0-based here, but each control gets id i+1; handlers use that id as
// product_id in SQL and id-1 as the index into _products_list, so both agree only when product ids
// run 1, 2, 3… in query order.
final byte limit72 = (byte) (_products_list.getSize()-1);
for (_i = 0; (step72 > 0 && _i <= limit72) || (step72 < 0 && _i >= limit72); _i = (byte) (((byte)(0) + _i) + step72)) {
_sev.Initialize();
// Wraps the stored row itself, so reading elements here reads straight from _products_list.
_sev = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_products_list.Get(_i)));
ButtonWrapper _b = new ButtonWrapper();
_b.Initialize(ba,"products");
_b.setAlignment("CENTER");
_b.setText(BA.ObjectToString(_sev.Get(0)));
_b.setEnabled(__c.True);
_b.setVisible(__c.True);
_b.setTextColor(_fx.Colors.Black);
_b.setWrapText(__c.True);
_b.setId(""+(_i+1));
_b.setTooltipText("* Click to sell"+__c.CRLF+"* Right click to change product name");
// Buttons stack 60 px apart from y 30, each 150 by 50; for example the third product (i = 2) is
// placed at top 150.
_panel_main.AddNode((javafx.scene.Node)(_b.getObject()),50,30+_i*60,150,50);
TextInputControlWrapper.TextFieldWrapper _p = new TextInputControlWrapper.TextFieldWrapper();
_p.Initialize(ba,"prices");
_p.setPromptText("ERR");
_gcash_price_changed = __c.False;
// Prices are kept in cents and shown with exactly two decimals without grouping; for example 250
// becomes "2.50".
_p.setText(__c.NumberFormat2(BA.ObjectToNumber(_sev.Get(1))/(double)100,1,2,2,__c.False));
_gcash_price_changed = __c.False;
_p.setTooltipText("Cash price");
_p.setEnabled(__c.True);
_p.setVisible(__c.True);
_p.setId(""+(_i+1));
// Field placed 10 px right of the button (50 + 150 + 10 = 210) and vertically at top + (50 - 15) /
// 2 - 5, that is top + 12.5.
_panel_main.AddNode((javafx.scene.Node)(_p.getObject()),_b.getLeft()+_b.getPrefWidth()+10,_b.getTop()+(_b.getPrefHeight()-15)/(double)2-5,60,15);
_p = new TextInputControlWrapper.TextFieldWrapper();
_p.Initialize(ba,"prices_csls");
_p.setPromptText("ERR");
_gcashless_price_changed = __c.False;
_p.setText(__c.NumberFormat2(BA.ObjectToNumber(_sev.Get(2))/(double)100,1,2,2,__c.False));
_gcashless_price_changed = __c.False;
_p.setTooltipText("Cashless price");
_p.setEnabled(__c.True);
_p.setVisible(__c.True);
_p.setId(""+(_i+1));
// Cashless price field sits 70 px right of the cash field, at x 280.
_panel_main.AddNode((javafx.scene.Node)(_p.getObject()),_b.getLeft()+_b.getPrefWidth()+80,_b.getTop()+(_b.getPrefHeight()-15)/(double)2-5,60,15);
_p = new TextInputControlWrapper.TextFieldWrapper();
_p.Initialize(ba,"sale_time");
_p.setPromptText("ERR");
_gprepare_time_changed = __c.False;
// Row element 6 is the delivery time in whole seconds, formatted with no decimals.
_p.setText(__c.NumberFormat2(BA.ObjectToNumber(_sev.Get(6)),1,0,0,__c.False));
_gprepare_time_changed = __c.False;
_p.setTooltipText("Delivery time (sec)");
_p.setEnabled(__c.True);
_p.setVisible(__c.True);
_p.setId(""+(_i+1));
// Delivery time field at x 350, 70 px right of the cashless field.
_panel_main.AddNode((javafx.scene.Node)(_p.getObject()),_b.getLeft()+_b.getPrefWidth()+150,_b.getTop()+(_b.getPrefHeight()-15)/(double)2-5,60,15);
 }
};
// Each flag setting ticks its checkbox only when vend_value is "1"; when the row is missing the
// checkbox keeps its layout default.
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='multivend';");
if (_rs.NextRow()==__c.True) { 
if ((_rs.GetString("vend_value")).equals(BA.NumberToString(1))) { 
_checkbox_multivend.setChecked(__c.True);
 }else {
_checkbox_multivend.setChecked(__c.False);
 };
 };
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='forcevend';");
if (_rs.NextRow()==__c.True) { 
if ((_rs.GetString("vend_value")).equals(BA.NumberToString(1))) { 
_checkbox_forcevend.setChecked(__c.True);
 }else {
_checkbox_forcevend.setChecked(__c.False);
 };
 };
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='csls1_multivend';");
if (_rs.NextRow()==__c.True) { 
if ((_rs.GetString("vend_value")).equals(BA.NumberToString(1))) { 
_checkbox_csls1_multivend.setChecked(__c.True);
 }else {
_checkbox_csls1_multivend.setChecked(__c.False);
 };
 };
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='csls2_multivend';");
if (_rs.NextRow()==__c.True) { 
if ((_rs.GetString("vend_value")).equals(BA.NumberToString(1))) { 
_checkbox_csls2_multivend.setChecked(__c.True);
 }else {
_checkbox_csls2_multivend.setChecked(__c.False);
 };
 };
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='csls1_basket';");
if (_rs.NextRow()==__c.True) { 
if ((_rs.GetString("vend_value")).equals(BA.NumberToString(1))) { 
_checkbox_csls1_basket.setChecked(__c.True);
 }else {
_checkbox_csls1_basket.setChecked(__c.False);
 };
 };
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='csls2_basket';");
if (_rs.NextRow()==__c.True) { 
if ((_rs.GetString("vend_value")).equals(BA.NumberToString(1))) { 
_checkbox_csls2_basket.setChecked(__c.True);
 }else {
_checkbox_csls2_basket.setChecked(__c.False);
 };
 };
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='csls1_show_credit';");
if (_rs.NextRow()==__c.True) { 
if ((_rs.GetString("vend_value")).equals(BA.NumberToString(1))) { 
_checkbox_csls1_show_credit.setChecked(__c.True);
 }else {
_checkbox_csls1_show_credit.setChecked(__c.False);
 };
 };
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='csls2_show_credit';");
if (_rs.NextRow()==__c.True) { 
if ((_rs.GetString("vend_value")).equals(BA.NumberToString(1))) { 
_checkbox_csls2_show_credit.setChecked(__c.True);
 }else {
_checkbox_csls2_show_credit.setChecked(__c.False);
 };
 };
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='max_credit';");
if (_rs.NextRow()==__c.True) { 
// max_credit is stored in cents and shown in currency units, so 1000 becomes "10.00"; a
// non-numeric value makes parseDouble throw.
_text_max_credit.setText(__c.NumberFormat2(Double.parseDouble(_rs.GetString("vend_value"))/(double)100,1,2,2,__c.False));
 };
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='max_change';");
if (_rs.NextRow()==__c.True) { 
_text_max_change.setText(__c.NumberFormat2(Double.parseDouble(_rs.GetString("vend_value"))/(double)100,1,2,2,__c.False));
 };
// The "llog" event prefix routes this window's close request to _llog_closerequest.
_glog.Initialize(ba,"llog",500,700);
_glog.getRootPane().LoadLayout(ba,"logform");
_glog.SetWindowSizeLimits(500,700,500,700);
_glog.SetOwner(_mainform);
_button_show_log.setText("Hide log");
// Places the log window against the right edge of the main window; _formmoved_event keeps it there
// later.
_glog.setWindowLeft(_mainform.getWindowLeft()+_mainform.getWindowWidth());
_glog.setWindowTop(_mainform.getWindowTop());
// Gives the log text area a black background and green text through CSS properties.
_cssutils._setstyleproperty((NodeWrapper.ConcreteNodeWrapper) AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(),(Node) _text_log.getObject()),"-fx-control-inner-background","BLACK");
_cssutils._setstyleproperty((NodeWrapper.ConcreteNodeWrapper) AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(),(Node) _text_log.getObject()),"-fx-background","BLACK");
_cssutils._setstyleproperty((NodeWrapper.ConcreteNodeWrapper) AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(),(Node) _text_log.getObject()),"-fx-faint-focus-color","BLACK");
_cssutils._setstyleproperty((NodeWrapper.ConcreteNodeWrapper) AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(),(Node) _text_log.getObject()),"-fx-background-color","BLACK");
_cssutils._setstyleproperty((NodeWrapper.ConcreteNodeWrapper) AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteNodeWrapper(),(Node) _text_log.getObject()),"-fx-text-fill","GREEN");
_gserial_settings.Initialize(ba,"serial_settings",440,168);
_gserial_settings.getRootPane().LoadLayout(ba,"serial_connect");
_gserial_settings.SetWindowSizeLimits(440,168,440,168);
_gserial_settings.SetOwner(_mainform);
// Small fixed-size dialog used to rename a product after a right click on its button.
_gproduct_name.Initialize(ba,"product_name",300,150);
_gproduct_name.getRootPane().LoadLayout(ba,"product_name");
_gproduct_name.SetWindowSizeLimits(300,150,300,150);
_gproduct_name.SetOwner(_mainform);
_text_log.setText("");
// Defaults to hidden, so a missing log_visible row leaves the log window closed.
byte _vis = 0;
_rs = _db.ExecQuery("select all * from vend_settings where vend_name='log_visible';");
if (_rs.NextRow()==__c.True) { 
if ((_rs.GetString("vend_value")).equals("1")) { 
_vis = 1;
 }else {
_vis = 0;
 };
 };
_mainform.Show();
if (_vis==1) { 
_glog.Show();
_button_show_log.setText("Hide log");
 }else {
_glog.Close();
_button_show_log.setText("Show log");
 };
// Setup ends here; from now on text changes mark fields as edited.
_init_stage = __c.False;
_gcash_price_changed = __c.False;
_gcashless_price_changed = __c.False;
_gprepare_time_changed = __c.False;
_gmax_credit_changed = __c.False;
_gmax_change_changed = __c.False;
// Device modules are initialised only after the windows and settings are ready.
_bill._bill_init();
_coin._coin_init();
_csls01._csls1_init();
_csls02._csls2_init();
return "";
}
public static String _aser_error() throws Exception{
anywheresoftware.b4a.keywords.Common.Log("serial_error");
return "";
}
/**
 * Disabling then re-enabling restarts the 50 ms countdown, so chunks arriving less than 50 ms
 * apart are gathered and handled together; for example three chunks 10 ms apart give one tick 50
 * ms after the last.
 */
public static String _aser_newdata(byte[] _buffer) throws Exception{
_aser_timer.setEnabled(__c.False);
_rx_list.Add(_buffer);
_aser_timer.setEnabled(__c.True);
return "";
}
public static String _aser_terminated() throws Exception{
anywheresoftware.b4a.keywords.Common.Log("serial_disconnected");
return "";
}
/**
 * Stops the timer first so the next chunk starts a fresh countdown instead of ticking again.
 */
public static String _aser_timer_tick() throws Exception{
String _a = "";
int _i = 0;
_aser_timer.setEnabled(__c.False);
{
final int step3 = 1;
final int limit3 = _rx_list.getSize()-1;
for (_i = 0; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = (0 + _i + step3) ) {
// Each chunk is decoded as UTF-8 on its own and the pieces are joined in arrival order.
_a = _a+_bc.StringFromBytes((byte[])(_rx_list.Get(_i)),"UTF8");
 }
};
// Initialize gives a new empty list, so chunks that arrive later start a new batch.
_rx_list.Initialize();
_llog._write("<- "+_a);
// The joined text goes to the log prefixed "<- " and then, in one piece, to mdb01._prel_messages.
_mdb01._prel_messages(_a);
return "";
}
public static String _button_clear_log_click() throws Exception{
_text_log.setText("");
return "";
}
public static String _button_connect_click() throws Exception{
// The button text holds the connection state: "Connect" opens the settings dialog, any other text
// disconnects.
if ((_button_connect.getText()).equals("Connect")) { 
_gserial_settings.Show();
 }else {
_gserial_settings.Close();
// The async stream is closed before the serial port it reads from.
_aser.Close();
_ser.Close();
_serial_connected = __c.False;
_button_connect.setText("Connect");
 };
return "";
}
public static void  _button_connect_settings_click() throws Exception{
// Starts the connect sequence; it returns to the caller at its first Sleep and goes on later on
// the event loop.
ResumableSub_button_connect_settings_Click rsub = new ResumableSub_button_connect_settings_Click(null);
rsub.resume(ba, null);
}
// Resumable sub: each case is one step; catchState selects the step run after an exception
public static class ResumableSub_button_connect_settings_Click extends BA.ResumableSub {
public ResumableSub_button_connect_settings_Click(main parent) {
this.parent = parent;
}
main parent;
String _lserial_port = "";
boolean _lresult = false;
String _ltx = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_lserial_port = "";
_lresult = false;
// Runs before catchState is set, so an exception here, such as with no port selected, propagates
// out of resume.
_lserial_port = BA.ObjectToString(parent._combo_serial_ports.getItems().Get(parent._combo_serial_ports.getSelectedIndex()));
parent._llog._write("- connecting to "+_lserial_port);
if (true) break;

case 1:
this.state = 6;
// From here a failure in state 3 jumps to state 5, which logs the message; _lresult stays false,
// so states 8 to 14 are skipped.
this.catchState = 5;
this.state = 3;
if (true) break;

case 3:
this.state = 6;
this.catchState = 5;
// Closes any port already open before opening the chosen one.
parent._ser.Close();
parent._serial_connected = __c.False;
parent._ser.Open(_lserial_port);
// 115200 baud, 8 data bits, 1 stop bit, parity 0.
parent._ser.SetParams(115200,8,1,0);
_lresult = __c.True;
 if (true) break;

case 5:
this.state = 6;
this.catchState = 0;
parent._llog._write(__c.LastException(ba).getMessage());
 if (true) break;

case 6:
this.state = 13;
this.catchState = 0;
if (_lresult) { 
this.state = 8;
}if (true) break;

case 8:
this.state = 9;
_lresult = __c.False;
// The "aser" prefix routes received data, errors and termination to _aser_newdata, _aser_error and
// _aser_terminated.
parent._aser.Initialize(ba,parent._ser.GetInputStream(),parent._ser.GetOutputStream(),"aser");
parent._serial_connected = __c.True;
 if (true) break;

case 9:
this.state = 12;
// The button text and the dialog change only when the button still reads "Connect".
if ((parent._button_connect.getText()).equals("Connect")) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
parent._button_connect.setText("Disconnect");
parent._gserial_settings.Close();
 if (true) break;

case 12:
this.state = 13;
;
// Sleep returns from resume; after one second the runtime calls resume again and execution
// continues at state 14.
__c.Sleep(ba,this,1000);
this.state = 14;
return;
case 14:
this.state = 13;
;
// After the pause, sends one SYSRESET line ended by CRLF as UTF-8 bytes.
_ltx = "SYSRESET"+__c.CRLF;
parent._llog._write("-> SYSRESET sent");
parent._aser.Write(_ltx.getBytes("UTF8"));
 if (true) break;

case 13:
this.state = -1;
;
if (true) break;

            }
        } catch (Exception e) {
            // catchState 0 means no handler is active, so the exception is rethrown; otherwise it
            // is stored for LastException and the loop goes on at the catch state.
            if (catchState == 0)
                throw e;
            else {
                state = catchState;
                ba.setLastException(e);
            }
        }
    }
}
}
public static String _button_force_change_mouseclicked(anywheresoftware.b4j.objects.NodeWrapper.MouseEventWrapper _mouseevent) throws Exception{
// The left button pays out cash credit; the right button pays out the sum of both cashless
// credits.
if (_mouseevent.getPrimaryButtonPressed()) { 
// With force vend ticked, change is allowed only after a sale has been performed.
if (_checkbox_forcevend.getChecked()==__c.True) { 
if (_mdb01._sale_performed) { 
_label_messages.setText("Wait for change");
// The limit field is in currency units and credit in cents; with "5.00" the limit is 500, so a
// credit of 450 sets coin stage 4 and 600 shows "Change limit - 5.00".
if (_mdb01._cash_credit<=Double.parseDouble(_text_max_change.getText())*100) { 
_coin._coin_stage = 4;
 }else {
_label_messages.setText("Change limit - "+_text_max_change.getText());
// Disable then enable restarts the 4 s clear timer so this message stays up for the full time.
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
 };
 }else {
_label_messages.setText("Cannot change without sale");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
 };
 }else {
_label_messages.setText("Wait for change");
if (_mdb01._cash_credit<=Double.parseDouble(_text_max_change.getText())*100) { 
_coin._coin_stage = 4;
 }else {
_label_messages.setText("Change limit - "+_text_max_change.getText());
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
 };
 };
if (true) return "";
 }else if(_mouseevent.getSecondaryButtonPressed()) { 
if (_checkbox_forcevend.getChecked()==__c.True) { 
if (_mdb01._sale_performed) { 
_label_messages.setText("Wait for change");
if (_csls01._csls1_available_credit+_csls02._csls2_available_credit<=Double.parseDouble(_text_max_change.getText())*100) { 
// The secondary button applies the same change limit check to the sum of both cashless credits,
// then sets cash credit to that sum.
_mdb01._cash_credit = _csls01._csls1_available_credit+_csls02._csls2_available_credit;
_coin._coin_stage = 4;
 }else {
_label_messages.setText("Change limit - "+_text_max_change.getText());
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
 };
 }else {
_label_messages.setText("Cannot change without sale");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
 };
 }else {
_label_messages.setText("Wait for change");
if (_csls01._csls1_available_credit+_csls02._csls2_available_credit<=Double.parseDouble(_text_max_change.getText())*100) { 
_mdb01._cash_credit = _csls01._csls1_available_credit+_csls02._csls2_available_credit;
_coin._coin_stage = 4;
 }else {
_label_messages.setText("Change limit - "+_text_max_change.getText());
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
 };
 };
if (true) return "";
};
return "";
}
public static String _button_mdb_pause_click() throws Exception{
// Button text holds the state; pausing only stops the poll timer and leaves the serial link open.
if ((_button_mdb_pause.getText()).equals("MDB pause")) { 
_mdb_timer.setEnabled(__c.False);
_button_mdb_pause.setText("MDB resume");
 }else {
_mdb_timer.setEnabled(__c.True);
_button_mdb_pause.setText("MDB pause");
 };
return "";
}
public static String _button_save_log_click() throws Exception{
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _fs = null;
String _a = "";
String _b = "";
byte[] _data = null;
_fc.setInitialDirectory("./");
_fc.SetExtensionFilter("Log files",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"*pvezlog","*.log","*.txt"}));
_fc.setInitialFileName("*.pvezlog");
// ShowSave returns an empty string when the dialog is cancelled, and then nothing is written.
_b = _fc.ShowSave(_mainform);
if (_b.length()>0) { 
_fs = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// Opened with append set, so saving to an existing file adds to its end.
_fs = anywheresoftware.b4a.keywords.Common.File.OpenOutput("",_b,__c.True);
// Equal selection start and end means no selection, so the whole log is saved; otherwise only the
// selected text is.
if (_text_log.getSelectionStart()==_text_log.getSelectionEnd()) { 
_data = _text_log.getText().getBytes("UTF8");
_fs.WriteBytes(_data,0,_data.length);
 }else {
_a = _text_log.getText().substring(_text_log.getSelectionStart(),_text_log.getSelectionEnd());
_data = _a.getBytes("UTF8");
_fs.WriteBytes(_data,0,_data.length);
 };
_fs.Close();
 };
return "";
}
public static String _button_save_product_name_click() throws Exception{
String _a = "";
_a = "update products set product_name = ? where product_id = ?;";
// The dialog field carries the button id, which is used as product_id; the new name is bound as a
// parameter.
_db.ExecNonQuery2(_a,anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_text_product_name.getText(),_text_product_name.getId()}));
// Updates the button that was right-clicked, remembered in _editing_button by
// _products_mouseclicked.
_editing_button.setText(_text_product_name.getText());
_gproduct_name.Close();
_llog._write("- save name product "+_text_product_name.getId());
return "";
}
public static String _button_search_click() throws Exception{
List _lports = null;
_lports = new List();
_lports.Initialize();
_lports = _ser.ListPorts();
// An empty port list leaves the combo box as it was; otherwise the last port found is selected.
if (_lports.getSize()>0) { 
_combo_serial_ports.getItems().Clear();
_combo_serial_ports.getItems().AddAll(_lports);
_combo_serial_ports.setSelectedIndex(_lports.getSize()-1);
 };
return "";
}
public static String _button_show_log_click() throws Exception{
// The log's visibility is saved as log_visible, which _appstart reads on the next start.
if ((_button_show_log.getText()).equals("Show log")) { 
_button_show_log.setText("Hide log");
_glog.setWindowLeft(_mainform.getWindowLeft()+_mainform.getWindowWidth());
_glog.setWindowTop(_mainform.getWindowTop());
_glog.Show();
_db.ExecNonQuery("update vend_settings set vend_value=1 where vend_name='log_visible';");
 }else {
_button_show_log.setText("Show log");
_glog.Close();
_db.ExecNonQuery("update vend_settings set vend_value=0 where vend_name='log_visible';");
 };
return "";
}
/**
 * Each checkbox handler stores '1' or '0' under its vend_name, the values _appstart reads back on
 * start-up.
 */
public static String _checkbox_csls1_basket_checkedchange(boolean _new) throws Exception{
String _a = "";
if (_new) { 
_a = "update vend_settings set vend_value='1' where vend_name='csls1_basket';";
 }else {
_a = "update vend_settings set vend_value='0' where vend_name='csls1_basket';";
 };
_db.ExecNonQuery(_a);
return "";
}
public static String _checkbox_csls1_multivend_checkedchange(boolean _new) throws Exception{
String _a = "";
if (_new) { 
_a = "update vend_settings set vend_value='1' where vend_name='csls1_multivend';";
 }else {
_a = "update vend_settings set vend_value='0' where vend_name='csls1_multivend';";
 };
_db.ExecNonQuery(_a);
return "";
}
public static String _checkbox_csls1_show_credit_checkedchange(boolean _new) throws Exception{
String _a = "";
if (_new) { 
_a = "update vend_settings set vend_value='1' where vend_name='csls1_show_credit';";
 }else {
_a = "update vend_settings set vend_value='0' where vend_name='csls1_show_credit';";
 };
_db.ExecNonQuery(_a);
return "";
}
public static String _checkbox_csls2_basket_checkedchange(boolean _new) throws Exception{
String _a = "";
if (_new) { 
_a = "update vend_settings set vend_value='1' where vend_name='csls2_basket';";
 }else {
_a = "update vend_settings set vend_value='0' where vend_name='csls2_basket';";
 };
_db.ExecNonQuery(_a);
return "";
}
public static String _checkbox_csls2_multivend_checkedchange(boolean _new) throws Exception{
String _a = "";
if (_new) { 
_a = "update vend_settings set vend_value='1' where vend_name='csls2_multivend';";
 }else {
_a = "update vend_settings set vend_value='0' where vend_name='csls2_multivend';";
 };
_db.ExecNonQuery(_a);
return "";
}
public static String _checkbox_csls2_show_credit_checkedchange(boolean _new) throws Exception{
String _a = "";
if (_new) { 
_a = "update vend_settings set vend_value='1' where vend_name='csls2_show_credit';";
 }else {
_a = "update vend_settings set vend_value='0' where vend_name='csls2_show_credit';";
 };
_db.ExecNonQuery(_a);
return "";
}
public static String _checkbox_forcevend_checkedchange(boolean _new) throws Exception{
String _a = "";
if (_new) { 
_a = "update vend_settings set vend_value='1' where vend_name='forcevend';";
 }else {
_a = "update vend_settings set vend_value='0' where vend_name='forcevend';";
 };
_db.ExecNonQuery(_a);
return "";
}
public static String _checkbox_multivend_checkedchange(boolean _new) throws Exception{
String _a = "";
if (_new) { 
_a = "update vend_settings set vend_value='1' where vend_name='multivend';";
 }else {
_a = "update vend_settings set vend_value='0' where vend_name='multivend';";
 };
_db.ExecNonQuery(_a);
return "";
}
public static String _checkbox_out_of_order_checkedchange(boolean _new) throws Exception{
// Ticking sets stage 3 on each device that is both connected and enabled; unticking sets stage 2
// on each connected device that is disabled.
if (_new) { 
if (_bill._bill_connected==__c.True && _bill._bill_enabled==__c.True) { 
_bill._bill_stage = 3;
 };
if (_coin._coin_connected==__c.True && _coin._coin_enabled==__c.True) { 
_coin._coin_stage = 3;
 };
if (_csls01._csls1_connected==__c.True && _csls01._csls1_enabled==__c.True) { 
_csls01._csls1_stage = 3;
 };
if (_csls02._csls2_connected==__c.True && _csls02._csls2_enabled==__c.True) { 
_csls02._csls2_stage = 3;
 };
 }else {
// Bill and coin are re-enabled only while cash credit is below the max credit in cents; with
// "10.00" that is 1000, so a credit of 1000 keeps them off.
if (_bill._bill_connected==__c.True && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
if (_bill._bill_enabled==__c.False) { 
_bill._bill_stage = 2;
 };
 };
if (_coin._coin_connected==__c.True && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
if (_coin._coin_enabled==__c.False) { 
_coin._coin_stage = 2;
 };
 };
if (_csls01._csls1_connected==__c.True && _csls01._csls1_enabled==__c.False) { 
_csls01._csls1_stage = 2;
 };
if (_csls02._csls2_connected==__c.True && _csls02._csls2_enabled==__c.False) { 
_csls02._csls2_stage = 2;
 };
 };
return "";
}
public static String _formmoved_event(String _methodname,Object[] _args) throws Exception{
anywheresoftware.b4j.objects.Form _f = null;
_f = new anywheresoftware.b4j.objects.Form();
// Re-reads the form's position on every x or y change and keeps the log window's left edge at the
// form's right edge and its top level with the form's.
_f = (anywheresoftware.b4j.objects.Form)(__c.Sender(ba));
_glog.setWindowLeft(_f.getWindowLeft()+_f.getWindowWidth());
_glog.setWindowTop(_f.getWindowTop());
return "";
}
public static String _gserial_settings_closerequest(anywheresoftware.b4j.objects.NodeWrapper.ConcreteEventWrapper _event) throws Exception{
return "";
}
public static String _lcd_clear_timer_tick() throws Exception{
// One shot: the timer turns itself off and clears the message.
_lcd_clear_timer.setEnabled(__c.False);
_label_messages.setText("");
return "";
}
public static String _llog_closerequest(anywheresoftware.b4j.objects.NodeWrapper.ConcreteEventWrapper _event) throws Exception{
// Closing the log window by its own close control brings the toggle button and the stored
// log_visible value in line.
if ((_button_show_log.getText()).equals("Hide log")) { 
_button_show_log.setText("Show log");
_db.ExecNonQuery("update vend_settings set vend_value=0 where vend_name='log_visible';");
 };
return "";
}
public static String _mainform_closerequest(anywheresoftware.b4j.objects.NodeWrapper.ConcreteEventWrapper _event) throws Exception{
// Closing the main window also closes the two child windows it owns.
_glog.Close();
_gserial_settings.Close();
return "";
}
public static void  _mdb_timer_tick() throws Exception{
// Starts one poll pass; it returns at the first Wait For and goes on when the device reports
// completion.
ResumableSub_mdb_timer_Tick rsub = new ResumableSub_mdb_timer_Tick(null);
rsub.resume(ba, null);
}
// Polls the bill, coin and both cashless devices in turn, one per tick
public static class ResumableSub_mdb_timer_Tick extends BA.ResumableSub {
public ResumableSub_mdb_timer_Tick(main parent) {
this.parent = parent;
}
main parent;
boolean _lresult = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// The timer stays off for the whole pass so ticks cannot overlap while a device call is pending;
// state 19 turns it back on.
parent._mdb_timer.setEnabled(__c.False);
_lresult = false;
if (true) break;

case 1:
this.state = 4;
if (parent._serial_connected==__c.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
// This return skips state 19, so the timer stays disabled after a tick with no serial connection.
if (true) return ;
 if (true) break;

case 4:
this.state = 19;
// Index 0 to 3 picks the device; any higher value takes the else branch, which counts up by one
// per tick and wraps to 0 once past 50.
if (parent._mdb_index == 0) {
this.state = 6;
}
else if (parent._mdb_index == 1) {
this.state = 8;
}
else if (parent._mdb_index == 2) {
this.state = 10;
}
else if (parent._mdb_index == 3) {
this.state = 12;
}
else {
this.state = 14;
}if (true) break;

case 6:
this.state = 19;
// Waits for the "complete" event of the resumable sub that bill._bill_activity returns; result[0]
// holds its boolean result.
__c.WaitFor("complete", ba, this, parent._bill._bill_activity());
this.state = 20;
return;
case 20:
this.state = 19;
_lresult = (Boolean) result[0];
;
parent._mdb_index = (byte) (parent._mdb_index+1);
 if (true) break;

case 8:
this.state = 19;
__c.WaitFor("complete", ba, this, parent._coin._coin_activity());
this.state = 21;
return;
case 21:
this.state = 19;
_lresult = (Boolean) result[0];
;
parent._mdb_index = (byte) (parent._mdb_index+1);
 if (true) break;

case 10:
this.state = 19;
__c.WaitFor("complete", ba, this, parent._csls01._csls1_activity());
this.state = 22;
return;
case 22:
this.state = 19;
_lresult = (Boolean) result[0];
;
parent._mdb_index = (byte) (parent._mdb_index+1);
 if (true) break;

case 12:
this.state = 19;
__c.WaitFor("complete", ba, this, parent._csls02._csls2_activity());
this.state = 23;
return;
case 23:
this.state = 19;
_lresult = (Boolean) result[0];
;
// After the second cashless device the rotation starts again at the bill.
parent._mdb_index = 0;
 if (true) break;

case 14:
this.state = 15;
parent._mdb_index = (byte) (parent._mdb_index+1);
 if (true) break;

case 15:
this.state = 18;
if (parent._mdb_index>50) { 
this.state = 17;
}if (true) break;

case 17:
this.state = 18;
parent._mdb_index = 0;
 if (true) break;

case 18:
this.state = 19;
;
 if (true) break;

case 19:
this.state = -1;
;
parent._mdb_timer.setEnabled(__c.True);
if (true) break;

            }
        }
    }
}
// Event signature awaited by the Wait For calls of mdb_timer_Tick
public static void  _complete(boolean _result) throws Exception{
}
/**
 * Enter in a cash price field saves it only if it was edited; the sender field's id is the product
 * position plus one.
 */
public static String _prices_action() throws Exception{
TextInputControlWrapper.TextFieldWrapper _tf = null;
String _a = "";
List _sev = null;
if (_gcash_price_changed==__c.False) { 
if (true) return "";};
_tf = new TextInputControlWrapper.TextFieldWrapper();
_tf = (TextInputControlWrapper.TextFieldWrapper) AbsObjectWrapper.ConvertToWrapper(new TextInputControlWrapper.TextFieldWrapper(),(TextField)(__c.Sender(ba)));
// An empty field is set to "5.00" and saved as that.
if (_tf.getText().length()==0) { 
_tf.setText("5.00");};
_llog._write("- save cash price product "+_tf.getId());
// The price is converted to whole cents, and formatting with no decimals also rounds float error:
// "1.15" times 100 gives 114.99999999999999, which formats as "115".
_a = "update products set product_price_cash="+__c.NumberFormat2(Double.parseDouble(_tf.getText())*100,1,0,0,__c.False)+" where product_id="+_tf.getId()+";";
_db.ExecNonQuery(_a);
_gcash_price_changed = __c.False;
_sev = new List();
_sev.Initialize();
// Fetches the in-memory row at id-1 so later sales use the new price without reloading the
// database; for example id "3" gives index 2.
_sev = (List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(_products_list.Get((int) (Double.parseDouble(_tf.getId())-1))));
// Element 1 of the row holds the cash price in cents.
_sev.RemoveAt(1);
_sev.InsertAt(1,__c.NumberFormat2(Double.parseDouble(_tf.getText())*100,1,0,0,__c.False));
// The row is removed and reinserted at the same index, so product order is unchanged.
_products_list.RemoveAt((int) (Double.parseDouble(_tf.getId())-1));
_products_list.InsertAt((int) (Double.parseDouble(_tf.getId())-1),_sev.getObject());
return "";
}
public static String _prices_csls_action() throws Exception{
TextInputControlWrapper.TextFieldWrapper _tf = null;
String _a = "";
List _sev = null;
if (_gcashless_price_changed==__c.False) { 
if (true) return "";};
_tf = new TextInputControlWrapper.TextFieldWrapper();
_tf = (TextInputControlWrapper.TextFieldWrapper) AbsObjectWrapper.ConvertToWrapper(new TextInputControlWrapper.TextFieldWrapper(),(TextField)(__c.Sender(ba)));
if (_tf.getText().length()==0) { 
_tf.setText("5.00");};
_llog._write("- save cashless price product "+_tf.getId());
_a = "update products set product_price_cashless="+__c.NumberFormat2(Double.parseDouble(_tf.getText())*100,1,0,0,__c.False)+" where product_id="+_tf.getId()+";";
_db.ExecNonQuery(_a);
_gcashless_price_changed = __c.False;
_sev = new List();
_sev.Initialize();
_sev = (List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(_products_list.Get((int) (Double.parseDouble(_tf.getId())-1))));
// Element 2 of the row holds the cashless price in cents.
_sev.RemoveAt(2);
_sev.InsertAt(2,__c.NumberFormat2(Double.parseDouble(_tf.getText())*100,1,0,0,__c.False));
_products_list.RemoveAt((int) (Double.parseDouble(_tf.getId())-1));
_products_list.InsertAt((int) (Double.parseDouble(_tf.getId())-1),_sev.getObject());
return "";
}
/**
 * Saves the cashless price when the field loses focus, the same way as pressing Enter.
 */
public static String _prices_csls_focuschanged(boolean _hasfocus) throws Exception{
TextInputControlWrapper.TextFieldWrapper _tf = null;
String _a = "";
List _sev = null;
if (_gcashless_price_changed==__c.False) { 
if (true) return "";};
// Gaining focus does nothing; only losing it saves.
if (_hasfocus==__c.False) { 
_tf = new TextInputControlWrapper.TextFieldWrapper();
_tf = (TextInputControlWrapper.TextFieldWrapper) AbsObjectWrapper.ConvertToWrapper(new TextInputControlWrapper.TextFieldWrapper(),(TextField)(__c.Sender(ba)));
if (_tf.getText().length()==0) { 
_tf.setText("5.00");};
_llog._write("- save csls price product "+_tf.getId());
_a = "update products set product_price_cashless="+__c.NumberFormat2(Double.parseDouble(_tf.getText())*100,1,0,0,__c.False)+" where product_id="+_tf.getId()+";";
_db.ExecNonQuery(_a);
_gcashless_price_changed = __c.False;
_sev = new List();
_sev.Initialize();
_sev = (List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(_products_list.Get((int) (Double.parseDouble(_tf.getId())-1))));
_sev.RemoveAt(2);
_sev.InsertAt(2,__c.NumberFormat2(Double.parseDouble(_tf.getText())*100,1,0,0,__c.False));
_products_list.RemoveAt((int) (Double.parseDouble(_tf.getId())-1));
_products_list.InsertAt((int) (Double.parseDouble(_tf.getId())-1),_sev.getObject());
 };
return "";
}
public static String _prices_csls_textchanged(String _old,String _new) throws Exception{
if (_init_stage==__c.True) { 
if (true) return "";};
// Marks the field edited only when the text really differs; the save handlers clear the flag.
if ((_old).equals(_new) == false) { 
_gcashless_price_changed = __c.True;};
return "";
}
public static String _prices_focuschanged(boolean _hasfocus) throws Exception{
TextInputControlWrapper.TextFieldWrapper _tf = null;
String _a = "";
List _sev = null;
if (_gcash_price_changed==__c.False) { 
if (true) return "";};
// Losing focus saves the cash price the same way as _prices_action.
if (_hasfocus==__c.False) { 
_tf = new TextInputControlWrapper.TextFieldWrapper();
_tf = (TextInputControlWrapper.TextFieldWrapper) AbsObjectWrapper.ConvertToWrapper(new TextInputControlWrapper.TextFieldWrapper(),(TextField)(__c.Sender(ba)));
if (_tf.getText().length()==0) { 
_tf.setText("5.00");};
_llog._write("- save cash price product "+_tf.getId());
_a = "update products set product_price_cash="+__c.NumberFormat2(Double.parseDouble(_tf.getText())*100,1,0,0,__c.False)+" where product_id="+_tf.getId()+";";
_db.ExecNonQuery(_a);
_gcash_price_changed = __c.False;
_sev = new List();
_sev.Initialize();
_sev = (List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(_products_list.Get((int) (Double.parseDouble(_tf.getId())-1))));
_sev.RemoveAt(1);
_sev.InsertAt(1,__c.NumberFormat2(Double.parseDouble(_tf.getText())*100,1,0,0,__c.False));
_products_list.RemoveAt((int) (Double.parseDouble(_tf.getId())-1));
_products_list.InsertAt((int) (Double.parseDouble(_tf.getId())-1),_sev.getObject());
 };
return "";
}
public static String _prices_textchanged(String _old,String _new) throws Exception{
if (_init_stage==__c.True) { 
if (true) return "";};
if ((_old).equals(_new) == false) { 
_gcash_price_changed = __c.True;};
return "";
}
/**
 * Runs once per process: the guard flag is set first, so a repeat call does nothing.
 */
public static void initializeProcessGlobals() {
if (!processGlobalsRun) {
processGlobalsRun = true;
try {
// Globals are created in a fixed order, with cssutils and this class before the device modules;
// checked exceptions are rethrown as RuntimeException.
cssutils._process_globals();
_process_globals();
mdb01._process_globals();
bill._process_globals();
coin._process_globals();
csls01._process_globals();
csls02._process_globals();
sale._process_globals();
llog._process_globals();
lcd1._process_globals();
dox99._process_globals();
} catch (Exception e) {
throw new RuntimeException(e);
}
}
}
public static String  _process_globals() throws Exception{
_fx = new JFX();
_mainform = new Form();
_xui = new B4XViewWrapper.XUI();
_panel_main = new PaneWrapper.ConcretePaneWrapper();
_button_list = new List();
_label_cash_value = new LabelWrapper();
_label_cashless_value = new LabelWrapper();
_label_messages = new LabelWrapper();
_panel_vmc_settings = new PaneWrapper.ConcretePaneWrapper();
_panel_log = new PaneWrapper.ConcretePaneWrapper();
_text_log = new TextInputControlWrapper.TextAreaWrapper();
_glog = new Form();
_gserial_settings = new Form();
_button_connect = new ButtonWrapper();
_button_show_log = new ButtonWrapper();
_serial_connected = false;
_gproduct_name = new Form();
_checkbox_csls1_basket = new CheckboxWrapper();
_checkbox_csls2_basket = new CheckboxWrapper();
_button_connect_settings = new ButtonWrapper();
_button_search = new ButtonWrapper();
_combo_serial_ports = new ComboBoxWrapper();
_button_clear_log = new ButtonWrapper();
_ser = new Serial();
_aser = new AsyncStreams();
_db = new SQL();
_rs = new SQL.ResultSetWrapper();
_products_list = new List();
_checkbox_multivend = new CheckboxWrapper();
_checkbox_forcevend = new CheckboxWrapper();
_checkbox_csls1_multivend = new CheckboxWrapper();
_checkbox_csls2_multivend = new CheckboxWrapper();
_checkbox_csls1_show_credit = new CheckboxWrapper();
_checkbox_csls2_show_credit = new CheckboxWrapper();
_text_max_credit = new TextInputControlWrapper.TextFieldWrapper();
_text_max_change = new TextInputControlWrapper.TextFieldWrapper();
_text_product_name = new TextInputControlWrapper.TextFieldWrapper();
_button_save_product_name = new ButtonWrapper();
_checkbox_out_of_order = new CheckboxWrapper();
_editing_button = new ButtonWrapper();
_gcash_price_changed = false;
_gcashless_price_changed = false;
_gprepare_time_changed = false;
_gmax_credit_changed = false;
_gmax_change_changed = false;
// Starts true so TextChanged events raised while _appstart fills the fields are ignored.
_init_stage = true;
_checkbox_fail_vend = new CheckboxWrapper();
_button_force_change = new ButtonWrapper();
_button_commit_basket = new ButtonWrapper();
_aser_timer = new Timer();
_rx_list = new List();
_bc = new ByteConverter();
_mdb_tx = new Map();
_mdb_tx_retry = new List();
_mdb_timer = new Timer();
// Polling starts at the bill.
_mdb_index = 0;
_sale_timer = new Timer();
// Starts as 255, the same value that makes a product click show "No payment solution".
_sale_check_result = 255;
_sale_time_remaining = 0;
_sale_selected_product_id = 0;
_selected_product = new List();
_lcd_clear_timer = new Timer();
_button_mdb_pause = new ButtonWrapper();
_checkbox_autoscroll = new CheckboxWrapper();
_button_save_log = new ButtonWrapper();
_fc = new FileChooserWrapper();
_sim_confirmed = false;
return "";
}
public static String _products_mouseclicked(anywheresoftware.b4j.objects.NodeWrapper.MouseEventWrapper _mouseevent) throws Exception{
ButtonWrapper _b = null;
_b = new ButtonWrapper();
_b = (ButtonWrapper) AbsObjectWrapper.ConvertToWrapper(new ButtonWrapper(),(Button)(__c.Sender(ba)));
// A right click opens the rename dialog filled with the button's text and id.
if (_mouseevent.getSecondaryButtonPressed()) { 
_text_product_name.setText(_b.getText());
_text_product_name.setId(_b.getId());
// Remembered so _button_save_product_name_click can update this button's text.
_editing_button = _b;
_gproduct_name.Show();
if (true) return "";
 }else if(_mouseevent.getPrimaryButtonPressed()) { 
// Only one sale at a time: clicks during a sale are logged and ignored.
if (_sale._sale_in_progress==__c.True) { 
_llog._write(" - cannot select a product now - sale in progress");
if (true) return "";
 };
_llog._write("- sale request");
// Loads the clicked product's row at index id-1 into _selected_product.
_selected_product.Initialize2((List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(_products_list.Get((int) (Double.parseDouble(_b.getId())-1)))));
// The product id is passed as well as its row.
_sale_check_result = _sale._sale_check(_selected_product,(int) (Double.parseDouble(_b.getId())));
if (_sale_check_result==255) { 
_label_messages.setText("No payment solution");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
 };
;
 }
return "";
}
public static String _sale_time_action() throws Exception{
TextInputControlWrapper.TextFieldWrapper _tf = null;
String _a = "";
List _sev = null;
if (_gprepare_time_changed==__c.False) { 
if (true) return "";};
// Saves the delivery time on Enter; it is stored in whole seconds, not cents.
_tf = new TextInputControlWrapper.TextFieldWrapper();
_tf = (TextInputControlWrapper.TextFieldWrapper) AbsObjectWrapper.ConvertToWrapper(new TextInputControlWrapper.TextFieldWrapper(),(TextField)(__c.Sender(ba)));
if (_tf.getText().length()==0) { 
_tf.setText("5.00");};
_llog._write("- save time product "+_tf.getId());
_a = "update products set product_prepare_time=? where product_id=?;";
// The raw field text is bound as a parameter, while the in-memory row gets it formatted with no
// decimals; for example "5.00" becomes "5".
_db.ExecNonQuery2(_a,anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_tf.getText(),_tf.getId()}));
_gprepare_time_changed = __c.False;
_sev = new List();
_sev.Initialize();
_sev = (List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(_products_list.Get((int) (Double.parseDouble(_tf.getId())-1))));
// Element 6 of the row holds the delivery time in seconds.
_sev.RemoveAt(6);
_sev.InsertAt(6,__c.NumberFormat2(Double.parseDouble(_tf.getText()),1,0,0,__c.False));
_products_list.RemoveAt((int) (Double.parseDouble(_tf.getId())-1));
_products_list.InsertAt((int) (Double.parseDouble(_tf.getId())-1),_sev.getObject());
return "";
}
public static String _sale_time_focuschanged(boolean _hasfocus) throws Exception{
TextInputControlWrapper.TextFieldWrapper _tf = null;
String _a = "";
List _sev = null;
if (_gprepare_time_changed==__c.False) { 
if (true) return "";};
if (_hasfocus==__c.False) { 
_tf = new TextInputControlWrapper.TextFieldWrapper();
_tf = (TextInputControlWrapper.TextFieldWrapper) AbsObjectWrapper.ConvertToWrapper(new TextInputControlWrapper.TextFieldWrapper(),(TextField)(__c.Sender(ba)));
if (_tf.getText().length()==0) { 
// On focus loss an empty field defaults to "10", while the Enter handler above defaults to "5.00".
_tf.setText("10");};
_llog._write("- save time product "+_tf.getId());
_a = "update products set product_prepare_time=? where product_id=?;";
_db.ExecNonQuery2(_a,anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_tf.getText(),_tf.getId()}));
_gprepare_time_changed = __c.False;
_sev = new List();
_sev.Initialize();
_sev = (List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(_products_list.Get((int) (Double.parseDouble(_tf.getId())-1))));
_sev.RemoveAt(6);
_sev.InsertAt(6,__c.NumberFormat2(Double.parseDouble(_tf.getText()),1,0,0,__c.False));
_products_list.RemoveAt((int) (Double.parseDouble(_tf.getId())-1));
_products_list.InsertAt((int) (Double.parseDouble(_tf.getId())-1),_sev.getObject());
 };
return "";
}
public static String _sale_time_textchanged(String _old,String _new) throws Exception{
if (_init_stage==__c.True) { 
if (true) return "";};
if ((_old).equals(_new) == false) { 
// Marks the delivery time as edited, as the other TextChanged handlers do.
_gprepare_time_changed = __c.True;};
return "";
}
public static String _sale_timer_tick() throws Exception{
// Each tick takes one second off; from 3000 ms a tick leaves 2000 and shows "Preparing... 2 sec.".
_sale_time_remaining = _sale_time_remaining-1000;
if (_sale_time_remaining>0) { 
_label_messages.setText("Preparing... "+BA.NumberToString(_sale_time_remaining/(double)1000)+" sec.");
if (true) return "";
 };
// At zero or below the countdown ends and the sale is no longer in progress, so product clicks are
// accepted again.
_sale_timer.setEnabled(__c.False);
_sale._sale_in_progress = __c.False;
// Result 1 moves each connected cashless device to stage 4 and, after a successful vend with
// multivend unticked, sends the coin device to stage 4.
if (_sale_check_result==1) { 
_mdb01._sale_performed = __c.True;
if (_csls01._csls1_connected==__c.True) { 
_csls01._csls1_stage = 4;};
if (_csls02._csls2_connected==__c.True) { 
_csls02._csls2_stage = 4;};
// After each completed vend, a disabled bill or coin device is re-enabled (stage 2) only while
// cash credit is below the max credit in cents.
if (_bill._bill_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_bill._bill_stage = 2;};
if (_coin._coin_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_coin._coin_stage = 2;};
// The fail vend checkbox decides whether the vend is reported as a success or a failure.
if (_checkbox_fail_vend.getChecked()==__c.False) { 
_label_messages.setText("Vend success");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
if (_checkbox_multivend.getChecked()==__c.False) { 
if (_coin._coin_connected==__c.True) { 
_coin._coin_stage = 4;}};
 }else {
_label_messages.setText("Vend failure");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
 };
 };
// Results 3 and 7 finish on the first cashless device (stage 6 on success, 7 on failure); results
// 5 and 9 do the same on the second.
if (_sale_check_result==3) { 
_mdb01._sale_performed = __c.True;
if (_bill._bill_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_bill._bill_stage = 2;};
if (_coin._coin_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_coin._coin_stage = 2;};
if (_checkbox_fail_vend.getChecked()==__c.False) { 
_label_messages.setText("Vend success");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
_csls01._csls1_stage = 6;
 }else {
_label_messages.setText("Vend failure");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
_csls01._csls1_stage = 7;
 };
 };
if (_sale_check_result==5) { 
_mdb01._sale_performed = __c.True;
if (_bill._bill_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_bill._bill_stage = 2;};
if (_coin._coin_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_coin._coin_stage = 2;};
if (_checkbox_fail_vend.getChecked()==__c.False) { 
_label_messages.setText("Vend success");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
_csls02._csls2_stage = 6;
 }else {
_label_messages.setText("Vend failure");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
_csls02._csls2_stage = 7;
 };
 };
if (_sale_check_result==7) { 
_mdb01._sale_performed = __c.True;
if (_bill._bill_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_bill._bill_stage = 2;};
if (_coin._coin_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_coin._coin_stage = 2;};
if (_checkbox_fail_vend.getChecked()==__c.False) { 
if (_checkbox_fail_vend.getChecked()==__c.False) { 
// Results 7 and 9 also subtract the product's cashless price from that device's credit; for
// example 1000 minus 250 leaves 750, which is then shown through lcd1.
_csls01._csls1_available_credit = (int) (_csls01._csls1_available_credit-BA.ObjectToNumber(_selected_product.Get(2)));
_lcd1._show_cashless_credit(_csls01._csls1_available_credit);
 };
_label_messages.setText("Vend success");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
_csls01._csls1_stage = 6;
 }else {
_label_messages.setText("Vend failure");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
_csls01._csls1_stage = 7;
 };
 };
if (_sale_check_result==9) { 
_mdb01._sale_performed = __c.True;
if (_bill._bill_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_bill._bill_stage = 2;};
if (_coin._coin_enabled==__c.False && _mdb01._cash_credit<Double.parseDouble(_text_max_credit.getText())*100) { 
_coin._coin_stage = 2;};
if (_checkbox_fail_vend.getChecked()==__c.False) { 
if (_checkbox_fail_vend.getChecked()==__c.False) { 
_csls02._csls2_available_credit = (int) (_csls02._csls2_available_credit-BA.ObjectToNumber(_selected_product.Get(2)));
_lcd1._show_cashless_credit(_csls02._csls2_available_credit);
 };
_label_messages.setText("Vend success");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
_csls02._csls2_stage = 6;
 }else {
_label_messages.setText("Vend failure");
_lcd_clear_timer.setEnabled(__c.False);
_lcd_clear_timer.setEnabled(__c.True);
_csls02._csls2_stage = 7;
 };
 };
// Any other result, such as 255, only stops the countdown and clears the in-progress flag.
return "";
}
// Raises FormMoved whenever the form's stage changes its x or y position
public static String _setmovelistener(anywheresoftware.b4j.object.JavaObject _o) throws Exception{
anywheresoftware.b4j.object.JavaObject _stage = null;
anywheresoftware.b4j.object.JavaObject _xproperty = null;
anywheresoftware.b4j.object.JavaObject _yproperty = null;
Object _listener = null;
_stage = new anywheresoftware.b4j.object.JavaObject();
// Reads the Form's "stage" field through reflection to reach its x and y position properties.
_stage = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),_o.GetField("stage"));
_xproperty = new anywheresoftware.b4j.object.JavaObject();
_xproperty = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),_stage.RunMethod("xProperty",(Object[])(__c.Null)));
_yproperty = new anywheresoftware.b4j.object.JavaObject();
_yproperty = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),_stage.RunMethod("yProperty",(Object[])(__c.Null)));
// One ChangeListener raising "FormMoved" is attached to both x and y, so moving in either
// direction calls _formmoved_event.
_listener = _o.CreateEventFromUI(ba,"javafx.beans.value.ChangeListener","FormMoved",__c.Null);
_xproperty.RunMethod("addListener",new Object[]{_listener});
_yproperty.RunMethod("addListener",new Object[]{_listener});
return "";
}
public static String _text_max_change_action() throws Exception{
TextInputControlWrapper.TextFieldWrapper _tf = null;
String _a = "";
if (_gmax_change_changed==__c.False) { 
if (true) return "";};
_tf = new TextInputControlWrapper.TextFieldWrapper();
_tf = (TextInputControlWrapper.TextFieldWrapper) AbsObjectWrapper.ConvertToWrapper(new TextInputControlWrapper.TextFieldWrapper(),(TextField)(__c.Sender(ba)));
// An empty field is set to "5.00" before saving.
if (_tf.getText().length()==0) { 
_tf.setText("5.00");};
_llog._write("- save max change");
// Reads the max change field directly and stores it in cents as text; for example "5.00" is saved
// as '500'.
_a = "update vend_settings set vend_value='"+__c.NumberFormat2(Double.parseDouble(_text_max_change.getText())*100,1,0,0,__c.False)+"' where vend_name='max_change';";
_db.ExecNonQuery(_a);
_gmax_change_changed = __c.False;
return "";
}
public static String _text_max_change_focuschanged(boolean _hasfocus) throws Exception{
String _a = "";
if (_gmax_change_changed==__c.False) { 
if (true) return "";};
// Losing focus saves max change the same way as pressing Enter.
if (_hasfocus==__c.False) { 
if (_text_max_change.getText().length()==0) { 
_text_max_change.setText("5.00");};
_llog._write("- save max change");
_a = "update vend_settings set vend_value='"+__c.NumberFormat2(Double.parseDouble(_text_max_change.getText())*100,1,0,0,__c.False)+"' where vend_name='max_change';";
_db.ExecNonQuery(_a);
_gmax_change_changed = __c.False;
 };
return "";
}
public static String _text_max_change_textchanged(String _old,String _new) throws Exception{
if (_init_stage==__c.True) { 
if (true) return "";};
// Marks max change as edited for the Enter and focus-loss handlers.
if ((_old).equals(_new) == false) { 
_gmax_change_changed = __c.True;};
return "";
}
public static String _text_max_credit_action() throws Exception{
TextInputControlWrapper.TextFieldWrapper _tf = null;
String _a = "";
if (_gmax_credit_changed==__c.False) { 
if (true) return "";};
_tf = new TextInputControlWrapper.TextFieldWrapper();
_tf = (TextInputControlWrapper.TextFieldWrapper) AbsObjectWrapper.ConvertToWrapper(new TextInputControlWrapper.TextFieldWrapper(),(TextField)(__c.Sender(ba)));
// An empty field is set to "10.00", saved as '1000'.
if (_tf.getText().length()==0) { 
_tf.setText("10.00");};
_llog._write("- save max credit");
// Stored in cents, the unit that the credit checks in this class compare against after multiplying
// the field by 100.
_a = "update vend_settings set vend_value='"+__c.NumberFormat2(Double.parseDouble(_text_max_credit.getText())*100,1,0,0,__c.False)+"' where vend_name='max_credit';";
_db.ExecNonQuery(_a);
_gmax_credit_changed = __c.False;
return "";
}
public static String _text_max_credit_focuschanged(boolean _hasfocus) throws Exception{
String _a = "";
if (_gmax_credit_changed==__c.False) { 
if (true) return "";};
// Losing focus saves max credit the same way as pressing Enter.
if (_hasfocus==__c.False) { 
if (_text_max_credit.getText().length()==0) { 
_text_max_credit.setText("10.00");};
_llog._write("- save max credit");
_a = "update vend_settings set vend_value='"+__c.NumberFormat2(Double.parseDouble(_text_max_credit.getText())*100,1,0,0,__c.False)+"' where vend_name='max_credit';";
_db.ExecNonQuery(_a);
_gmax_credit_changed = __c.False;
 };
return "";
}
public static String _text_max_credit_textchanged(String _old,String _new) throws Exception{
if (_init_stage==__c.True) { 
if (true) return "";};
// Marks max credit as edited for the Enter and focus-loss handlers.
if ((_old).equals(_new) == false) { 
_gmax_credit_changed = __c.True;};
return "";
}
public static String _text_product_name_textchanged(String _old,String _new) throws Exception{
// Names are capped at 20 characters: an edit that would make 21 puts the previous text back.
if (_new.length()>20) { 
_text_product_name.setText(_old);
 };
return "";
}
}
