package app.core;

import u.aly.bz;

/**
 * The abstract scheme base.
 *
 */
public abstract class AbstractSchemeBase<T extends bz> implements SchemeHandler<T> {

}
