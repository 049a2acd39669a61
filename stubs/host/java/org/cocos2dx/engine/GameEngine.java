// Stand-in for the game's C++ engine (not rebuilt; see README). The shadows beside this class
// receive the Java side's native calls: what the game receives lands in the inbox, and the game's
// state that the Java side asks for is set by the example or a test.
package org.cocos2dx.engine;

import java.util.ArrayList;
import java.util.List;

public class GameEngine {
    public static double payTotalDollar = 0;
    public static int level = 1;
    public static String uid = "";

    private static final List<String> s_Inbox = new ArrayList<>();

    public static synchronized void receive(String call, Object... args) {
        StringBuilder message = new StringBuilder(call);
        for (Object arg : args) {
            message.append(' ').append(arg);
        }
        s_Inbox.add(message.toString());
    }

    public static synchronized List<String> inbox() {
        return new ArrayList<>(s_Inbox);
    }

    /**
     * @return what follows the prefix in the newest message that starts with it, or null
     */
    public static synchronized String last(String prefix) {
        for (int i = s_Inbox.size() - 1; i >= 0; i--) {
            if (s_Inbox.get(i).startsWith(prefix)) {
                return s_Inbox.get(i).substring(prefix.length()).trim();
            }
        }
        return null;
    }

    public static synchronized void reset() {
        s_Inbox.clear();
        payTotalDollar = 0;
        level = 1;
        uid = "";
    }
}
