/*
 * Unchecked exception with an integer error code. The one-argument constructor delegates with
 * DEFAULT_ERROR_CODE, so new UcRuntimeException("x") reports code 500 and message "x".
 */
package info.torromex.uc.base.exception;

/**
 * 用户中心运行时异常，带错误代码
 */
public class UcRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -2950837712349283612L;

	/**
	 * 未指定错误代码时使用的代码
	 */
	public static final int DEFAULT_ERROR_CODE = 500;

	/**
	 * 错误代码
	 */
	private final int errorCode;

	public UcRuntimeException(String message) {
		this(DEFAULT_ERROR_CODE, message);
	}

	public UcRuntimeException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
