// Stand-in for Realm Java (io.realm): what every Realm instance has. b() is the obfuscated
// checkIfValid (throws once the instance is closed) and c the id of the thread that opened it;
// the project's generated proxies call them by those names.
package io.realm;

abstract class BaseRealm {
    final long c;
    final RealmConfiguration configuration;
    private boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.c = Thread.currentThread().getId();
    }

    public String getPath() {
        return configuration.getPath();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    protected void b() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
