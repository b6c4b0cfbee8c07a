/*
 * Holds a main method with an empty body, so launching the class returns at once.
 */
package info.torromex.uc.web.util;

import java.io.IOException;

public class RPCTest {

    public static void main(String[] args) throws IOException {
    }
}
