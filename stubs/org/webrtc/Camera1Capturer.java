// Stand-in for the WebRTC Java API (org.webrtc: a renderer and a device, bound to native code built only for
// Android devices): only the members that the SDK calls.
package org.webrtc;

/** No camera is opened here: the capturer keeps which camera faces the user and answers switches at once. */
public class Camera1Capturer implements CameraVideoCapturer {
    private boolean frontFacing;
    private boolean disposed;

    public Camera1Capturer(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
        if (disposed) {
            switchEventsHandler.onCameraSwitchError("The capturer is disposed.");
            return;
        }
        frontFacing = !frontFacing;
        switchEventsHandler.onCameraSwitchDone(frontFacing);
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public synchronized void dispose() {
        disposed = true;
    }
}
