/*
 * Covers product edits, limits, check boxes and the log window, all through the program's own
 * windows. The program is started once. Before each test it is restarted in the same folder, so
 * whatever an earlier test saved is still in the database. Values are read back through a separate
 * SQLite connection to the same vmcsim.db file. Text fields are edited in two ways: with Enter,
 * and by leaving the field for a button. Both ways must save. The log's Save button opens a native
 * dialog, which is answered with xdotool on the X display.
 */
package com.sytetec.vmcsimv1;

import static com.sytetec.vmcsimv1.Program.*;
import static javafx.scene.input.MouseButton.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import anywheresoftware.b4j.objects.CheckboxWrapper;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Product edits, limits, check boxes and the log window, driven through the windows; saved jobs are read back after a restart. */
class SettingsTest {
    /**
     * Joins the three columns with spaces, e.g. "110 120 1" for 1.10, 1.20 and 1 s.
     */
    private static final String PRICES = "product_price_cash||' '||product_price_cashless||' '||product_prepare_time";

    /**
     * Only this start builds a new database. The restarts before each test reuse it.
     */
    @BeforeAll
    static void launch() throws Exception {
        // a save of the shown "2" would change 2.4 s; the limits differ from the blank defaults
        start("update products set product_prepare_time=2.4 where product_id=5",
                "update vend_settings set vend_value='2000' where vend_name='max_credit'",
                "update vend_settings set vend_value='300' where vend_name='max_change'");
    }

    @BeforeEach
    void startAgain() throws Exception {
        // restart hides all windows, stops the old timers, closes the old connection and shows the
        // main window again from what is stored.
        restart();
        focus(main._mainform.stage);
    }

    /** No window manager focuses windows under Xvfb; a field gains or loses focus only in a focused window. */
    private static void focus(Stage s) throws Exception {
        // The wait is needed because leave() and the log selection test act only on a focused
        // window.
        fx(() -> s.requestFocus());
        waitUntil("the window focused", s::isFocused);
    }

    /** The cash price (0), cashless price (1) or delivery time (2) field of the product. */
    private static TextField field(int id, int column) throws Exception {
        // A row's text fields share the product id and are added in column order, so get(column)
        // picks cash, cashless or time.
        return fx(() -> main._panel_main.getObject().getChildren().stream()
                .filter(n -> n instanceof TextField && String.valueOf(id).equals(n.getId()))
                .map(n -> (TextField) n).collect(Collectors.toList()).get(column));
    }

    /** Types the text into the field and presses Enter. */
    private static void enter(TextField f, String text) throws Exception {
        fx(() -> {
            // Enter in a TextField fires an ActionEvent; the field keeps its focus.
            f.setText(text);
            f.fireEvent(new ActionEvent());
        });
    }

    /** Clicks into the field, types the text and moves on to a button. */
    private static void leave(TextField f, String text) throws Exception {
        // Focus must really be in the field first, or moving it away would not count as leaving.
        fx(() -> f.requestFocus());
        waitUntil("focus in the field", f::isFocused);
        fx(() -> {
            f.setText(text);
            // Moving focus to the Connect button makes the field lose focus, so the program's
            // on-leave handling runs instead of Enter's.
            main._button_connect.getObject().requestFocus();
        });
    }

    private static List<String> texts(TextField... fields) throws Exception {
        return fx(() -> Arrays.stream(fields).map(TextField::getText).collect(Collectors.toList()));
    }

    private static String prices(int id) throws Exception {
        // Returns the PRICES string of one product, or null if the row is missing.
        return query("select " + PRICES + " from products where product_id=" + id);
    }

    private static String setting(String name) throws Exception {
        // Returns the stored text of one vend setting.
        return query("select vend_value from vend_settings where vend_name='" + name + "'");
    }

    /** The window manager's close button. */
    private static void closeButton(Stage s) throws Exception {
        // Firing a close request, instead of calling hide, runs the window's own close handling.
        fx(() -> s.fireEvent(new WindowEvent(s, WindowEvent.WINDOW_CLOSE_REQUEST)));
    }

    private static boolean showing(Stage s) throws Exception {
        return fx(() -> s.isShowing());
    }

    private static CheckBox box(String name) throws Exception {
        // Reads the static field _checkbox_<name> of main by reflection and unwraps the JavaFX
        // CheckBox.
        return ((CheckboxWrapper) main.class.getField("_checkbox_" + name).get(null)).getObject();
    }

    private static String buttonText(int id) throws Exception {
        Button b = (Button) product(id);
        return fx(() -> b.getText());
    }

    @Test
    void rightClickRenamesAProduct() throws Exception {
        // A secondary click on a product opens the name dialog with the current name.
        mouseClick(product(3), SECONDARY);
        assertTrue(showing(main._gproduct_name.stage));
        assertEquals("Hot chocolate", fx(() -> main._text_product_name.getText()));
        fx(() -> main._text_product_name.setText("Hot milk"));
        click(main._button_save_product_name);
        assertFalse(showing(main._gproduct_name.stage));
        assertEquals("Hot milk", buttonText(3));
        assertTrue(log().contains(" - save name product 3"), log());

        // After the restart, both the stored row and the rebuilt button must carry the new name.
        restart();
        assertEquals("Hot milk", query("select product_name from products where product_id=3"));
        assertEquals("Hot milk", buttonText(3));
    }

    @Test
    void priceAndTimeEditsAreSavedInCentsAndUsedByTheNextSale() throws Exception {
        // The cash price is saved by Enter, the cashless price by leaving, the time by Enter
        // again.
        enter(field(1, 0), "1.10");
        leave(field(1, 1), "1.20");
        enter(field(1, 2), "1");
        // The in-memory row keeps prices in cents ("1.10" becomes "110") and the time as typed.
        assertEquals(Arrays.asList("Espresso", "110", "120", null, null, null, "1"), fx(() -> main._products_list.Get(0)));
        // the sale takes exactly the new price and runs for the new time
        fx(() -> mdb01._cash_credit = 110);
        // The credit equals the new price, so the sale uses it all. The remaining time is 1000 for
        // the 1 s delivery time.
        mouseClick(product(1), PRIMARY);
        assertEquals(0, fx(() -> mdb01._cash_credit));
        assertEquals(1000, fx(() -> main._sale_time_remaining));
        // The sale must end before the restart.
        waitUntil("the sale to end", () -> !sale._sale_in_progress);

        restart();
        // Stored in cents and whole seconds, and shown again with two decimals.
        assertEquals("110 120 1", prices(1));
        assertEquals(List.of("1.10", "1.20", "1"), texts(field(1, 0), field(1, 1), field(1, 2)));
    }

    @Test
    void maxCreditAndMaxChangeAreSavedInCentsAndLimitCashAndChange() throws Exception {
        // 12.50 becomes 1250 cents and 1.10 becomes 110, as read back below.
        enter(main._text_max_credit.getObject(), "12.50");
        leave(main._text_max_change.getObject(), "1.10");
        restart();
        assertEquals("1250 110", setting("max_credit") + " " + setting("max_change"));
        assertEquals(List.of("12.50", "1.10"), texts(main._text_max_credit.getObject(), main._text_max_change.getObject()));
        // a note is taken only while the credit stays within max credit
        fx(() -> {
            // VMCSIMSTART confirms the simulator first, so the escrow messages are handled.
            mdb01._prel_messages("VMCSIMSTART");
            mdb01._cash_credit = 800;
            // 800 + 450 = 1250 equals max credit, so the note is taken (stage 4).
            mdb01._prel_messages("BILLESCROW(450)");
        });
        assertEquals(4, fx(() -> (int) bill._bill_stage));
        // 800 + 500 = 1300 is over 1250, so the bill goes to stage 5 instead.
        fx(() -> mdb01._prel_messages("BILLESCROW(500)"));
        assertEquals(5, fx(() -> (int) bill._bill_stage));
        // change is paid out only up to max change
        fx(() -> mdb01._cash_credit = 111);
        // 111 cents is over the 110 limit, so the message shows the limit and the coin stage stays
        // at 0.
        mouseClick(main._button_force_change.getObject(), PRIMARY);
        assertEquals("Change limit - 1.10", fx(() -> main._label_messages.getObject().getText()));
        assertEquals(0, fx(() -> (int) coin._coin_stage));
        fx(() -> mdb01._cash_credit = 110);
        // 110 equals the limit, so the payout starts (coin stage 4).
        mouseClick(main._button_force_change.getObject(), PRIMARY);
        assertEquals(4, fx(() -> (int) coin._coin_stage));
    }

    @Test
    void checkBoxesAreSavedAsOneOrZeroAndRestored() throws Exception {
        String[] names = {"multivend", "forcevend", "csls1_multivend", "csls2_multivend", "csls1_basket", "csls2_basket",
            "csls1_show_credit", "csls2_show_credit"};
        // The first pass ticks each box, which must start clear, and the second pass clears it.
        // Each pass is checked after a restart.
        for (boolean ticked : new boolean[] {true, false}) {
            for (String name : names) {
                // fire toggles the box, and the new value is already stored before any restart.
                fx(() -> box(name).fire());
                assertEquals(ticked ? "1" : "0", setting(name), name);
            }
            restart();
            for (String name : names) {
                assertEquals(ticked, fx(() -> box(name).isSelected()), name);
            }
        }
    }

    @Test
    void logWindowHidesShowsSavesClearsScrollsAndFollowsTheMainWindow() throws Exception {
        // The log window starts shown, so this first click hides it and stores "0".
        click(main._button_show_log);
        assertFalse(showing(main._glog.stage));
        assertEquals("0", setting("log_visible"));
        restart();
        assertFalse(showing(main._glog.stage));
        assertEquals("Show log", fx(() -> main._button_show_log.getText()));
        click(main._button_show_log);
        assertTrue(showing(main._glog.stage));
        assertEquals("Hide log", fx(() -> main._button_show_log.getText()));
        assertEquals("1", setting("log_visible"));
        // its own close button
        closeButton(main._glog.stage);
        assertFalse(showing(main._glog.stage));
        assertEquals("Show log", fx(() -> main._button_show_log.getText()));
        assertEquals("0", setting("log_visible"));
        click(main._button_show_log);

        // lines come one at a time; autoscroll keeps the newest in view
        for (int i = 0; i < 60; i++) {
            String line = "line " + i;
            // Each line is written in its own FX call, so the lines arrive one at a time.
            fx(() -> llog._write(line));
        }
        // The TextArea's inner ScrollPane carries the vertical scroll position.
        ScrollPane pane = fx(() -> (ScrollPane) main._text_log.getObject().lookup(".scroll-pane"));
        // Equality means the view is scrolled fully to the bottom.
        waitUntil("the last line in view", () -> pane.getVvalue() == pane.getVmax());
        Path file = Files.createTempDirectory("vmclog").resolve("whole.log");
        // With no selection, the saved file holds the whole log.
        saveLogAs(file);
        assertEquals(log(), Files.readString(file));
        click(main._button_clear_log);
        assertEquals("", log());

        // the log window stays at the main window's right edge
        fx(() -> {
            // The log window follows to x = 960, i.e. 60 plus the main window's width, at the same
            // y.
            main._mainform.stage.setX(60);
            main._mainform.stage.setY(40);
        });
        assertEquals(List.of(960.0, 40.0), fx(() -> List.of(main._glog.stage.getX(), main._glog.stage.getY())));
        // closing the main window closes the others
        click(main._button_connect);
        mouseClick(product(1), SECONDARY);
        assertEquals(4, fx(() -> Window.getWindows().size()));
        closeButton(main._mainform.stage);
        assertEquals(0, fx(() -> Window.getWindows().size()));
    }

    @Test
    void namesAreCappedAt20CharactersAsTyped() throws Exception {
        mouseClick(product(4), SECONDARY);
        TextField f = main._text_product_name.getObject();
        fx(() -> {
            // The text is exactly 20 characters, so the appended "s" is refused.
            f.setText("Earl Grey with lemon");
            f.end();
            f.replaceSelection("s");
        });
        assertEquals("Earl Grey with lemon", fx(() -> f.getText()));
        // Text set directly is also cut to its first 20 characters.
        fx(() -> f.setText("Earl Grey with lemon and milk"));
        assertEquals("Earl Grey with lemon", fx(() -> f.getText()));
    }

    @Test
    void blankFieldsTakeTheDefaultsTheCodeGives() throws Exception {
        TextField credit = main._text_max_credit.getObject();
        TextField change = main._text_max_change.getObject();
        // Blanks are entered both ways. The asserts give the defaults: 5.00 for prices and for
        // product 2's time, 10 for product 3's time, 10.00 for max credit and 5.00 for max change.
        leave(field(2, 0), "");
        enter(field(2, 1), "");
        enter(field(2, 2), "");
        leave(field(3, 2), "");
        enter(credit, "");
        leave(change, "");
        assertEquals(List.of("5.00", "5.00", "5.00", "10", "10.00", "5.00"),
                texts(field(2, 0), field(2, 1), field(2, 2), field(3, 2), credit, change));
        // Stored as 500 cents, 500 cents and 5 s.
        assertEquals("500 500 5", prices(2));
        assertEquals("10", query("select product_prepare_time from products where product_id=3"));
        assertEquals("1000 500", setting("max_credit") + " " + setting("max_change"));
    }

    @Test
    void textSetWhileStartingIsNotSaved() throws Exception {
        // Concatenates every price, time and setting into one string to compare before and after.
        String all = "select (select group_concat(" + PRICES + ") from products)||(select group_concat(vend_value) from vend_settings)";
        String before = query(all);
        List<Node> fields = fx(() -> List.copyOf(main._mainform.stage.getScene().getRoot().lookupAll(".text-field")));
        // Five products with three fields each, plus max credit and max change, make 17.
        assertEquals(17, fields.size());
        // into each price, time and limit field and out, and Enter, without typing
        for (Node n : fields) {
            TextField f = (TextField) n;
            // Each field is entered and left with its own text, then given Enter; nothing is
            // typed.
            leave(f, texts(f).get(0));
            fx(() -> f.fireEvent(new ActionEvent()));
        }
        // Product 5 stores 2.4 s but shows "2". An unchanged store proves that shown text is not
        // saved back.
        assertEquals("2", texts(field(5, 2)).get(0));
        assertEquals(before, query(all));
        // A save would log a line containing "save".
        assertFalse(log().contains("save"), log());
    }

    @Test
    void saveAppendsOnlyTheSelectedTextWhenThereIsOne() throws Exception {
        Path file = Files.createTempDirectory("vmclog").resolve("selection.log");
        // The file already exists, so saveLogAs must also answer the replace question. The
        // expected result shows that "first" is appended after "kept\n" with no line end.
        Files.writeString(file, "kept\n");
        fx(() -> llog._write("first"));
        fx(() -> llog._write("second"));
        int from = log().indexOf("first");
        // the user selects "first" in the log, then clicks Save
        focus(main._glog.stage);
        fx(() -> {
            main._text_log.getObject().requestFocus();
            // "first" is 5 characters long, so this selects exactly that word.
            main._text_log.getObject().selectRange(from, from + 5);
            // The selection stays while focus moves to the Save button.
            main._button_save_log.getObject().requestFocus();
        });
        saveLogAs(file);
        assertEquals("kept\nfirst", Files.readString(file));
    }

    /** Clicks Save in the log window and answers the system's (GTK) save dialog as a user: the path, then Return. */
    private static void saveLogAs(Path file) throws Exception {
        // Checked before the click, because the save is what would create the file.
        boolean exists = Files.exists(file);
        // fire does not return while the native dialog is open, so the click is queued without
        // waiting for it.
        Platform.runLater(() -> main._button_save_log.getObject().fire());
        // --sync waits until a visible window of class java is found; its id is used as the
        // dialog.
        String dialog = xdotool("search", "--sync", "--onlyvisible", "--class", "^java$").trim();
        // no window manager gives it the keyboard focus
        xdotool("windowfocus", "--sync", dialog);
        // Selects the proposed name, so the typed path replaces it.
        xdotool("key", "ctrl+a");
        xdotool("type", "--delay", "20", file.toString());
        xdotool("key", "Return");
        if (exists) {
            // GTK asks before replacing a file; Return takes its default button, Replace
            String question = "";
            for (long end = System.currentTimeMillis() + 10000; question.isEmpty() && System.currentTimeMillis() < end;) {
                Thread.sleep(100);
                // The first visible java window other than the save dialog is taken as the
                // question.
                question = xdotool("search", "--onlyvisible", "--class", "^java$").replace(dialog, "").trim();
            }
            xdotool("windowfocus", "--sync", question);
            xdotool("key", "Return");
        }
        // FX tasks run in order, so this returns only after the click handler, and with it the
        // write, has finished.
        fx(() -> null);
    }

    private static String xdotool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(args));
        command.add(0, "xdotool");
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Fails the test if xdotool runs longer than 20 s.
        assertTrue(p.waitFor(20, TimeUnit.SECONDS), command.toString());
        // Returns xdotool's output and errors, e.g. the ids of found windows.
        return new String(p.getInputStream().readAllBytes());
    }
}
