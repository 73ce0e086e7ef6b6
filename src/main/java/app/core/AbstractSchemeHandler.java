package app.core;

import u.aly.bz;

/**
 * The abstract scheme handler.
 *
 */
public abstract class AbstractSchemeHandler<T extends bz> implements SchemeHandler<T> {

}
