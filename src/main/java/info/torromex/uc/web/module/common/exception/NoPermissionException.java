/*
 * Unchecked exception signalling a missing permission, with an optional message.
 */
package info.torromex.uc.web.module.common.exception;

public class NoPermissionException extends RuntimeException {

	/**
	 * 无权限异常
	 */
	private static final long serialVersionUID = -4793396319666916565L;
	
	public NoPermissionException() {
	    }

	  public NoPermissionException(String msg) {
	        super(msg);
	    }

}
