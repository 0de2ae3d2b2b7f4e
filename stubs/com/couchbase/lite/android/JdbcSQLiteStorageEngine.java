/*
 * Part of this project's replacement for the Android edition's AndroidContext: the
 * SQLiteStorageEngine that runs Couchbase Lite's SQLite store on sqlite-jdbc (org.xerial), so the
 * app runs on the JVM (Robolectric) on Arm and x86. It mirrors the Android SQLiteDatabase
 * behaviour Couchbase relies on: WAL, nested transactions owned by one thread, reads from other
 * threads on separate connections, insert returning -1 when nothing was inserted, and the JSON,
 * JSON_ASCII, JSON_RAW and REVID collations on every connection.
 */
package com.couchbase.lite.android;

import com.couchbase.lite.internal.database.ContentValues;
import com.couchbase.lite.storage.Cursor;
import com.couchbase.lite.storage.SQLException;
import com.couchbase.lite.storage.SQLiteStorageEngine;
import com.couchbase.lite.support.security.SymmetricKey;
import com.couchbase.lite.util.Log;

import org.sqlite.SQLiteConfig;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class JdbcSQLiteStorageEngine implements SQLiteStorageEngine {
    private static final String TAG = "JdbcSQLite";
    private static final int BUSY_TIMEOUT_MS = 10000;
    private static final int MAX_IDLE_READERS = 4;
    private static final String[] CONFLICT_CLAUSES =
            {"", " OR ROLLBACK", " OR ABORT", " OR FAIL", " OR IGNORE", " OR REPLACE"};

    /** Held by the thread that owns the connection: for one call, or from begin to end of a transaction. */
    private final ReentrantLock lock = new ReentrantLock();
    private final ConcurrentLinkedQueue<Connection> idleReaders = new ConcurrentLinkedQueue<>();
    private final BitSet markedSuccessful = new BitSet();
    private volatile Connection conn;
    private volatile String path;
    private volatile boolean wal;
    private int depth;
    private boolean failed;

    @Override
    public boolean open(String path, SymmetricKey encryptionKey) throws SQLException {
        if (encryptionKey != null) {
            throw new SQLException(SQLException.SQLITE_ENCRYPTION_NOTAVAILABLE,
                    "Encryption not available (sqlite-jdbc is built without SQLCipher)");
        }
        lock.lock();
        try {
            if (conn != null) {
                return true;
            }
            Connection c = connect(path);
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("PRAGMA journal_mode")) {
                wal = rs.next() && "wal".equalsIgnoreCase(rs.getString(1));
            } catch (java.sql.SQLException e) {
                closeQuietly(c);
                throw e;
            }
            this.path = path;
            this.conn = c;
            return true;
        } catch (java.sql.SQLException e) {
            throw wrap(e, "open " + path);
        } finally {
            lock.unlock();
        }
    }

    private static Connection connect(String path) throws java.sql.SQLException {
        SQLiteConfig config = new SQLiteConfig();
        config.setBusyTimeout(BUSY_TIMEOUT_MS);
        config.setJournalMode(SQLiteConfig.JournalMode.WAL);
        config.setSynchronous(SQLiteConfig.SynchronousMode.NORMAL);
        Connection c = config.createConnection("jdbc:sqlite:" + path);
        try {
            CouchCollations.register(c);
        } catch (java.sql.SQLException | RuntimeException e) {
            c.close();
            throw e;
        }
        return c;
    }

    @Override
    public boolean isOpen() {
        return conn != null;
    }

    @Override
    public void close() {
        lock.lock();
        int abandonedLevels = depth; // > 0 only if this thread closes inside its own transaction
        try {
            depth = 0;
            Connection c = conn;
            conn = null;
            if (c != null) {
                if (abandonedLevels > 0) {
                    rollbackQuietly(c);
                }
                closeQuietly(c);
            }
            for (Connection r; (r = idleReaders.poll()) != null; ) {
                closeQuietly(r);
            }
        } finally {
            for (int i = 0; i <= abandonedLevels; i++) {
                lock.unlock(); // also release the holds taken by beginTransaction()
            }
        }
    }

    @Override
    public int getVersion() {
        Cursor cursor = rawQuery("PRAGMA user_version", null);
        try {
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void setVersion(int version) {
        execSQL("PRAGMA user_version = " + version);
    }

    // ---- transactions (Android semantics: nested levels; any level not marked successful rolls back all) ----

    @Override
    public void beginTransaction() {
        lock.lock();
        try {
            if (depth == 0) {
                // Android's SQLiteDatabase.beginTransaction() opens the outermost level with BEGIN
                // EXCLUSIVE. Here it is BEGIN IMMEDIATE, which also takes the write lock at once.
                // Outside WAL mode, IMMEDIATE still lets other connections read, which EXCLUSIVE
                // does not; in WAL mode SQLite treats the two the same.
                exec(connection(), "BEGIN IMMEDIATE");
                failed = false;
            }
            markedSuccessful.clear(depth);
            depth++;
        } catch (RuntimeException e) {
            lock.unlock();
            throw e;
        }
    }

    @Override
    public void setTransactionSuccessful() {
        checkInTransaction();
        // Android throws IllegalStateException when a level that is already marked successful is
        // marked again, or when a new level is begun on top of it. This engine checks neither: a
        // repeated call just sets the bit again, and beginTransaction() clears the bit for the new
        // level.
        markedSuccessful.set(depth - 1);
    }

    @Override
    public void endTransaction() {
        checkInTransaction();
        try {
            depth--;
            if (!markedSuccessful.get(depth)) {
                failed = true;
            }
            if (depth == 0) {
                Connection c = connection();
                if (failed) {
                    rollbackQuietly(c);
                } else {
                    try {
                        exec(c, "COMMIT");
                    } catch (SQLException e) {
                        rollbackQuietly(c);
                        throw e;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private void checkInTransaction() {
        if (!lock.isHeldByCurrentThread() || depth == 0) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
    }

    // ---- statements ----

    @Override
    public void execSQL(String sql) throws SQLException {
        lock.lock();
        try {
            exec(connection(), sql);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        if (bindArgs == null || bindArgs.length == 0) {
            execSQL(sql);
            return;
        }
        lock.lock();
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < bindArgs.length; i++) {
                bind(ps, i + 1, bindArgs[i]);
            }
            ps.execute();
        } catch (java.sql.SQLException e) {
            throw wrap(e, sql);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // Like Android's WAL connection pool: a thread that does not own the main connection
        // (another thread is in a transaction) reads the last committed state on its own connection.
        if (!lock.tryLock()) {
            if (wal && isSelect(sql)) {
                return queryOnReader(sql, selectionArgs);
            }
            lock.lock();
        }
        try {
            return query(connection(), sql, selectionArgs);
        } finally {
            lock.unlock();
        }
    }

    private Cursor queryOnReader(String sql, String[] args) {
        Connection reader = idleReaders.poll();
        try {
            if (reader == null) {
                String p = path;
                if (p == null || conn == null) {
                    throw new SQLException(SQLException.SQLITE_ERROR, "Database is not open");
                }
                reader = connect(p);
            }
            Cursor cursor = query(reader, sql, args);
            if (conn != null && idleReaders.size() < MAX_IDLE_READERS) {
                idleReaders.offer(reader);
                if (conn != null || !idleReaders.remove(reader)) {
                    reader = null; // pooled (or already closed by close())
                }
            }
            return cursor;
        } catch (java.sql.SQLException e) {
            throw wrap(e, sql);
        } finally {
            if (reader != null) {
                closeQuietly(reader);
            }
        }
    }

    private static Cursor query(Connection c, String sql, String[] args) {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    bind(ps, i + 1, args[i]);
                }
            }
            if (!ps.execute()) {
                return new RowCursor(Collections.<Object[]>emptyList());
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.getResultSet()) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[columns];
                    for (int i = 0; i < columns; i++) {
                        Object v = rs.getObject(i + 1);
                        row[i] = v instanceof Integer ? Long.valueOf((Integer) v) : v;
                    }
                    rows.add(row);
                }
            }
            return new RowCursor(rows);
        } catch (java.sql.SQLException e) {
            throw wrap(e, sql);
        }
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE);
        } catch (SQLException e) {
            Log.e(TAG, "Error inserting " + values + " into " + table, e);
            return -1;
        }
    }

    @Override
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException {
        return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE);
    }

    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        StringBuilder sql = new StringBuilder("INSERT").append(CONFLICT_CLAUSES[conflictAlgorithm])
                .append(" INTO ").append(table).append(" (");
        List<Object> args = new ArrayList<>();
        if (values == null || values.size() == 0) {
            sql.append(nullColumnHack).append(") VALUES (NULL)");
        } else {
            StringBuilder marks = new StringBuilder();
            for (Map.Entry<String, Object> e : values.valueSet()) {
                sql.append(args.isEmpty() ? "" : ",").append(e.getKey());
                marks.append(args.isEmpty() ? "?" : ",?");
                args.add(e.getValue());
            }
            sql.append(") VALUES (").append(marks).append(')');
        }
        lock.lock();
        try {
            Connection c = connection();
            if (executeUpdate(c, sql.toString(), args) == 0) {
                return -1; // e.g. INSERT OR IGNORE that ignored the row, as on Android
            }
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
                return rs.next() ? rs.getLong(1) : -1;
            }
        } catch (java.sql.SQLException e) {
            throw wrap(e, sql.toString());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (values == null || values.size() == 0) {
            throw new IllegalArgumentException("Empty values");
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> e : values.valueSet()) {
            sql.append(args.isEmpty() ? "" : ",").append(e.getKey()).append("=?");
            args.add(e.getValue());
        }
        return updateOrDelete(sql, whereClause, whereArgs, args);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return updateOrDelete(new StringBuilder("DELETE FROM ").append(table), whereClause, whereArgs,
                new ArrayList<>());
    }

    private int updateOrDelete(StringBuilder sql, String whereClause, String[] whereArgs, List<Object> args) {
        if (whereClause != null && !whereClause.isEmpty()) {
            sql.append(" WHERE ").append(whereClause);
        }
        if (whereArgs != null) {
            Collections.addAll(args, (Object[]) whereArgs);
        }
        lock.lock();
        try {
            return executeUpdate(connection(), sql.toString(), args);
        } catch (java.sql.SQLException e) {
            throw wrap(e, sql.toString());
        } finally {
            lock.unlock();
        }
    }

    /** Returns the number of rows the statement itself changed (sqlite3_changes). */
    private static int executeUpdate(Connection c, String sql, List<Object> args) throws java.sql.SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                bind(ps, i + 1, args.get(i));
            }
            return ps.executeUpdate();
        }
    }

    @Override
    public boolean supportEncryption() {
        return false;
    }

    @Override
    public byte[] derivePBKDF2SHA256Key(String password, byte[] salt, int rounds) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, rounds, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("PBKDF2WithHmacSHA256 unavailable", e);
        }
    }

    @Override
    public String toString() {
        return "JdbcSQLiteStorageEngine{" + path + "}";
    }

    // ---- helpers ----

    private Connection connection() {
        Connection c = conn;
        if (c == null) {
            throw new SQLException(SQLException.SQLITE_ERROR, "Database is not open");
        }
        return c;
    }

    /** sqlite3_exec: runs every statement of the text (Couchbase sends e.g. ";ROLLBACK TO cbl_1"). */
    private static void exec(Connection c, String sql) {
        try (Statement st = c.createStatement()) {
            st.executeUpdate(sql);
        } catch (java.sql.SQLException e) {
            throw wrap(e, sql);
        }
    }

    private static void rollbackQuietly(Connection c) {
        try (Statement st = c.createStatement()) {
            st.executeUpdate("ROLLBACK");
        } catch (java.sql.SQLException e) {
            Log.w(TAG, "ROLLBACK failed (transaction already rolled back?)", e);
        }
    }

    private static void closeQuietly(Connection c) {
        try {
            c.close();
        } catch (java.sql.SQLException e) {
            Log.w(TAG, "Error closing connection", e);
        }
    }

    private static boolean isSelect(String sql) {
        String s = sql.trim();
        return s.regionMatches(true, 0, "SELECT", 0, 6);
    }

    /** Binds like Android's DatabaseUtils.bindObjectToProgram. */
    private static void bind(PreparedStatement ps, int index, Object v) throws java.sql.SQLException {
        if (v == null) {
            ps.setNull(index, Types.NULL);
        } else if (v instanceof byte[]) {
            ps.setBytes(index, (byte[]) v);
        } else if (v instanceof Boolean) {
            ps.setLong(index, (Boolean) v ? 1 : 0);
        } else if (v instanceof Double || v instanceof Float) {
            ps.setDouble(index, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            ps.setLong(index, ((Number) v).longValue());
        } else {
            ps.setString(index, v.toString());
        }
    }

    private static SQLException wrap(java.sql.SQLException e, String what) {
        int code = e.getErrorCode() & 0xff;
        SQLException ex = new SQLException(code == 0 ? SQLException.SQLITE_ERROR : code,
                e.getMessage() + " [" + what + "]");
        ex.initCause(e);
        return ex;
    }

    /** Cursor over rows read completely when the query ran (Android fills a CursorWindow similarly). */
    static final class RowCursor implements Cursor {
        private List<Object[]> rows;
        private int position = -1;

        RowCursor(List<Object[]> rows) {
            this.rows = rows;
        }

        @Override
        public boolean moveToNext() {
            if (position < rows.size()) {
                position++;
            }
            return position < rows.size();
        }

        @Override
        public boolean isAfterLast() {
            return rows.isEmpty() || position >= rows.size();
        }

        private Object cell(int column) {
            if (position < 0 || position >= rows.size()) {
                // Android's cursors throw CursorIndexOutOfBoundsException when read off a row.
                // This one throws IllegalStateException, which is not an
                // IndexOutOfBoundsException, so a catch written for the Android type will not see
                // it.
                throw new IllegalStateException("Cursor is not on a row (position " + position + ")");
            }
            return rows.get(position)[column];
        }

        @Override
        public String getString(int column) {
            Object v = cell(column);
            // Android's CursorWindow throws an SQLiteException ("Unable to convert BLOB to
            // string") for a BLOB cell. Here the bytes are decoded as UTF-8 instead.
            if (v instanceof byte[]) {
                return new String((byte[]) v, StandardCharsets.UTF_8);
            }
            return v == null ? null : v.toString();
        }

        @Override
        public int getInt(int column) {
            return (int) getLong(column);
        }

        @Override
        public long getLong(int column) {
            Object v = cell(column);
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof String) {
                String s = ((String) v).trim();
                try {
                    return Long.parseLong(s);
                } catch (NumberFormatException e) {
                    try {
                        return (long) Double.parseDouble(s);
                    } catch (NumberFormatException e2) {
                        return 0;
                    }
                }
            }
            // For a BLOB cell, Android's getLong throws an SQLiteException. Here a byte[] is
            // neither a Number nor a String, so it reaches this line and gives 0.
            return 0;
        }

        @Override
        public byte[] getBlob(int column) {
            Object v = cell(column);
            if (v == null || v instanceof byte[]) {
                return (byte[]) v;
            }
            // Android's getBlob throws for INTEGER and FLOAT cells. Here a number comes back as
            // the UTF-8 bytes of its text, so 42 gives the two bytes of "42".
            return v.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public boolean isNull(int column) {
            return cell(column) == null;
        }

        @Override
        public void close() {
            rows = Collections.emptyList();
            position = -1;
        }
    }
}
