/*
 * Wraps one compiled SQLite statement so callers bind parameters with zero-based indexes, run it
 * and release it. Each method forwards to the wrapped statement, and equality, hashing and text
 * also come from it.
 */
package com.raldetix.emojimm.database;

import android.database.sqlite.SQLiteStatement;
import android.os.ParcelFileDescriptor;

public class DbStatement {
    private SQLiteStatement statement;

    public DbStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void acquire() {
        statement.acquireReference();
    }

    /**
     * Binds the array entries as strings to parameters one, two and so on in order, so no index
     * shift is applied here.
     */
    public void bindArgs(String[] names) {
        statement.bindAllArgsAsStrings(names);
    }

    /**
     * Callers pass zero-based indexes while SQLite numbers parameters from one, so index 0 binds
     * the first placeholder. The same shift applies to every bind method below.
     */
    public void bindBlob(int index, byte[] blob) {
        statement.bindBlob(index + 1, blob);
    }

    public void bindDouble(int index, double d) {
        statement.bindDouble(index + 1, d);
    }

    public void bindLong(int index, long v) {
        statement.bindLong(index + 1, v);
    }

    public void bindNull(int index) {
        statement.bindNull(index + 1);
    }

    public void bindString(int index, String s) {
        statement.bindString(index + 1, s);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void close() {
        statement.close();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DbStatement && statement.equals(((DbStatement) o).statement);
    }

    public void execute() {
        statement.execute();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public int hashCode() {
        return statement.hashCode();
    }

    public void release() {
        statement.releaseReference();
    }

    public ParcelFileDescriptor queryBlobFileDescriptor() {
        return statement.simpleQueryForBlobFileDescriptor();
    }

    /**
     * Runs the statement and returns the first column of the first row. With no rows the platform
     * throws instead of returning a default.
     */
    public long queryForLong() {
        return statement.simpleQueryForLong();
    }

    public String queryForString() {
        return statement.simpleQueryForString();
    }

    @Override
    public String toString() {
        return statement.toString();
    }
}
