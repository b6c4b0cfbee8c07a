/*
 * Holds two strings, a version and an encryptData value, which callers set through the
 * two-argument constructor or the setters and read back unchanged through the getters.
 */
package info.torromex.uc.base.common;

/**
 * 通用响应对象
 *
 **/
public class ResponseBean {
    private String version;
    private String encryptData;

    /**
     * Leaves both fields null until the setters run.
     */
    public ResponseBean(){}

    public ResponseBean(String version,String encryptData){
        this.version = version;
        this.encryptData = encryptData;
    }

    public String getEncryptData() {
        return encryptData;
    }

    public void setEncryptData(String encryptData) {
        this.encryptData = encryptData;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
