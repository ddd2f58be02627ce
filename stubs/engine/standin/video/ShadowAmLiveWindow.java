/*
 * Stand-in for the natives of hl.productor.aveditor.AmLiveWindow (the engine's preview window): a
 * handle; nothing is drawn. As a view's shadow it extends the SurfaceView's.
 */
package standin.video;

import hl.productor.aveditor.AmLiveWindow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** The preview window's natives: a handle only. */
@Implements(AmLiveWindow.class)
public class ShadowAmLiveWindow extends ShadowSurfaceView {

    @Implementation
    protected long nCreate(int flags) {
        return VideoEngine.add(new VideoEngine.Source());
    }
}
