package com.sytetec.vmcsimv1;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.SQL;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the real program through JavaFX's launcher in a fresh folder holding a
 * database made from vmcsim.sql, and drives it on the JavaFX thread as a user would.
 */
final class Program {
    static Path dir;

    interface FxAction {
        void run() throws Exception;
    }

    /** Makes vmcsim.db from vmcsim.sql plus the extra statements, then starts the program on it. */
    static void start(String... extraSql) throws Exception {
        dir = Files.createTempDirectory("vmcsim");
        makeDatabase(dir, extraSql);
        System.setProperty("user.dir", dir.toString());
        Platform.setImplicitExit(false);
        Thread launcher = new Thread(() -> Application.launch(main.class));
        launcher.setDaemon(true);
        launcher.start();
        long end = System.currentTimeMillis() + 20000;
        while (FxBA.application == null || !fx(() -> main._init_stage == false)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the program did not start");
            }
            Thread.sleep(50);
        }
    }

    static void makeDatabase(Path folder, String... extraSql) throws Exception {
        String script = new String(Program.class.getResourceAsStream("/vmcsim.sql").readAllBytes(), StandardCharsets.UTF_8);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("vmcsim.db"));
                Statement s = c.createStatement()) {
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!sql.isBlank()) {
                    s.executeUpdate(sql);
                }
            }
            for (String sql : extraSql) {
                s.executeUpdate(sql);
            }
        }
    }

    /**
     * Closes every window and starts the program again in the same folder. As at the end of a
     * process, the old run's timers stop and its database connection closes (its unclosed result
     * sets would keep a read lock that makes the new run's writes fail with SQLITE_BUSY).
     */
    static void restart() throws Exception {
        fx(() -> {
            for (Window w : new ArrayList<>(Window.getWindows())) {
                w.hide();
            }
            for (Timer t : new Timer[] {main._aser_timer, main._mdb_timer, main._sale_timer, main._lcd_clear_timer}) {
                t.setEnabled(false);
            }
            Field connection = SQL.class.getDeclaredField("connection");
            connection.setAccessible(true);
            ((Connection) connection.get(main._db)).close();
        });
        Field run = main.class.getDeclaredField("processGlobalsRun");
        run.setAccessible(true);
        run.set(null, false);
        fx(() -> ((main) FxBA.application).start(new Stage()));
    }

    /** One value from the program's database. */
    static String query(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("vmcsim.db"));
                Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    static void fx(FxAction a) throws Exception {
        fx(() -> {
            a.run();
            return null;
        });
    }

    static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static String log() throws Exception {
        return fx(() -> main._text_log.getText());
    }

    static void click(ButtonWrapper b) throws Exception {
        fx(() -> b.getObject().fire());
    }

    /** A mouse click with the given button, as the node receives it. */
    static void mouseClick(Node n, MouseButton button) throws Exception {
        fx(() -> n.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, button, 1, false, false, false,
                false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, true, false, true, null)));
    }

    /** The product button with the given id (1, 2, ...) on the main panel. */
    static Node product(int id) throws Exception {
        return fx(() -> main._panel_main.getObject().getChildren().stream()
                .filter(n -> n instanceof javafx.scene.control.Button && String.valueOf(id).equals(n.getId()))
                .findFirst().get());
    }

    /** The board stand-in (stubs/board.sh) on the given port: lines typed in, lines the program sent. */
    static final class Board implements AutoCloseable {
        final String port;
        private final Process process;
        private final StringBuffer received = new StringBuffer();

        Board(String port) throws Exception {
            this.port = port;
            process = new ProcessBuilder("stubs/board.sh", port)
                    .directory(Path.of(System.getProperty("basedir", ".")).toAbsolutePath().toFile())
                    .redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        received.append(line).append('\n');
                    }
                } catch (Exception e) {
                    // the board stopped
                }
            });
            reader.setDaemon(true);
            reader.start();
            long end = System.currentTimeMillis() + 10000;
            while (!Files.exists(Path.of(port)) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }

        /** Sends a line to the program, as the board would. */
        void send(String line) throws Exception {
            write(line + "\n");
        }

        /** Sends the text as it is, without a line end. */
        void write(String text) throws Exception {
            OutputStream out = process.getOutputStream();
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        String received() {
            return received.toString();
        }

        /** Waits until the program has sent the line, then forgets what came before it. */
        void expect(String line) throws Exception {
            long end = System.currentTimeMillis() + 15000;
            while (true) {
                int i = received.indexOf(line + "\n");
                if (i >= 0) {
                    received.delete(0, i + line.length() + 1);
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the board did not get " + line + "; it got: " + received);
                }
                Thread.sleep(20);
            }
        }

        /** Connects the program to this board through the main window and the serial dialog. */
        void connect() throws Exception {
            click(main._button_connect);
            click(main._button_search);
            fx(() -> main._combo_serial_ports.getObject().getSelectionModel().select(port));
            click(main._button_connect_settings);
            expect("SYSRESET");
        }

        @Override
        public void close() {
            process.destroy();
        }
    }
}
