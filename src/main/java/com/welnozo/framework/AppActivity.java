/*
 * Creates the Cocos2d-x GL view and hands it, with the activity, to Braleno before starting the
 * SDK. It then forwards pause, resume and back presses so that the SDK sees the activity
 * lifecycle.
 */
package com.welnozo.framework;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity: it hands the engine's GL view to the Braleno bridge and starts the SDK.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxGLSurfaceView glView = new Cocos2dxGLSurfaceView(this);
        setContentView(glView);
        Braleno.init(this, glView);
        Braleno.bralenoInitialize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Braleno.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Braleno.onResume();
    }

    @Override
    public void onBackPressed() {
        // Braleno gets the first say; the default back handling runs only when it returns false.
        if (!Braleno.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
