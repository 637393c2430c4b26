package io.zenlevik.Peer.Browser;

import android.util.SparseArray;

import io.zenlevik.Peer.Peer;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * @en The class {@link MediaStream} represents a stream of media content (data).<br>
 * We can mix multiple Audio/Video stream in a MediaStream.<br>
 * Use this class to pass the stream data to the Canvas, or to send to the peer.
 * @ja MediaStreamクラスはメディアデータ（音声・映像）のストリームを表します。<br>
 * ひとつのMediaStream内に複数の音声・映像のストリームを混ぜ合わせることも可能です。<br>
 * このクラスを通じてデータストリームはCanvasに渡されたり、相手側のピアに送信されます。
 *
 * @see {@link MediaConstraints}
 */
public final class MediaStream {

    private static final String TAG = "ZenleVikAndroid_" + MediaStream.class.getSimpleName();

    /**
     * Canvases per track number, kept so dispose can detach and release every one of them.
     */
    private final SparseArray<LinkedList<Canvas>> videoRenderers = new SparseArray<LinkedList<Canvas>>();
    private volatile long nativeContext;
    private Peer provider;
    private VideoCapturer videoCapturer;

    private native void nativeInitialize();
    private native void nativeFinalize();
    private native void nativeDispose();
    private native String nativeGetLabel();
    private native String nativeGetPeerId();
    private native boolean nativeAddVideoRenderer(VideoSink renderer, int trackNumber);
    private native boolean nativeRemoveVideoRenderer(VideoSink renderer, int trackNumber);
    private native void nativeClose();
    private native int nativeGetVideoTracks();
    private native void nativeSetEnableVideoTrack(int num, boolean enable);
    private native boolean nativeGetEnableVideoTrack(int num);
    private native int nativeGetAudioTracks();
    private native void nativeSetEnableAudioTrack(int num, boolean enable);
    private native boolean nativeGetEnableAudioTrack(int num);

    private MediaStream() {}

    /**
     * nativeContext is stored before nativeInitialize runs.
     */
    public MediaStream(Peer provider, long nativeContext, VideoCapturer videoCapturer, boolean flag) {
        this.provider = provider;
        this.nativeContext = nativeContext;
        nativeInitialize();

        this.videoCapturer = videoCapturer;
    }

    MediaStream(Peer provider, long nativeContext, boolean flag) {
        this(provider, nativeContext, null, flag);
    }

    /**
     * close runs dispose, which may already have run. A second run finds no renderers and no
     * capturer but repeats nativeClose and nativeDispose.
     */
    @Override
    public void finalize() {

        close();
        nativeFinalize();

        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

    /**
     * Order matters: each sink is removed from the native track before its Canvas is disposed. The
     * capturer is stopped before it is disposed, and the native stream is closed before it is
     * disposed.
     */
    void dispose() {

        int size = this.videoRenderers.size();
        for (int i = 0; i < size; i++) {

            int trackNumber = this.videoRenderers.keyAt(i);
            LinkedList<Canvas> renderers = this.videoRenderers.get(trackNumber);
            if (null == renderers) {
                continue;
            }

            for (Canvas c : renderers) {
                if (null == c) {
                    continue;
                }

                VideoSink videoSink = c.getVideoSink();
                if (null != videoSink) {
                    nativeRemoveVideoRenderer(videoSink, trackNumber);
                }

                // clean canvas
                c.stopRendering();
                c.dispose();
            }

            // clear renderers
            renderers.clear();
        }

        // clear video renderers
        this.videoRenderers.clear();

        if (null != this.videoCapturer) {
            try {
                // Interruption while stopping is ignored, and disposal goes on.
                this.videoCapturer.stopCapture();
            } catch (InterruptedException e) {}

            this.videoCapturer.dispose();
            this.videoCapturer = null;
        }

        nativeClose();
        nativeDispose();

        this.provider = null;
    }

    /**
     * @en Removes this MediaStream from your Peer connections and stop it.
     * @ja ペアからこのMediaStreamを切断して、ストリームを停止します。
     */
    public void close() {
        dispose();
    }

    /**
     * @en Get MediaStream's label.
     * @ja Labelを返します。
     * @return @en label. @ja label
     */
    public String getLabel() {
        return nativeGetLabel();
    }

    /**
     * @en Get the peer ID associated with this MediaStream.
     * @ja このストリームに関連づいているpeer IDを返します。
     * @return @en peer ID. @ja peer ID
     */
    public String getPeerId() {
        return nativeGetPeerId();
    }

    /**
     * @en Get the number of video tracks.
     * @ja 映像データ（ビデオトラック）の数を返します。
     * @return @en The number of video tracks. @ja 映像データ数
     */
    public int getVideoTracks() {
        return nativeGetVideoTracks();
    }

    /**
     * @en Set the video track enable state.
     * @ja 設定したtrackNumのビデオトラックのenable状態を設定します。
     * @param trackNumber @en The track number of the video to be assigned. @ja 設定するビデオトラックナンバー
     * @param enable
     * - @en The value to assign.
     * - @ja enable状態を設定します。
     */
    public void setEnableVideoTrack(int trackNumber, boolean enable) {
        nativeSetEnableVideoTrack(trackNumber, enable);
    }

    /**
     * @en Get the video track enable state.
     * @ja trackNumのビデオトラックのenable状態を取得します。
     * @param trackNumber @en The track number of the video to be get. @ja 取得するビデオトラックナンバー
     * @return
     * - @en <code>true</code>: valid / <code>false</code>: invalid.
     * - @ja <code>true</code>: 有効 / <code>false</code>: 無効です。
     */
    public boolean getEnableVideoTrack(int trackNumber) {
        return nativeGetEnableVideoTrack(trackNumber);
    }

    /**
     * @en Get the number of audio tracks.
     * @ja 設定したmediaStream上にあるオーディオトラックの数を返します。
     * @return @en The number of the audio track. @ja オーディオトラック数
     */
    public int getAudioTracks() {
        return nativeGetAudioTracks();
    }

    /**
     * @en Set the audio track enable state.
     * @ja trackNumのオーディオトラックのenable状態を設定します。
     * @param trackNumber
     * - @en The track number of the audio to be assigned. @ja 設定するオーディオトラックナンバー
     * @param enable
     * - @en Value to be assigned. @ja enable状態を設定します。
     */
    public void setEnableAudioTrack(int trackNumber, boolean enable) {
        nativeSetEnableAudioTrack(trackNumber, enable);
    }

    /**
     * @en Get the audio track enable state.
     * @ja trackNumのオーディオトラックのenable状態を返します。
     * @param trackNumber     
     * - @en Audio track number. @ja オーディオトラックナンバー
     * @return 
     * - @en <code>true</code> / <code>false</code>. @ja <code>true</code> / <code>false</code>
     */
    public boolean getEnableAudioTrack(int trackNumber) {
        return nativeGetEnableAudioTrack(trackNumber);
    }

    /**
     * @en Switch between the front and back cameras, when the video capturer is a camera capturer.
     * @ja カメラ切り替えを行います（フロント/バックカメラ切替）。<br>
     * （カメラキャプチャを使用している場合のみ有効です）
     *
     * @return @en Whether the switch completed within the wait time. @ja 待機時間内に切り替えが完了したかどうか
     */
    public boolean switchCamera() {
        // Returns true only if the switch succeeds within 10 ms. A capturer that is not a camera,
        // a switch error or a slower switch all give false, and a slower switch may still complete
        // afterwards.
        final AtomicBoolean result = new AtomicBoolean(false);

        if (this.videoCapturer instanceof CameraVideoCapturer) {
            final CountDownLatch latch = new CountDownLatch(1);

            CameraVideoCapturer capturer = (CameraVideoCapturer)this.videoCapturer;
            capturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCameraType) {

                    result.set(true);

                    latch.countDown();
                }

                @Override
                public void onCameraSwitchError(String errorDescription) {

                    latch.countDown();
                }
            });

            try {
                // The await result is ignored. result is read whether the latch fired or the wait
                // timed out.
                latch.await(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) { }
        }

        return result.get();
    }

    /**
     * Silently ignored for a null canvas, when trackNumber >= the video track count, or when the
     * Peer has no EGL context. For example, with 1 track only trackNumber 0 is accepted.
     */
    public void addVideoRenderer(Canvas canvas, int trackNumber) {
        if (null == canvas) {
            return;
        }

        int trackNum = getVideoTracks();
        if (trackNum <= trackNumber) {
            return;
        }

        EglBase.Context eglBaseSharedContext = this.provider.getEglBaseSharedContext();
        if (null == eglBaseSharedContext) {
            return;
        }

        // init must precede startRendering, which uses the renderer init creates.
        canvas.init(eglBaseSharedContext);

        nativeAddVideoRenderer(canvas.startRendering(), trackNumber);

        // The same Canvas may be listed under several tracks, or twice under one track.
        LinkedList<Canvas> renderers = this.videoRenderers.get(trackNumber);
        if (null == renderers) {
            renderers = new LinkedList<Canvas>();
            this.videoRenderers.append(trackNumber, renderers);
        }

        renderers.add(canvas);
    }

    /**
     * Unlike add, there is no track-count check. The Canvas is disposed even if it was never
     * registered for this track.
     */
    public void removeVideoRenderer(Canvas canvas, int trackNumber) {
        if (null == canvas) {
            return;
        }

        getVideoTracks();

        nativeRemoveVideoRenderer(canvas.getVideoSink(), trackNumber);

        // clean
        canvas.stopRendering();
        canvas.dispose();

        LinkedList<Canvas> renderers = this.videoRenderers.get(trackNumber);
        if (null != renderers) {
            renderers.remove(canvas);
            // Empty lists are dropped so the map holds only tracks that still have renderers.
            if (renderers.isEmpty()) {
                this.videoRenderers.remove(trackNumber);
            }
        }
    }

    /**
     * @en Obsolete. Always throws a RuntimeException.
     * @ja 廃止されました。常にRuntimeExceptionを投げます。
     */
    public boolean setVideoCapture(Object mediaConstraints) {
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * All remaining setters and track methods always throw.
     */
    public boolean setVideoSource(VideoSource videoSource) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public boolean setAudioSource(AudioSource audioSource) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public boolean addVideoTrack(VideoTrack track) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public boolean removeVideoTrack(VideoTrack track) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public boolean addAudioTrack(AudioTrack track) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public boolean removeAudioTrack(AudioTrack track) {
        throw new RuntimeException("This method is obsoleted.");
    }
}
