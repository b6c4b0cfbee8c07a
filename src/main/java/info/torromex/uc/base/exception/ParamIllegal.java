/*
 * Checked BaseException subtype that adds nothing but a serialVersionUID, so it carries no
 * message.
 */
package info.torromex.uc.base.exception;

/**
 * 非法参数异常
 */
public class ParamIllegal extends BaseException {
 
	
	private static final long serialVersionUID = -8982780921145410828L;
}
