/*
 * API error codes, each pairing a code string that starts with 1 with a message.
 */
package info.torromex.uc.base.constants;

import info.torromex.uc.base.exception.UcException;

/**
 * @descri UC api错误代码打头以"1"开始
 **/
public enum UcApiErrorCode {

    ACCESS_TOKEN_NOT_EXIST_ERROR("1000","accessToken不存在"),

    ACCESS_TOKEN_QUERY_FAIL("1002","accessToken缓存查询失败"),

    DID_NOT_EXIST_ERROR("1003","did不存在"),

    DID_QUERY_FAIL("1004","did缓存查询失败"),
    ;

    public String code;
    public String msg;

    private UcApiErrorCode(String code,String msg) {
        this.code = code;
        this.msg = msg;
    }

    public UcException getUcException() {
        // Builds a new UcException carrying this code and message on every call.
        return new UcException(this.code,this.msg);
    }
}
