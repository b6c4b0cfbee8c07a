/*
 * Carries a version string and an encrypted payload string, with a getter and setter for each.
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
     * Leaves both fields null.
     */
    public ResponseBean(){}

    /**
     * The second argument is stored as encryptData.
     */
    public ResponseBean(String version,String responseContent){
        this.version = version;
        this.encryptData = responseContent;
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
