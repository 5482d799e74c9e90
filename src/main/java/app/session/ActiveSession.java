package app.session;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class ActiveSession extends Session {

    ActiveSession(boolean enabled, Map<String, Object> args) {

    }

    static class ActiveSessionBuilder implements Session.SessionBuilder {

        /**
         * Stays false unless set before build.
         */
        private boolean enabled;
        /**
         * The initial capacity of 2 only sizes the table; more entries still fit as the map grows.
         */
        private final Map<String, Object> values = new HashMap<>(2);

        ActiveSessionBuilder() {
        }

        @Override
        public Session build() {
            // without any values there is nothing to keep, so an empty session is returned
            return values.size() > 0
                    ? new ActiveSession(enabled, Collections.unmodifiableMap(values))
                    : new EmptySession();
        }
    }
}
