/*
 * Stand-in for the Cocos2d-x JS bridge: the game's JS side is not here, so the script it would
 * evaluate is printed.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        System.out.println(script);
        return 0;
    }
}
