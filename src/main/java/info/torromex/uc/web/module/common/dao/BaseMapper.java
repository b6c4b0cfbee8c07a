/*
 * Marker interface with two type parameters; it declares no methods.
 */
package info.torromex.uc.web.module.common.dao;

public interface BaseMapper<T1,T2> {

}
