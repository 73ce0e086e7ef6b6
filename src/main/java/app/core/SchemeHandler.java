package app.core;

import u.aly.bz;
import u.aly.cf;
import u.aly.cz;

/**
 * The handler for specified scheme.
 *
 */
public interface SchemeHandler<T extends bz> {

	void writeTo(Protocol oprot, T t) throws cf;

	void readFrom(Protocol iprot, T t) throws cz;

}
