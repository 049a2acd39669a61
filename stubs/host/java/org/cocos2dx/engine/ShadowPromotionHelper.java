// Engine stand-in (see GameEngine): the C++ side of PromotionHelper.
package org.cocos2dx.engine;

import com.dalmelio.util.PromotionHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PromotionHelper.class)
public class ShadowPromotionHelper {
    @Implementation
    public static void sendCrossPromotionInfo(String info) { GameEngine.receive("sendCrossPromotionInfo", info); }
}
