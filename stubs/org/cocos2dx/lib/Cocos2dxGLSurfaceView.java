// Stand-in for the Cocos2d-x engine's GL view, which is not served. It renders nothing and runs no
// GL thread: queueEvent keeps the events that the engine would run there, in order.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final List<Runnable> queuedEvents = new ArrayList<>();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    /**
     * A null event is kept here, whereas GLSurfaceView rejects null with IllegalArgumentException.
     */
    @Override
    public synchronized void queueEvent(Runnable event) {
        queuedEvents.add(event);
    }

    public synchronized List<Runnable> getQueuedEvents() {
        return new ArrayList<>(queuedEvents);
    }
}
