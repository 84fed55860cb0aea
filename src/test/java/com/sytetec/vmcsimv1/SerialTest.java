/*
 * Runs the program once and drives it against one board process on /dev/ttyUSB90, checking what
 * each side sends and logs. The tests run in the declared order and build on one another. The
 * first leaves the program connected. The second confirms the simulator with VMCSIMSTART, which
 * the MDB tests rely on. The last disables the panel. Board.expect drops everything received up to
 * the awaited line, so a later check of received() sees only what the program sent after that
 * line.
 */
package com.sytetec.vmcsimv1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.MethodOrderer;

/**
 * Without this ordering the shared connection and confirmation would be missing in the later
 * tests.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SerialTest {
    /**
     * Shared by all tests; it is closed only after the last one.
     */
    static Program.Board board;

    @BeforeAll
    static void start() throws Exception {
        Program.start();
        // The constructor waits up to 10 s for the port path to appear, so the Search in the first
        // test can list it.
        board = new Program.Board("/dev/ttyUSB90");
    }

    @AfterAll
    static void stop() {
        // Only the board process is destroyed; the program's windows stay open.
        board.close();
    }

    @Test
    @Order(1)
    void connectThroughTheDialogSendsSysresetAndDisconnectCloses() throws Exception {
        // a port that can't be opened: the error goes to the log, the program stays disconnected
        Program.click(main._button_connect);
        // The list is replaced by one path that no board serves, so index 0 selects it and the
        // connect attempt must fail.
        Program.fx(() -> main._combo_serial_ports.getObject().getItems().setAll("/dev/ttyUSB_missing"));
        Program.fx(() -> main._combo_serial_ports.setSelectedIndex(0));
        Program.click(main._button_connect_settings);
        // The log is passed as the failure message, so a failing run shows what was logged.
        assertTrue(Program.log().contains("/dev/ttyUSB_missing"), Program.log());
        assertTrue(Program.log().contains("Port not found"), Program.log());
        assertEquals("Connect", Program.fx(() -> main._button_connect.getText()));
        assertFalse(Program.fx(() -> main._serial_connected));

        Program.click(main._button_search);
        assertTrue(Program.fx(() -> main._combo_serial_ports.getObject().getItems().contains(board.port)));
        // After a search the last listed port is the selected one.
        assertEquals(Program.fx(() -> main._combo_serial_ports.getObject().getItems().size() - 1),
                Program.fx(() -> main._combo_serial_ports.getSelectedIndex()));
        // This clicks Connect, Search, picks the board's port and confirms in the dialog. It
        // returns only once SYSRESET has reached the board.
        board.connect();
        assertEquals("Disconnect", Program.fx(() -> main._button_connect.getText()));
        assertFalse(Program.fx(() -> main._gserial_settings.stage.isShowing()));
        assertTrue(Program.log().contains("-> SYSRESET sent"));

        // While connected, the same button disconnects.
        Program.click(main._button_connect);
        assertEquals("Connect", Program.fx(() -> main._button_connect.getText()));
        assertFalse(Program.fx(() -> main._serial_connected));
        // Reconnecting leaves the program connected for the tests that follow.
        board.connect();
    }

    @Test
    @Order(2)
    void boardLinesAreJoinedLoggedAndHandledOnlyOnceConfirmed() throws Exception {
        board.send("BILLREADY");
        Program.waitUntil("BILLREADY in the log", () -> main._text_log.getText().contains("<- BILLREADY"));
        // Stage 0 shows that BILLREADY was logged but not acted on.
        assertEquals(0, Program.fx(() -> (int) bill._bill_stage), "nothing is handled before VMCSIMSTART");

        // two chunks less than 50 ms apart reach the program as one message
        board.write("VMCSIM");
        // The 10 ms gap is below the 50 ms join window, so "VMCSIM" and "START" arrive as the
        // single message VMCSIMSTART.
        Thread.sleep(10);
        board.send("START");
        Program.waitUntil("confirmation", () -> main._sim_confirmed);
        // The pattern requires a date, a time with fractional seconds and the arrow before the
        // joined message.
        assertTrue(Program.log().matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+ <- VMCSIMSTART.*"), Program.log());
    }

    @Test
    @Order(3)
    void mdbMasterStartPollsEachDeviceUntilItsEnableIsConfirmed() throws Exception {
        // Each device is brought up in turn: READY, then the program's ENABLE, then ENABLEOK.
        board.send("MDBMASTERSTART");
        board.send("BILLREADY");
        board.expect("BILLENABLE");
        board.send("BILLENABLEOK");
        board.send("COINREADY");
        board.expect("COINENABLE");
        board.send("COINENABLEOK");
        board.send("CSLS1READY");
        board.expect("CSLS1ENABLE");
        // One line carries two replies. CSLS2ENABLE is sent only if the second reply is handled as
        // well.
        board.send("CSLS1ENABLEOK CSLS2READY");
        board.expect("CSLS2ENABLE");
        board.send("CSLS2ENABLEOK");
        Program.waitUntil("all enabled", () -> bill._bill_enabled && coin._coin_enabled && csls01._csls1_enabled && csls02._csls2_enabled);
        assertTrue(Program.log().contains("-> sending CSLS2ENABLE"));
        // After the last expect, received() holds only lines sent after CSLS2ENABLE. After 2.5 s
        // without a new ENABLE, no confirmed device is polled again.
        Thread.sleep(2500);
        assertFalse(board.received().contains("ENABLE"), board.received());
    }

    @Test
    @Order(4)
    void enableIsSentSixTimesThenResetAndDisableGivesUpWithoutReset() throws Exception {
        // With the MDB timer off, only the calls below run the bill activity, so the sends can be
        // counted exactly.
        Program.fx(() -> main._mdb_timer.setEnabled(false));
        Program.fx(() -> {
            // Stage 2 with retry 0 is a fresh enable round. Six calls give six BILLENABLE, after
            // which the stage falls back to 1.
            bill._bill_stage = 2;
            bill._bill_retry = 0;
            for (int i = 0; i < 6; i++) {
                bill._bill_activity();
            }
        });
        for (int i = 0; i < 6; i++) {
            board.expect("BILLENABLE");
        }
        assertEquals(1, Program.fx(() -> (int) bill._bill_stage));
        // One more call in stage 1 sends BILLRESET and returns to stage 0.
        Program.fx(() -> bill._bill_activity());
        board.expect("BILLRESET");
        assertEquals(0, Program.fx(() -> (int) bill._bill_stage));

        Program.fx(() -> {
            // Stage 3 is CSLS2's disable round. Seven calls give six CSLS2DISABLE, and the seventh
            // only ends the round at stage 0.
            csls02._csls2_stage = 3;
            csls02._csls2_retry = 0;
            for (int i = 0; i < 7; i++) {
                csls02._csls2_activity();
            }
        });
        for (int i = 0; i < 6; i++) {
            board.expect("CSLS2DISABLE");
        }
        assertEquals(0, Program.fx(() -> (int) csls02._csls2_stage));
        // Nothing with CSLS2 follows the sixth disable, so no reset was sent.
        assertFalse(board.received().contains("CSLS2"), board.received());
    }

    @Test
    @Order(5)
    void deniedDeviceDisablesThePanel() throws Exception {
        // Kept last because the disabled panel would block the other tests.
        board.send("VMCSIMDENIED");
        Program.waitUntil("panel disabled", () -> main._panel_main.getObject().isDisabled());
        assertTrue(Program.log().contains("** Unauthorized device **"));
    }
}
