// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.objects;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

/** An SQLite database, through sqlite-jdbc. */
public class SQL {
    private Connection connection;

    /** Opens dir/file; with create False a missing file is an error, not a new database. */
    public void InitializeSQLite(String dir, String file, boolean create) throws SQLException {
        SQLiteConfig config = new SQLiteConfig();
        if (!create) {
            config.resetOpenMode(SQLiteOpenMode.CREATE);
        }
        connection = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, file).getPath(), config.toProperties());
    }

    public ResultSetWrapper ExecQuery(String query) throws SQLException {
        ResultSetWrapper rs = new ResultSetWrapper();
        rs.setObject(connection.createStatement().executeQuery(query));
        return rs;
    }

    public void ExecNonQuery(String statement) throws SQLException {
        try (Statement s = connection.createStatement()) {
            s.executeUpdate(statement);
        }
    }

    /** Runs the statement with the list's items as its ? parameters. */
    public void ExecNonQuery2(String statement, List args) throws SQLException {
        try (PreparedStatement s = connection.prepareStatement(statement)) {
            for (int i = 0; i < args.getSize(); i++) {
                s.setObject(i + 1, args.Get(i));
            }
            s.executeUpdate();
        }
    }

    public static class ResultSetWrapper extends AbsObjectWrapper<ResultSet> {
        public boolean NextRow() throws SQLException {
            return getObject().next();
        }

        public int getColumnCount() throws SQLException {
            return getObject().getMetaData().getColumnCount();
        }

        /** The value of the column at index (from 0) as a string. */
        public String GetString2(int index) throws SQLException {
            return getObject().getString(index + 1);
        }

        public String GetString(String column) throws SQLException {
            return getObject().getString(column);
        }
    }
}
