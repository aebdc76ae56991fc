// Stand-in for the cocos2d-x engine's Cocos2dxHelper: runOnGLThread hands the work to the
// activity, whose "GL thread" is the main thread here.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(runnable);
    }
}
