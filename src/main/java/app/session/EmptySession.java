package app.session;

/**
 * Session used when no values were set on the builder.
 */
class EmptySession extends Session {
}
