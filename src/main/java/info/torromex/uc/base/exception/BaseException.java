/*
 * Checked exception base; with no constructors declared, only the no-argument one exists.
 */
package info.torromex.uc.base.exception;

/**
 * 异常基类
 */
public class BaseException extends Exception {
 
	private static final long serialVersionUID = -9196064296172369464L;
    
}
