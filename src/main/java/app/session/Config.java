/*
 * Abstract configuration; create returns a new DefaultConfig on every call.
 */
package app.session;

public abstract class Config {

    public static Config create() {
        return new DefaultConfig();
    }
}
