/*
 * Declares a user-existence check and a password-reset check for a user name. The constructor and
 * both static methods throw java.lang.Error as soon as they are called, so no call returns a value
 * and callers receive an Error rather than an Exception.
 */
package info.torromex.uc.web.util;

public class ZosApiUtil {
    public ZosApiUtil() {
        throw new Error("Unresolved compilation problems: \n\tThe import info.torromex.uc.base cannot be resolved\n\tConfigUtil cannot be resolved\n\tConfigUtil cannot be resolved\n\tDescryptUtil cannot be resolved to a type\n\tDescryptUtil cannot be resolved to a type\n\tHttpClientUtil cannot be resolved\n\tConfigUtil cannot be resolved\n\tDescryptUtil cannot be resolved to a type\n\tDescryptUtil cannot be resolved to a type\n\tHttpClientUtil cannot be resolved\n");
    }

    /**
     * Callers catching only Exception will not catch what this method throws.
     */
    public static boolean isUserExist(String userName) {
        throw new Error("Unresolved compilation problems: \n\tConfigUtil cannot be resolved\n\tConfigUtil cannot be resolved\n\tDescryptUtil cannot be resolved to a type\n\tDescryptUtil cannot be resolved to a type\n\tHttpClientUtil cannot be resolved\n");
    }

    public static boolean isSucResetPwd(String userName, String password) {
        throw new Error("Unresolved compilation problems: \n\tConfigUtil cannot be resolved\n\tDescryptUtil cannot be resolved to a type\n\tDescryptUtil cannot be resolved to a type\n\tHttpClientUtil cannot be resolved\n");
    }
}
