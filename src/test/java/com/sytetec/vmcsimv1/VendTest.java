/*
 * Plays the board's side of the MDB link against the running simulator and checks each vending job
 * and rule through the main window. Setup changes the prepare times, connects the board, starts
 * the simulator and MDB master, and walks each device through READY, ENABLE and ENABLEOK. In the
 * tests, send puts one line on the board and waits for the program's log to show it. sent waits
 * until the board has received a set of lines, in any order. drain runs before each test and
 * throws away leftovers, so a test sees only its own traffic.
 */
package com.sytetec.vmcsimv1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import anywheresoftware.b4j.objects.CheckboxWrapper;
import javafx.scene.input.MouseButton;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The vending jobs, played from the main window and the board's lines with the MDB polling
 * running. The tests run in order on one program; each leaves no cash credit and no open
 * session, but the cash-in test, which leaves max credit for the cash sale test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VendTest {
    /**
     * Bill, coin, reader 1 and reader 2. Setup and the out-of-order test loop over them in this
     * order to answer READY, ENABLE and DISABLE for each.
     */
    static final String[] DEVICES = {"BILL", "COIN", "CSLS1", "CSLS2"};
    /**
     * Shared by every test; opened in start and closed in stop.
     */
    static Program.Board board;

    @BeforeAll
    static void start() throws Exception {
        // every product is delivered in 1 s, the cappuccino (product 2) in 2 s
        Program.start("update products set product_prepare_time=1",
                "update products set product_prepare_time=2 where product_id=2");
        board = new Program.Board("/dev/ttyUSB91");
        board.connect();
        // send waits for each line to reach the log before the next one, so the program handles
        // these in this order.
        send("VMCSIMSTART");
        send("MDBMASTERSTART");
        for (String device : DEVICES) {
            send(device + "READY");
            // expect takes the program's ENABLE answer from what the board received, and only then
            // does the device confirm it.
            board.expect(device + "ENABLE");
            send(device + "ENABLEOK");
        }
        // Setup returns only once all four devices report enabled, so the first test starts with
        // bill and coin accepting cash.
        Program.waitUntil("all enabled", () -> bill._bill_enabled && coin._coin_enabled && csls01._csls1_enabled && csls02._csls2_enabled);
    }

    @BeforeEach
    void forgetEarlierLines() throws Exception {
        // sent finds a line by its text anywhere in what was received, so a leftover copy from an
        // earlier test would satisfy a later wait too early.
        drain();
    }

    @AfterAll
    static void stop() {
        board.close();
    }

    /** Sends the line as the board and waits until the program has handled it. */
    static void send(String line) throws Exception {
        // The same line can be sent more than once, as with COININ(250,1,0) in the first test, so
        // the wait compares occurrence counts instead of looking for the text.
        int before = count(Program.log(), line);
        board.send(line);
        Program.waitUntil(line, () -> count(main._text_log.getText(), line) > before);
    }

    /**
     * Counts the log lines of the form "<- line". The newline appended to the log lets the last
     * line match. The newline at the end of the token keeps a shorter line from matching a longer
     * one: "<- COINAP\n" is not found in "<- COINAPOK\n".
     */
    private static int count(String log, String line) {
        String text = log + "\n";
        String token = "<- " + line + "\n";
        int n = 0;
        for (int i = text.indexOf(token); i >= 0; i = text.indexOf(token, i + 1)) {
            n++;
        }
        return n;
    }

    /** Waits until the board got every line, in any order, and forgets what came up to them. */
    static void sent(String... lines) throws Exception {
        // Gives up after 15 s and reports everything received so far.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Re-read on each pass, since lines keep arriving while the program polls.
            String r = board.received();
            String last = null;
            boolean all = true;
            for (String l : lines) {
                // i is the first occurrence of the line; a missing line makes all false, and the
                // loop polls again.
                int i = r.indexOf(l + "\n");
                all &= i >= 0;
                // last ends as the listed line whose first occurrence comes furthest on. With
                // "COINENABLE\nBILLENABLE\n" and the lines BILLENABLE, COINENABLE, last is
                // BILLENABLE (index 11 against 0).
                if (last == null || i > r.indexOf(last + "\n")) {
                    last = l;
                }
            }
            if (all) {
                // Handing expect the furthest line takes every listed line off, whatever order
                // they came in.
                board.expect(last);
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the board did not get " + Arrays.toString(lines) + "; it got: " + r);
            }
            Thread.sleep(20);
        }
    }

    /** Forgets every line the board got so far. */
    static void drain() throws Exception {
        String r;
        while (!(r = board.received()).isEmpty()) {
            // Removes one line at a time, the first line of what was received, until nothing is
            // left.
            board.expect(r.substring(0, r.indexOf('\n')));
        }
    }

    static void click(int product) throws Exception {
        Program.mouseClick(Program.product(product), MouseButton.PRIMARY);
    }

    /**
     * In these tests the left button pays out the cash credit and the right button pays out the
     * readers' credit.
     */
    static void forceChange(MouseButton button) throws Exception {
        Program.mouseClick(main._button_force_change.getObject(), button);
    }

    static void tick(CheckboxWrapper box) throws Exception {
        // fire toggles the box on the JavaFX thread, so each test ticks a box a second time to put
        // it back.
        Program.fx(() -> box.getObject().fire());
    }

    static String message() throws Exception {
        return Program.fx(() -> main._label_messages.getObject().getText());
    }

    static void waitMessage(String text) throws Exception {
        Program.waitUntil("message " + text, () -> text.equals(main._label_messages.getObject().getText()));
    }

    /** Waits for the end of the running sale, which shows the outcome. */
    static void vended(String outcome) throws Exception {
        // The message is read only after the sale flag drops, once it holds the outcome.
        Program.waitUntil("end of the sale", () -> !sale._sale_in_progress);
        assertEquals(outcome, message());
    }

    static String cash() throws Exception {
        return Program.fx(() -> main._label_cash_value.getObject().getText());
    }

    static String cashless() throws Exception {
        return Program.fx(() -> main._label_cashless_value.getObject().getText());
    }

    /** Waits for COINAP(credit) and answers it as the coin device does. */
    static void payOut(String credit) throws Exception {
        // The credit is in cents, as the board sees it: 7.50 shown is COINAP(750). After COINAPOK
        // the cash credit must read 0.00.
        sent("COINAP(" + credit + ")");
        send("COINAPOK");
        assertEquals("0.00", cash());
    }

    /** Bill and coin announce themselves again and are enabled; the board forgets what it got. */
    static void enableCash() throws Exception {
        // Used after tests that leave bill and coin disabled, such as the one that reaches max
        // credit.
        send("BILLREADY");
        send("COINREADY");
        sent("BILLENABLE", "COINENABLE");
        send("BILLENABLEOK");
        send("COINENABLEOK");
        drain();
    }

    // ---- the jobs ----

    @Test
    @Order(1)
    void cashInIsCreditedAndMaxCreditDisablesBillAndCoin() throws Exception {
        // An escrowed bill is accepted and counted only once BILLSTACKED arrives: 5.00, then 7.50
        // with a 2.50 coin.
        send("BILLESCROW(500)");
        sent("BILLACCEPT");
        send("BILLACCEPTOK");
        send("BILLSTACKED(500,1)");
        assertEquals("5.00", cash());
        send("COININ(250,1,0)");
        assertEquals("7.50", cash());
        // the coin that reaches max credit (10.00) disables bill and coin
        send("COININ(250,1,0)");
        assertEquals("10.00", cash());
        sent("BILLDISABLE", "COINDISABLE");
        send("BILLDISABLEOK");
        send("COINDISABLEOK");
        // Checks the program's own flags, not just the lines it sent.
        assertFalse(Program.fx(() -> bill._bill_enabled || coin._coin_enabled));
    }

    @Test
    @Order(2)
    void cashSaleCountsDownPaysTheChangeAndTellsTheReaders() throws Exception {
        // from the 10.00 left by the cash-in test, with bill and coin disabled
        click(2);
        // Product 2 costs 2.50 in cash: 10.00 - 2.50 = 7.50, taken when selected.
        assertEquals("7.50", cash());
        click(1);
        // A second selection during the sale is refused and only logged.
        assertTrue(Program.log().contains(" - cannot select a product now - sale in progress"));
        // Product 2 prepares in 2 s, so the countdown reaches 1 sec.
        waitMessage("Preparing... 1 sec.");
        vended("Vend success");
        payOut("750");
        assertEquals("Pick your change", message());
        long shown = System.currentTimeMillis();
        // Each reader is told the cash sale as price in cents and product. Bill and coin come back
        // now that the credit is below max.
        sent("CSLS1CASHSALE(250,2)", "CSLS2CASHSALE(250,2)", "BILLENABLE", "COINENABLE");
        send("BILLENABLEOK");
        send("COINENABLEOK");
        Program.waitUntil("message cleared", () -> main._label_messages.getObject().getText().isEmpty());
        // The change message stays on screen for more than 3.5 s before it clears.
        assertTrue(System.currentTimeMillis() - shown > 3500);

        click(3);
        // With no cash credit and no reader session there is nothing to pay with.
        assertEquals("No payment solution", message());
    }

    @Test
    @Order(3)
    void cashlessSaleOnReader1AndOnReader2() throws Exception {
        tick(main._checkbox_csls1_show_credit);
        send("CSLS1BEGIN(500,1)");
        assertEquals("Select your product", message());
        // Reader 1's box is ticked, so its 500 cents show as 5.00.
        assertEquals("5.00", cashless());
        click(1);
        sent("CSLS1VNDREQ(130,1)");
        send("CSLS1VNDAPP(130)");
        vended("Vend success");
        // The reader asked 130 cents for product 1: 5.00 - 1.30 = 3.70.
        assertEquals("3.70", cashless());
        sent("CSLS1VNDSUCC(1)");
        send("CSLS1VNDSUCCOK");
        sent("CSLS1SESSCOMPLETE");
        send("CSLS1SESSCOMPLETEOK");
        send("CSLS1ENDSESSION");
        assertEquals("0.00", cashless());
        assertFalse(Program.fx(() -> csls01._csls1_in_session));
        tick(main._checkbox_csls1_show_credit);

        // reader 2, whose show credit box is not ticked: denied once, then sold
        send("CSLS2BEGIN(300,1)");
        assertEquals("Select your product", message());
        // Reader 2's box is not ticked, so its credit is kept but not shown.
        assertEquals("0.00", cashless());
        click(5);
        sent("CSLS2VNDREQ(90,5)");
        send("CSLS2VNDDEN");
        assertEquals("Card payment denied", message());
        click(5);
        sent("CSLS2VNDREQ(90,5)");
        send("CSLS2VNDAPP(90)");
        vended("Vend success");
        sent("CSLS2VNDSUCC(5)");
        // 300 - 90 = 210 cents remain on reader 2 until the session ends.
        assertEquals(210, Program.fx(() -> csls02._csls2_available_credit));
        send("CSLS2VNDSUCCOK");
        sent("CSLS2SESSCOMPLETE");
        send("CSLS2SESSCOMPLETEOK");
        send("CSLS2ENDSESSION");
        assertEquals("0.00", cashless());
        assertEquals(0, Program.fx(() -> csls02._csls2_available_credit));
    }

    @Test
    @Order(4)
    void forceChangePaysOutCashOnLeftClickAndReaderCreditOnRightClick() throws Exception {
        send("COININ(200,1,0)");
        forceChange(MouseButton.PRIMARY);
        assertEquals("Wait for change", message());
        payOut("200");
        assertEquals("Pick your change", message());

        // the right button pays out the readers' credit
        send("CSLS1BEGIN(300,1)");
        forceChange(MouseButton.SECONDARY);
        payOut("300");
        send("CSLS1ENDSESSION");
        // and holds it to max change, whatever the cash credit
        send("CSLS1BEGIN(600,1)");
        forceChange(MouseButton.SECONDARY);
        // 6.00 is above the max change of 5.00, so nothing is paid out.
        assertEquals("Change limit - 5.00", message());
        send("CSLS1ENDSESSION");
    }

    @Test
    @Order(5)
    void outOfOrderDisablesEnabledDevicesAndEnablesThemAgain() throws Exception {
        enableCash();
        tick(main._checkbox_out_of_order);
        sent("BILLDISABLE", "COINDISABLE", "CSLS1DISABLE", "CSLS2DISABLE");
        for (String device : DEVICES) {
            send(device + "DISABLEOK");
        }
        send("BILLREADY");
        send("CSLS2READY");
        // While out of order, READY from a disabled device leaves its stage at 0.
        assertEquals(0, Program.fx(() -> bill._bill_stage + csls02._csls2_stage), "READY ignored");
        tick(main._checkbox_out_of_order);
        sent("BILLENABLE", "COINENABLE", "CSLS1ENABLE", "CSLS2ENABLE");
        for (String device : DEVICES) {
            send(device + "ENABLEOK");
        }
    }

    @Test
    @Order(6)
    void mdbPauseStopsAndResumesThePolling() throws Exception {
        // The same button toggles between pause and resume, as its text shows.
        Program.click(main._button_mdb_pause);
        assertEquals("MDB resume", Program.fx(() -> main._button_mdb_pause.getText()));
        // an escrow puts the bill first in the polling
        send("BILLESCROW(2000)");
        // A second with polling paused must produce no BILLREJECT.
        Thread.sleep(1000);
        assertFalse(board.received().contains("BILLREJECT"), board.received());
        Program.click(main._button_mdb_pause);
        assertEquals("MDB pause", Program.fx(() -> main._button_mdb_pause.getText()));
        sent("BILLREJECT");
        send("BILLREJECTOK");
    }

    // ---- the rules ----

    @Test
    @Order(7)
    void maxCreditTakesABillUpToItAndTubeStatus2AddsNothing() throws Exception {
        enableCash();
        // Tube status 2 adds nothing, so credit stays 0.00.
        send("COININ(100,2,0)");
        assertEquals("0.00", cash(), "a coin with tube status 2 adds nothing");
        Program.fx(() -> main._text_max_credit.getObject().setText("3.00"));
        send("COININ(100,1,0)");
        // 1.00 + 2.01 = 3.01 exceeds the 3.00 max credit and is rejected; 1.00 + 2.00 = 3.00 is
        // accepted.
        send("BILLESCROW(201)");
        sent("BILLREJECT");
        send("BILLREJECTOK");
        send("BILLESCROW(200)");
        sent("BILLACCEPT");
        send("BILLACCEPTOK");
        // a stacked bill that reaches max credit disables bill and coin
        send("BILLSTACKED(200,1)");
        assertEquals("3.00", cash());
        sent("BILLDISABLE", "COINDISABLE");
        send("BILLDISABLEOK");
        send("COINDISABLEOK");
        // Restores the 10.00 max credit that the later tests expect before paying out the 3.00.
        Program.fx(() -> main._text_max_credit.getObject().setText("10.00"));
        forceChange(MouseButton.PRIMARY);
        payOut("300");
    }

    @Test
    @Order(8)
    void multivendKeepsTheCashCreditAndTheReaderSession() throws Exception {
        // cash: the credit left stays for the next sale, no change is paid out
        tick(main._checkbox_multivend);
        send("COININ(100,1,0)");
        click(5);
        vended("Vend success");
        // Product 5 costs 0.80 in cash: 1.00 - 0.80 = 0.20 stays as credit. Readers are asked 90
        // cents for it.
        assertEquals("0.20", cash());
        assertFalse(Program.fx(() -> coin._coin_stage == 4), "no COINAP");
        tick(main._checkbox_multivend);

        // reader 2: the session stays open after a vend
        tick(main._checkbox_csls2_multivend);
        tick(main._checkbox_csls2_show_credit);
        send("CSLS2BEGIN(500,1)");
        assertEquals("5.00", cashless());
        click(5);
        sent("CSLS2VNDREQ(90,5)");
        send("CSLS2VNDAPP(90)");
        vended("Vend success");
        sent("CSLS2VNDSUCC(5)");
        send("CSLS2VNDSUCCOK");
        // With reader multivend the session stays open after the vend, and no SESSCOMPLETE is
        // sent.
        assertEquals(0, Program.fx(() -> (int) csls02._csls2_stage), "no SESSCOMPLETE");
        assertTrue(Program.fx(() -> csls02._csls2_in_session));
        send("CSLS2ENDSESSION");
        tick(main._checkbox_csls2_multivend);
        tick(main._checkbox_csls2_show_credit);
        forceChange(MouseButton.PRIMARY);
        // Pays out the 0.20 left by the cash multivend.
        payOut("20");
    }

    @Test
    @Order(9)
    void failVendChargesNeitherCashNorReader() throws Exception {
        tick(main._checkbox_fail_vend);
        send("COININ(150,1,0)");
        click(4);
        vended("Vend failure");
        // Product 4 costs 1.00 in cash, but a failed vend keeps the whole 1.50.
        assertEquals("1.50", cash());
        assertFalse(Program.fx(() -> coin._coin_stage == 4), "no COINAP");

        // 1.50 is below the hot chocolate's 2.00: reader 1 pays, and is not charged
        tick(main._checkbox_csls1_show_credit);
        send("CSLS1BEGIN(500,1)");
        click(3);
        sent("CSLS1VNDREQ(210,3)");
        send("CSLS1VNDAPP(210)");
        vended("Vend failure");
        sent("CSLS1VNDFAIL");
        // The failed vend leaves reader 1's 5.00 untouched.
        assertEquals("5.00", cashless());
        send("CSLS1VNDFAILOK");
        sent("CSLS1SESSCOMPLETE");
        send("CSLS1SESSCOMPLETEOK");
        send("CSLS1ENDSESSION");
        tick(main._checkbox_csls1_show_credit);
        tick(main._checkbox_fail_vend);
        forceChange(MouseButton.PRIMARY);
        payOut("150");
    }

    @Test
    @Order(10)
    void changeStaysWithinMaxChangeAndNeedsASaleWithForcevend() throws Exception {
        send("COININ(500,1,0)");
        send("COININ(25,1,0)");
        forceChange(MouseButton.PRIMARY);
        // 5.00 + 0.25 = 5.25 exceeds the max change of 5.00.
        assertEquals("Change limit - 5.00", message());
        Program.fx(() -> main._text_max_change.getObject().setText("5.25"));

        // up to max change now, but forcevend wants a sale first
        tick(main._checkbox_forcevend);
        // Multivend keeps the credit after the sale, so change is paid only by the force-change
        // button.
        tick(main._checkbox_multivend);
        for (MouseButton button : new MouseButton[] {MouseButton.PRIMARY, MouseButton.SECONDARY}) {
            forceChange(button);
            assertEquals("Cannot change without sale", message());
        }
        click(5);
        vended("Vend success");
        forceChange(MouseButton.PRIMARY);
        // 5.25 - 0.80 for product 5 = 4.45, paid as COINAP(445).
        payOut("445");
        tick(main._checkbox_forcevend);
        tick(main._checkbox_multivend);
        Program.fx(() -> main._text_max_change.getObject().setText("5.00"));
    }

    @Test
    @Order(11)
    void saleIsPaidByCashThenReader1ThenReader2ThenAlwaysIdleReaders() throws Exception {
        send("CSLS1BEGIN(500,1)");
        send("CSLS2BEGIN(500,1)");
        // multivend: no change to pay out after the cash sale
        tick(main._checkbox_multivend);
        send("COININ(100,1,0)");
        click(4);
        vended("Vend success");
        tick(main._checkbox_multivend);
        // Cash pays first: 1.00 covers product 4, and both readers keep their 500.
        assertEquals("0.00", cash());
        assertEquals("500 500", Program.fx(() -> csls01._csls1_available_credit + " " + csls02._csls2_available_credit));
        click(4);
        sent("CSLS1VNDREQ(110,4)");
        send("CSLS1VNDDEN");
        assertEquals("Card payment denied", message());
        send("CSLS1ENDSESSION");
        // With reader 1's session ended, reader 2 is asked next.
        click(4);
        sent("CSLS2VNDREQ(110,4)");
        send("CSLS2VNDDEN");
        send("CSLS2ENDSESSION");

        // always-idle readers, reader 1 first, take a vend request without a session
        send("CSLS2ALWAYSIDLE");
        // Only reader 2 is always idle here, so it is asked without a session. Once reader 1 is
        // idle too, reader 1 goes first.
        click(4);
        sent("CSLS2VNDREQ(110,4)");
        send("CSLS2VNDDEN");
        send("CSLS1ALWAYSIDLE");
        click(4);
        sent("CSLS1VNDREQ(110,4)");
        send("CSLS1VNDAPP(110)");
        vended("Vend success");
        sent("CSLS1VNDSUCC(4)");
        send("CSLS1VNDSUCCOK");
        // Without a session the vend ends with no SESSCOMPLETE, leaving the stage at 0.
        assertEquals(0, Program.fx(() -> (int) csls01._csls1_stage), "no SESSCOMPLETE without a session");
    }
}
