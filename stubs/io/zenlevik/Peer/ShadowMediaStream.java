// Stand-in for the SDK's closed native engine (signalling server connection and media), with RoomServer.java.
package io.zenlevik.Peer;

import io.zenlevik.Peer.Browser.MediaStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.VideoSink;

@Implements(MediaStream.class)
public class ShadowMediaStream {
    @RealObject
    private MediaStream mediaStream;
    private RoomServer.Stream stream;

    @Implementation
    protected void nativeInitialize() {
        stream = (RoomServer.Stream) RoomServer.get(RoomServer.contextOf(mediaStream, MediaStream.class));
    }

    @Implementation
    protected void nativeDispose() {
        RoomServer.dispose(RoomServer.contextOf(mediaStream, MediaStream.class));
        stream = null;
    }

    @Implementation
    protected void nativeClose() {
        if (null != stream) {
            synchronized (stream) {
                stream.renderers.clear();
            }
        }
    }

    @Implementation
    protected String nativeGetLabel() {
        return null == stream ? null : stream.label;
    }

    @Implementation
    protected String nativeGetPeerId() {
        return null == stream ? null : stream.peerId;
    }

    @Implementation
    protected boolean nativeAddVideoRenderer(VideoSink renderer, int trackNumber) {
        if (null == stream || trackNumber != 0) {
            return false;
        }
        synchronized (stream) {
            // Sinks are only kept in this list and never receive frames, unlike the engine's video
            // tracks, which draw into every sink added to them.
            return stream.renderers.add(renderer);
        }
    }

    @Implementation
    protected boolean nativeRemoveVideoRenderer(VideoSink renderer, int trackNumber) {
        if (null == stream || trackNumber != 0) {
            return false;
        }
        synchronized (stream) {
            return stream.renderers.remove(renderer);
        }
    }

    @Implementation
    protected int nativeGetVideoTracks() {
        return null == stream ? 0 : stream.videoEnabled.length;
    }

    @Implementation
    protected void nativeSetEnableVideoTrack(int num, boolean enable) {
        if (null != stream && num < stream.videoEnabled.length) {
            stream.videoEnabled[num] = enable;
        }
    }

    @Implementation
    protected boolean nativeGetEnableVideoTrack(int num) {
        return null != stream && num < stream.videoEnabled.length && stream.videoEnabled[num];
    }

    @Implementation
    protected int nativeGetAudioTracks() {
        return null == stream ? 0 : stream.audioEnabled.length;
    }

    @Implementation
    protected void nativeSetEnableAudioTrack(int num, boolean enable) {
        if (null != stream && num < stream.audioEnabled.length) {
            stream.audioEnabled[num] = enable;
        }
    }

    @Implementation
    protected boolean nativeGetEnableAudioTrack(int num) {
        return null != stream && num < stream.audioEnabled.length && stream.audioEnabled[num];
    }
}
