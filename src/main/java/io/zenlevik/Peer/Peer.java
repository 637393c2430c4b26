package io.zenlevik.Peer;

import android.content.Context;

import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;

import org.webrtc.Camera1Capturer;
import org.webrtc.EglBase;
import org.webrtc.VideoCapturer;

/**
 * @en The class Peer connects to the signalling server, gets local media and joins rooms.
 * @ja Peerクラスはシグナリングサーバーに接続し、ローカルメディアの取得とルームへの参加を行います。
 */
public final class Peer {

    private static final String TAG = "ZenleVikAndroid_" + Peer.class.getSimpleName();

    private volatile long nativeContext;
    private EglBase eglBase;

    // JNI functions
    private native long nativeInitialize(Context context);
    private native long nativeGetUserMedia(VideoCapturer videoCapturer);
    private native long nativeJoinRoom(String roomName, MediaStream localStream);
    private native void nativeDestroy();

    /**
     * @en Constructor.
     * @ja コンストラクタ。
     * @param context @en Android context. @ja Androidコンテキスト
     */
    public Peer(Context context) {
        this.eglBase = EglBase.create();
        this.nativeContext = nativeInitialize(context);
    }

    /**
     * @en Gets the local MediaStream, captured from the front camera. Use {@link io.zenlevik.Peer.Browser.Navigator}
     * to call this.
     * @ja フロントカメラから取得したローカルのMediaStreamを返します。
     * @return @en MediaStream, or <code>null</code> once destroyed. @ja MediaStream。破棄後は<code>null</code>
     */
    public MediaStream getUserMedia(MediaConstraints constraints) {
        VideoCapturer videoCapturer = new Camera1Capturer(true);
        long context = nativeGetUserMedia(videoCapturer);
        if (0 == context) {
            videoCapturer.dispose();
            return null;
        }

        return new MediaStream(this, context, videoCapturer, true);
    }

    /**
     * The EGL context that every Canvas of this Peer renders with; null once destroyed.
     */
    public EglBase.Context getEglBaseSharedContext() {
        if (null == this.eglBase) {
            return null;
        }

        return this.eglBase.getEglBaseContext();
    }

    /**
     * @en Joins a room, sending the local stream to its members. Events arrive through {@link Room#on}.
     * @ja ルームに参加し、ローカルストリームを送信します。イベントは {@link Room#on} で受け取ります。
     * @param roomName @en Room name. @ja ルーム名
     * @param localStream @en Local stream to send. @ja 送信するローカルストリーム
     * @return @en Room, or <code>null</code> once destroyed. @ja Room。破棄後は<code>null</code>
     */
    public Room joinRoom(String roomName, MediaStream localStream) {
        long context = nativeJoinRoom(roomName, localStream);
        if (0 == context) {
            return null;
        }

        return new DefaultRoom(context, this);
    }

    /**
     * @en Disconnects from the signalling server and releases resources.
     * @ja シグナリングサーバーから切断し、リソースを解放します。
     */
    public void destroy() {
        nativeDestroy();

        if (null != this.eglBase) {
            this.eglBase.release();
            this.eglBase = null;
        }
    }
}
