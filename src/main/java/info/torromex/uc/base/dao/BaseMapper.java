/*
 * Empty marker interface; the mappers here extend it without type arguments.
 */
package info.torromex.uc.base.dao;

public interface BaseMapper<T1, T2> {
}
