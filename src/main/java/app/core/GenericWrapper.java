/*
 * Empty abstract base class, typed by T, that declares no members.
 */
package app.core;

public abstract class GenericWrapper<T> {

}
