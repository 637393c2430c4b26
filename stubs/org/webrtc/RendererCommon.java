// Stand-in for the WebRTC Java API (org.webrtc: a renderer and a device, bound to native code built only for
// Android devices): only the members that the SDK calls.
package org.webrtc;

public interface RendererCommon {
    interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }
}
