// Stand-in for Realm Java (io.realm.internal): the column layout of one stored class (names,
// types, nullability, primary key), kept in memory.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

public class Table {
    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<RealmFieldType> columnTypes = new ArrayList<>();
    private final List<Boolean> columnNullable = new ArrayList<>();
    private String primaryKey = "";

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        return columnNames.size() - 1;
    }

    public void setPrimaryKey(String columnName) {
        primaryKey = columnName;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    /**
     * The index of the named column, or -1 when there is none.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }
}
