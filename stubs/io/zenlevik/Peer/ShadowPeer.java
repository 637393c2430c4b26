// Stand-in for the SDK's closed native engine (signalling server connection and media), with RoomServer.java.
package io.zenlevik.Peer;

import android.content.Context;

import io.zenlevik.Peer.Browser.MediaStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.VideoCapturer;

@Implements(Peer.class)
public class ShadowPeer {
    @RealObject
    private Peer peer;
    private RoomServer.PeerState state;

    @Implementation
    protected long nativeInitialize(Context context) {
        state = RoomServer.connect(peer);
        return RoomServer.register(state);
    }

    @Implementation
    protected long nativeGetUserMedia(VideoCapturer videoCapturer) {
        // The capturer is ignored, so nothing is captured, unlike the documented stream from the
        // front camera.
        return RoomServer.createStream(state);
    }

    @Implementation
    protected long nativeJoinRoom(String roomName, MediaStream localStream) {
        return RoomServer.createMember(state, roomName, localStream);
    }

    @Implementation
    protected void nativeDestroy() {
        RoomServer.destroy(state);
    }
}
