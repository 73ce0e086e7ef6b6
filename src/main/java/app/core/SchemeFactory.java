package app.core;

/**
 * The factory for creating the handler for specified scheme.
 *
 */
public interface SchemeFactory {

	<S extends SchemeHandler> S createScheme();

}
