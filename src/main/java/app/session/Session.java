/*
 * Abstract session built through newBuilder, whose ActiveSessionBuilder yields an ActiveSession or
 * an EmptySession.
 */
package app.session;

public abstract class Session {

    public static SessionBuilder newBuilder() {
        return new ActiveSession.ActiveSessionBuilder();
    }

    public interface SessionBuilder {
        Session build();
    }
}
