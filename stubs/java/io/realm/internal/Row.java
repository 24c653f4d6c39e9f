// Stand-in for Realm Java (io.realm.internal): one row of a Table, read and written by column
// index.
package io.realm.internal;

public interface Row {
    String getString(long columnIndex);

    long getLong(long columnIndex);

    void setString(long columnIndex, String value);

    void setLong(long columnIndex, long value);

    void setNull(long columnIndex);

    Table getTable();

    long getIndex();
}
