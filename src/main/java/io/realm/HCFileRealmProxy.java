/*
 * Maps the HCFile model onto a Realm table named "class_HCFile" with six columns: five nullable
 * strings and a non-null integer createdAt. HCFileColumnInfo looks up each column's index once,
 * and each proxy keeps it next to a ProxyState, so every getter and setter reads or writes the
 * bound row by number. Static helpers create the table when it is absent (initTable) or check an
 * existing one and return the indices (validateTable). Others fill a new managed row from a
 * JSONObject, a JsonReader stream or another HCFile, while createDetachedCopy goes the other way
 * into a plain HCFile. Equality and hashing depend on Realm path, table name and row index, never
 * on field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.selnovo.models.HCFile;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HCFileRealmProxy extends HCFile
    implements RealmObjectProxy, HCFileRealmProxyInterface {

    /**
     * Column index of each field, looked up by name when built, so the accessors below never
     * search by name.
     */
    static final class HCFileColumnInfo extends ColumnInfo {
        public final long extensionIndex;
        public final long nameFileIndex;
        public final long parentFolderIndex;
        public final long originLinkIndex;
        public final long uriIndex;
        public final long createdAtIndex;

        HCFileColumnInfo(String path, Table table) {
            // Sized for the six fields; each index goes both into its own final field and into
            // this map.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.extensionIndex = a(path, table, "HCFile", "extension");
            indicesMap.put("extension", this.extensionIndex);
            this.nameFileIndex = a(path, table, "HCFile", "nameFile");
            indicesMap.put("nameFile", this.nameFileIndex);
            this.parentFolderIndex = a(path, table, "HCFile", "parentFolder");
            indicesMap.put("parentFolder", this.parentFolderIndex);
            this.originLinkIndex = a(path, table, "HCFile", "originLink");
            indicesMap.put("originLink", this.originLinkIndex);
            this.uriIndex = a(path, table, "HCFile", "uri");
            indicesMap.put("uri", this.uriIndex);
            this.createdAtIndex = a(path, table, "HCFile", "createdAt");
            indicesMap.put("createdAt", this.createdAtIndex);

            // Called once, after all six entries are in the map.
            a(indicesMap);
        }
    }

    /**
     * Shared by every accessor; comes from the ColumnInfo passed to the constructor.
     */
    private final HCFileColumnInfo columnInfo;
    /**
     * Links this proxy to its Realm and row; every accessor and equals/hashCode go through it.
     */
    private final ProxyState proxyState;

    /**
     * Same names and order as the columns initTable adds; wrapped unmodifiable so callers of
     * getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("extension");
        fieldNames.add("nameFile");
        fieldNames.add("parentFolder");
        fieldNames.add("originLink");
        fieldNames.add("uri");
        fieldNames.add("createdAt");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    HCFileRealmProxy(ColumnInfo columnInfo) {
        // The cast throws ClassCastException for any ColumnInfo that is not an HCFileColumnInfo;
        // validateTable returns the expected type.
        this.columnInfo = (HCFileColumnInfo) columnInfo;
        this.proxyState = new ProxyState<>(HCFile.class, this);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$extension() {
        proxyState.getRealm$realm().b();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.extensionIndex);
    }

    @Override
    public void realmSet$extension(String value) {
        proxyState.getRealm$realm().b();
        // Null goes through setNull instead of setString; this matches the column, which initTable
        // creates nullable and validateTable requires to be nullable.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.extensionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.extensionIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$nameFile() {
        proxyState.getRealm$realm().b();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameFileIndex);
    }

    @Override
    public void realmSet$nameFile(String value) {
        proxyState.getRealm$realm().b();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameFileIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameFileIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$parentFolder() {
        proxyState.getRealm$realm().b();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.parentFolderIndex);
    }

    @Override
    public void realmSet$parentFolder(String value) {
        proxyState.getRealm$realm().b();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.parentFolderIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.parentFolderIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$originLink() {
        proxyState.getRealm$realm().b();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.originLinkIndex);
    }

    @Override
    public void realmSet$originLink(String value) {
        proxyState.getRealm$realm().b();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.originLinkIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.originLinkIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$uri() {
        proxyState.getRealm$realm().b();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uriIndex);
    }

    @Override
    public void realmSet$uri(String value) {
        proxyState.getRealm$realm().b();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.uriIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.uriIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$createdAt() {
        proxyState.getRealm$realm().b();
        // createdAt has a non-nullable column, so the getter returns a primitive and the setter
        // below has no null branch.
        return (long) proxyState.getRow$realm().getLong(columnInfo.createdAtIndex);
    }

    @Override
    public void realmSet$createdAt(long value) {
        proxyState.getRealm$realm().b();
        proxyState.getRow$realm().setLong(columnInfo.createdAtIndex, (long) value);
    }

    /**
     * Builds the table only when it is absent, adding the six columns in FIELD_NAMES order; on
     * later calls the existing table is returned without checking its shape, which is left to
     * validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_HCFile")) {
            Table table = transaction.getTable("class_HCFile");
            // The third argument is nullability: true for the five string columns, false for
            // createdAt, exactly what validateTable demands.
            table.addColumn(RealmFieldType.STRING, "extension", true);
            table.addColumn(RealmFieldType.STRING, "nameFile", true);
            table.addColumn(RealmFieldType.STRING, "parentFolder", true);
            table.addColumn(RealmFieldType.STRING, "originLink", true);
            table.addColumn(RealmFieldType.STRING, "uri", true);
            table.addColumn(RealmFieldType.INTEGER, "createdAt", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_HCFile");
    }

    /**
     * Checks that an existing table matches this model and returns its resolved column indices;
     * any mismatch throws RealmMigrationNeededException carrying the Realm path.
     */
    public static HCFileColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_HCFile")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The HCFile class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_HCFile");
        // The count must be exact, so one extra column fails here even when all six expected
        // columns exist.
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reads the columns by position; the bound of 6 relies on the count check just above.
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the field checks because the nullability checks look columns up by these
        // resolved indices, while name and type checks use the columnTypes map.
        final HCFileColumnInfo columnInfo = new HCFileColumnInfo(transaction.getPath(), table);

        // Each field gets three checks in this order: it exists, it has the right type, it has the
        // right nullability; the first failure throws.
        if (!columnTypes.containsKey("extension")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'extension' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("extension") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'extension' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.extensionIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'extension' is required. Either set @Required to field 'extension' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("nameFile")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nameFile' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nameFile") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nameFile' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nameFileIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nameFile' is required. Either set @Required to field 'nameFile' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("parentFolder")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'parentFolder' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("parentFolder") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'parentFolder' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.parentFolderIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'parentFolder' is required. Either set @Required to field 'parentFolder' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("originLink")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'originLink' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("originLink") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'originLink' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.originLinkIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'originLink' is required. Either set @Required to field 'originLink' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("uri")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uri' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("uri") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uri' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.uriIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'uri' is required. Either set @Required to field 'uri' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("createdAt")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'createdAt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("createdAt") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'createdAt' in existing Realm file.");
        }
        // The reverse of the string checks: createdAt must not be nullable, because the model
        // field is a primitive long.
        if (table.isColumnNullable(columnInfo.createdAtIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'createdAt' does support null values in the existing Realm file. Use corresponding boxed type for field 'createdAt' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    /**
     * The same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_HCFile";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row, then sets only the fields whose keys appear in the JSON; missing
     * keys leave the new row's starting values. Example: {"uri":null,"createdAt":5} sets uri to
     * null and createdAt to 5 and leaves the other four fields as created.
     */
    @SuppressWarnings("cast")
    public static HCFile createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        HCFile obj = realm.createObject(HCFile.class);
        if (json.has("extension")) {
            // has() is true for a key holding JSON null, so this check turns such a value into a
            // null string.
            if (json.isNull("extension")) {
                ((HCFileRealmProxyInterface) obj).realmSet$extension(null);
            } else {
                ((HCFileRealmProxyInterface) obj).realmSet$extension((String) json.getString("extension"));
            }
        }
        if (json.has("nameFile")) {
            if (json.isNull("nameFile")) {
                ((HCFileRealmProxyInterface) obj).realmSet$nameFile(null);
            } else {
                ((HCFileRealmProxyInterface) obj).realmSet$nameFile((String) json.getString("nameFile"));
            }
        }
        if (json.has("parentFolder")) {
            if (json.isNull("parentFolder")) {
                ((HCFileRealmProxyInterface) obj).realmSet$parentFolder(null);
            } else {
                ((HCFileRealmProxyInterface) obj).realmSet$parentFolder((String) json.getString("parentFolder"));
            }
        }
        if (json.has("originLink")) {
            if (json.isNull("originLink")) {
                ((HCFileRealmProxyInterface) obj).realmSet$originLink(null);
            } else {
                ((HCFileRealmProxyInterface) obj).realmSet$originLink((String) json.getString("originLink"));
            }
        }
        if (json.has("uri")) {
            if (json.isNull("uri")) {
                ((HCFileRealmProxyInterface) obj).realmSet$uri(null);
            } else {
                ((HCFileRealmProxyInterface) obj).realmSet$uri((String) json.getString("uri"));
            }
        }
        if (json.has("createdAt")) {
            if (json.isNull("createdAt")) {
                // By this point the row exists and earlier fields are already set; throwing does
                // not remove the row.
                throw new IllegalArgumentException("Trying to set non-nullable field createdAt to null.");
            } else {
                ((HCFileRealmProxyInterface) obj).realmSet$createdAt((long) json.getLong("createdAt"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object token by token into a new row created before any token is read.
     * Unknown names are skipped, and a name that appears twice ends with its last value.
     */
    @SuppressWarnings("cast")
    public static HCFile createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        HCFile obj = realm.createObject(HCFile.class);
        // The reader must be at the start of an object, or beginObject throws.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("extension")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token has to be consumed, or the next nextName call would find a
                    // value instead of a name.
                    reader.skipValue();
                    ((HCFileRealmProxyInterface) obj).realmSet$extension(null);
                } else {
                    ((HCFileRealmProxyInterface) obj).realmSet$extension((String) reader.nextString());
                }
            } else if (name.equals("nameFile")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((HCFileRealmProxyInterface) obj).realmSet$nameFile(null);
                } else {
                    ((HCFileRealmProxyInterface) obj).realmSet$nameFile((String) reader.nextString());
                }
            } else if (name.equals("parentFolder")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((HCFileRealmProxyInterface) obj).realmSet$parentFolder(null);
                } else {
                    ((HCFileRealmProxyInterface) obj).realmSet$parentFolder((String) reader.nextString());
                }
            } else if (name.equals("originLink")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((HCFileRealmProxyInterface) obj).realmSet$originLink(null);
                } else {
                    ((HCFileRealmProxyInterface) obj).realmSet$originLink((String) reader.nextString());
                }
            } else if (name.equals("uri")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((HCFileRealmProxyInterface) obj).realmSet$uri(null);
                } else {
                    ((HCFileRealmProxyInterface) obj).realmSet$uri((String) reader.nextString());
                }
            } else if (name.equals("createdAt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The null is consumed before throwing, so the stream is left inside the
                    // object.
                    throw new IllegalArgumentException("Trying to set non-nullable field createdAt to null.");
                } else {
                    ((HCFileRealmProxyInterface) obj).realmSet$createdAt((long) reader.nextLong());
                }
            } else {
                // Skips the whole value of an unknown name, including nested objects or arrays, so
                // the next nextName lines up.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader just after this object.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the input as is when it is already managed by a Realm with the same path as this
     * one; otherwise copies it into a new row.
     */
    public static HCFile copyOrUpdate(Realm realm, HCFile object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Runs before the same-path shortcut, so an object whose Realm has a different c is
        // rejected even when the paths match.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().c != realm.c) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        // Reached by unmanaged objects and by managed objects from a Realm at another path.
        HCFile realmObject = copy(realm, object, update, cache);
        return realmObject;
    }

    /**
     * Creates a new row and copies all six field values from the source through the interface
     * getters.
     */
    public static HCFile copy(Realm realm, HCFile newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        HCFile realmObject = realm.createObject(HCFile.class);
        // Maps source to copy before the fields are set; the map belongs to the caller.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((HCFileRealmProxyInterface) realmObject).realmSet$extension(((HCFileRealmProxyInterface) newObject).realmGet$extension());
        ((HCFileRealmProxyInterface) realmObject).realmSet$nameFile(((HCFileRealmProxyInterface) newObject).realmGet$nameFile());
        ((HCFileRealmProxyInterface) realmObject).realmSet$parentFolder(((HCFileRealmProxyInterface) newObject).realmGet$parentFolder());
        ((HCFileRealmProxyInterface) realmObject).realmSet$originLink(((HCFileRealmProxyInterface) newObject).realmGet$originLink());
        ((HCFileRealmProxyInterface) realmObject).realmSet$uri(((HCFileRealmProxyInterface) newObject).realmGet$uri());
        ((HCFileRealmProxyInterface) realmObject).realmSet$createdAt(((HCFileRealmProxyInterface) newObject).realmGet$createdAt());
        return realmObject;
    }

    /**
     * Builds an unmanaged HCFile holding the current field values of a managed one. Returns null
     * for null input or once currentDepth passes maxDepth; the cache keeps each source's copy and
     * the smallest depth at which it was copied.
     */
    public static HCFile createDetachedCopy(HCFile realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        HCFile standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Example: cached with minDepth 2 and reached again at depth 3, the cached copy is
                // returned as is; reached at depth 1, it is refilled below and minDepth becomes 1.
                return (HCFile)cachedObject.object;
            } else {
                // The same instance is refilled rather than replaced, so anything already holding
                // it sees the new values.
                standaloneObject = (HCFile)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            standaloneObject = new HCFile();
            // A new entry records the depth at which the object was first reached.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((HCFileRealmProxyInterface) standaloneObject).realmSet$extension(((HCFileRealmProxyInterface) realmObject).realmGet$extension());
        ((HCFileRealmProxyInterface) standaloneObject).realmSet$nameFile(((HCFileRealmProxyInterface) realmObject).realmGet$nameFile());
        ((HCFileRealmProxyInterface) standaloneObject).realmSet$parentFolder(((HCFileRealmProxyInterface) realmObject).realmGet$parentFolder());
        ((HCFileRealmProxyInterface) standaloneObject).realmSet$originLink(((HCFileRealmProxyInterface) realmObject).realmGet$originLink());
        ((HCFileRealmProxyInterface) standaloneObject).realmSet$uri(((HCFileRealmProxyInterface) realmObject).realmGet$uri());
        ((HCFileRealmProxyInterface) standaloneObject).realmSet$createdAt(((HCFileRealmProxyInterface) realmObject).realmGet$createdAt());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // Checked first so an invalid object gives this fixed text and the accessors below never
        // read its row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Output looks like HCFile = [{extension:pdf},{nameFile:null},...,{createdAt:0}]; null
        // strings print as the word null.
        StringBuilder stringBuilder = new StringBuilder("HCFile = [");
        stringBuilder.append("{extension:");
        stringBuilder.append(realmGet$extension() != null ? realmGet$extension() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nameFile:");
        stringBuilder.append(realmGet$nameFile() != null ? realmGet$nameFile() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parentFolder:");
        stringBuilder.append(realmGet$parentFolder() != null ? realmGet$parentFolder() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{originLink:");
        stringBuilder.append(realmGet$originLink() != null ? realmGet$originLink() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uri:");
        stringBuilder.append(realmGet$uri() != null ? realmGet$uri() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        // createdAt is a primitive long, so unlike the strings it needs no null check.
        stringBuilder.append(realmGet$createdAt());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hash built from Realm path, table name and row index, the same things equals compares;
     * changing a field value never changes the hash. Example with both names null and row 3: 17,
     * then 31*17 = 527, then 31*527 = 16337, then 16337 + 3 = 16340.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so only another HCFileRealmProxy can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        HCFileRealmProxy aHCFile = (HCFileRealmProxy)o;

        String realmName = proxyState.getRealm$realm().getPath();
        String otherRealmName = aHCFile.proxyState.getRealm$realm().getPath();
        // Null-aware comparison: two null paths count as equal, one null path does not.
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aHCFile.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same path, same table and same row index mean both proxies point at the same stored row.
        if (proxyState.getRow$realm().getIndex() != aHCFile.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
