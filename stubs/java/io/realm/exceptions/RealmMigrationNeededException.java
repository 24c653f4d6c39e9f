// Stand-in for Realm Java (io.realm.exceptions): the stored schema of a Realm file differs from
// the model classes.
package io.realm.exceptions;

public final class RealmMigrationNeededException extends RuntimeException {
    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        this.canonicalRealmPath = canonicalRealmPath;
    }
}
