// Stand-in for the WebRTC Java API (org.webrtc: a renderer and a device, bound to native code built only for
// Android devices): only the members that the SDK calls.
package org.webrtc;

public class VideoFrame {
}
