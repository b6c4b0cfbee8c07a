/*
 * Checked BaseException subtype that adds nothing but a serialVersionUID, so it carries no
 * message.
 */
package info.torromex.uc.base.exception;

/**
 * 记录未找到异常
 */
public class RecordNotFound extends BaseException {
    
	private static final long serialVersionUID = 6517232540155525817L;
    

}
