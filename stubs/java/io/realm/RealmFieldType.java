// Stand-in for Realm Java (io.realm): the column types that the project's proxies name.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    STRING
}
