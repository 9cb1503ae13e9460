// Stand-in for the Cocos2d-x engine's activity, which is not served. It plays no sound: it only
// keeps whether the game's background music is paused.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    private boolean backgroundMusicPaused = false;

    public void pauseBackgroundMusic() {
        backgroundMusicPaused = true;
    }

    public void resumeBackgroundMusic() {
        backgroundMusicPaused = false;
    }

    public boolean isBackgroundMusicPaused() {
        return backgroundMusicPaused;
    }
}
