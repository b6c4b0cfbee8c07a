/*
 * Checked BaseException subtype that adds nothing but a serialVersionUID, so it carries no
 * message.
 */
package info.torromex.uc.base.exception;

/**
 * 更新数据时重复
 */
public class DuplicateUpdate extends BaseException {

	private static final long serialVersionUID = -1400271391439247989L;

	
}
