/*
 * Names used to build cache keys: ACCESS_TOKEN and DID are plain strings, while each
 * CACHE_PRIMARY_KEY constant names a top-level cache and carries the names of the secondary keys
 * it is indexed by, taken from CACHE_SECONDARY_KEY.
 */
package info.torromex.uc.base.constants;

/**
 * @Destription 缓存枚举
 **/
public class CacheEnums {
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String DID = "did";

    /**
     * 缓存一级key
     */
    public enum CACHE_PRIMARY_KEY {
        //accessToken全部缓存
        TOKEN_CACHE(CACHE_SECONDARY_KEY.TOKEN_CACHE_TOKEN.v,CACHE_SECONDARY_KEY.TOKEN_CACHE_DID.v),
        SCHOOL(CACHE_SECONDARY_KEY.SCHOOL_SCHOOL_CODE.v),

        //学校用户接口
        SCHOOL_USER_API(CACHE_SECONDARY_KEY.SCHOOL_CODE.v),
        //appid
        APPID(CACHE_SECONDARY_KEY.APPID.v),



        SCHOOL_COLLEGE(CACHE_SECONDARY_KEY.SCHOOL_CODE.v),
        SCHOOL_GRADE(CACHE_SECONDARY_KEY.SCHOOL_CODE.v),

        COLLEGE_CLASSROOM(CACHE_SECONDARY_KEY.SCHOOL_CODE_COLLEGE_UUID.v),
        SCHOOL_CLASSROOM(CACHE_SECONDARY_KEY.SCHOOL_CODE.v),
        //user
        USER(CACHE_SECONDARY_KEY.USER_DID.v),
        //ldapConfig
        LDAP_CONFIG(CACHE_SECONDARY_KEY.SCHOOL_CODE.v),
        //syn
        LDAP_SYN(CACHE_SECONDARY_KEY.SCHOOL_CODE.v);

        /**
         * Every constant shown passes at least one name, so keys is non-null for each; only
         * TOKEN_CACHE has two.
         */
        public String keys[];
        //不带二级key的情况
        CACHE_PRIMARY_KEY(){
        }
        //带二级key的情况
        CACHE_PRIMARY_KEY(String ...keys){
            this.keys = keys;
        }

    }


    //缓存二级key
    public enum CACHE_SECONDARY_KEY {
        /**
         * Values are not unique: TOKEN_CACHE_DID and USER_DID are both "did", SCHOOL_CODE and
         * SCHOOL_SCHOOL_CODE both "schoolCode".
         */
        TOKEN_CACHE_TOKEN("token"),
        TOKEN_CACHE_DID("did"),
        USER_DID("did"),
        SCHOOL_CODE("schoolCode"),
        APPID("appid"),
        SCHOOL_CODE_COLLEGE_UUID("schoolCodeCollegeUuid"),
        SCHOOL_SCHOOL_CODE("schoolCode");

        public String v;

        CACHE_SECONDARY_KEY(String v){
            this.v = v;
        }
    }
}
