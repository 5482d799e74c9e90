package app.session;

/**
 * Default config returned by {@link Config#create()}.
 */
class DefaultConfig extends Config {
}
