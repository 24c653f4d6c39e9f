// Stand-in for Realm Java (io.realm.internal): the column indices of one model class. The
// generated proxies call the obfuscated a(...) members: a(path, table, className, columnName)
// is getValidColumnIndex (throws RealmMigrationNeededException when the column is missing) and
// a(map) keeps the field-name-to-index map.
package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Collections;
import java.util.Map;

public abstract class ColumnInfo {
    private Map<String, Long> indicesMap = Collections.emptyMap();

    protected final long a(String realmPath, Table table, String className, String columnName) {
        long columnIndex = table.getColumnIndex(columnName);
        if (columnIndex == -1) {
            throw new RealmMigrationNeededException(realmPath,
                    "Field '" + columnName + "' not found for type " + className);
        }
        return columnIndex;
    }

    protected final void a(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }
}
