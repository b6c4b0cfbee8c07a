/*
 * Checked business exception carrying a string code and its own message. ApiInterceptor parses
 * that code with Integer.parseInt to use it as the JSON status.
 */
package info.torromex.uc.base.exception;

/**
 * 用户中心业务异常，带错误代码
 */
public class UcException extends BaseException {

	private static final long serialVersionUID = 3260154702583470817L;

	/**
	 * 错误代码
	 */
	private final String code;

	/**
	 * 错误信息（BaseException没有带消息的构造方法，这里自己保存）
	 */
	private final String msg;

	public UcException(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return msg;
	}
}
