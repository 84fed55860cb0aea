/*
 * Checks what a start shows from the stored products and settings. The first test starts the
 * program in this JVM with changed settings and compares the windows with the database, then
 * restarts it with the log hidden. The second test builds a database with no products and runs the
 * program's own main in a child JVM. That child must end with status 100 and an error message.
 */
package com.sytetec.vmcsimv1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.Test;

class StartTest {
    /** Cash price, cashless price and delivery time fields of each row, in the order they are added. */
    private static List<String> fields() throws Exception {
        // Rows are added in product order, three fields each: cash, cashless, time.
        return Program.fx(() -> main._panel_main.getObject().getChildren().stream()
                .filter(n -> n instanceof TextField).map(n -> ((TextField) n).getText()).collect(Collectors.toList()));
    }

    @Test
    void startShowsProductsSettingsAndLimitsAsStored() throws Exception {
        // Only multivend, csls2_show_credit and max_credit change; the other values are as
        // vmcsim.sql has them.
        Program.start("update vend_settings set vend_value='1' where vend_name in ('multivend','csls2_show_credit')",
                "update vend_settings set vend_value='1250' where vend_name='max_credit'");
        assertEquals("Cappuccino", ((Button) Program.product(2)).getText());
        assertEquals("Mineral water", ((Button) Program.product(5)).getText());
        // Prices are shown from cents with two decimals; times are shown as whole seconds.
        assertEquals(List.of("1.20", "1.30", "5", "2.50", "2.60", "8", "2.00", "2.10", "6", "1.00", "1.10", "4",
                "0.80", "0.90", "2"), fields());
        assertTrue(Program.fx(() -> main._checkbox_multivend.getChecked()));
        assertTrue(Program.fx(() -> main._checkbox_csls2_show_credit.getChecked()));
        assertFalse(Program.fx(() -> main._checkbox_forcevend.getChecked() || main._checkbox_csls1_show_credit.getChecked()));
        // 1250 cents is shown as 12.50; max change keeps its stored value and shows 5.00.
        assertEquals("12.50", Program.fx(() -> main._text_max_credit.getText()));
        assertEquals("5.00", Program.fx(() -> main._text_max_change.getText()));
        assertTrue(Program.fx(() -> main._mainform.stage.isShowing() && main._glog.stage.isShowing()));
        assertEquals("Hide log", Program.fx(() -> main._button_show_log.getText()));
        // the log window opens at the main window's right edge
        assertEquals(Program.fx(() -> main._mainform.getWindowLeft() + main._mainform.getWindowWidth()),
                Program.fx(() -> main._glog.getWindowLeft()));
        // a start does not save the texts it sets
        assertEquals("120", Program.query("select product_price_cash from products where product_id=1"));

        // Written through the program's own connection, which the restart then closes.
        Program.fx(() -> main._db.ExecNonQuery("update vend_settings set vend_value='0' where vend_name='log_visible'"));
        Program.restart();
        assertFalse(Program.fx(() -> main._glog.stage.isShowing()));
        assertEquals("Show log", Program.fx(() -> main._button_show_log.getText()));
    }

    @Test
    void emptyProductsTableEndsTheProgramWithStatus100() throws Exception {
        Path folder = Files.createTempDirectory("vmcsim");
        Program.makeDatabase(folder, "delete from products");
        // Same Java and class path, with the working directory set to the folder, so the child
        // opens that folder's vmcsim.db.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), Launch.class.getName())
                .directory(folder.toFile()).redirectErrorStream(true).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes());
        // The child's output is the failure message, so a wrong status shows what it printed.
        assertEquals(100, p.exitValue(), out);
        assertTrue(out.contains("No defined products in DB"), out);
    }

    /** Starts the program as its own main method does, in a process of its own. */
    static final class Launch {
        /**
         * Calls the program's own entry point, so the exit status is the one the program sets.
         */
        public static void main(String[] args) {
            main.main(args);
        }
    }
}
