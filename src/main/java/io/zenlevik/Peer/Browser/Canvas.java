package io.zenlevik.Peer.Browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * @en The Canvas class provides features for rendering video to Android Views.
 * @ja ビデオを表示するためのAndroid Viewの機能を提供します。
 */
public class Canvas extends FrameLayout implements RendererCommon.RendererEvents {
    private static final String TAG = "ZenleVikAndroid_" + Canvas.class.getSimpleName();

    /**
     * @en Set how video frame is fitted in the Canvas.
     * @ja Canvasにビデオフレームをどのように収めるかを設定します。
     */
    public enum ScalingEnum {
        /**
         * @en Video frame is fitted inside the canvas, keeping its aspect ratio.
         * @ja Video frameが縦横比を保ったままCanvas内に収まります。
         */
        ASPECT_FIT,
        /**
         * @en Video frame fills the canvas, keeping its aspect ratio.
         * @ja Video frameが縦横比を保ったままCanvasを埋めます。
         */
        ASPECT_FILL,
        /**
         * @en Same as {@link #ASPECT_FILL}.
         * @ja {@link #ASPECT_FILL}と同じです。
         */
        FILL,
    };

    /**
     * @en If <code>true</code>, the image is mirrored.
     * <code>false</code> by default.
     * @ja ビデオを左右反転します。
     * デフォルトは<code>false</code>です。
     */
    public boolean mirror;

    /**
     * @en Set video scaling mode. <code>{@link ScalingEnum#ASPECT_FILL}</code> by default.
     * @ja レンダリング時のビデオのスケーリングモードを設定します。
     * デフォルトは<code>{@link ScalingEnum#ASPECT_FILL}</code>です。
     */
    public ScalingEnum scaling;

    /**
     * Null until init and again after dispose. Setters check it because calls made before init are
     * ignored.
     */
    private SurfaceViewRenderer viewRenderer;
    private final ProxyVideoSink proxyVideoSink = new ProxyVideoSink();

    /**
     * A stable sink handed to native code while the real renderer comes and goes. onFrame and
     * setTarget share one lock, so once setTarget(null) returns, no frame can still be inside a
     * renderer about to be released.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

    /**
     * @en Constructor.
     * @ja コンストラクタ。
     * @param context
     */
    public Canvas(Context context) {
        super(context);
        initDefaults();
    }

    /**
     * @en Constructor.
     * @ja コンストラクタ。
     * @param context
     * @param attrs
     */
    public Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    /**
     * @en Constructor.
     * @ja コンストラクタ。
     * @param context
     * @param attrs
     * @param defStyle
     */
    public Canvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * Runs from every constructor, so the public fields have defaults before any layout pass.
     */
    private void initDefaults() {
        this.mirror = false;
        this.scaling = ScalingEnum.ASPECT_FILL;
    }

    /**
     * Creates and adds a new SurfaceViewRenderer on each call, releasing one that an earlier init
     * left. This Canvas receives the renderer's events.
     */
    void init(EglBase.Context eglBaseSharedContext) {
        dispose();
        viewRenderer = new SurfaceViewRenderer(this.getContext());
        viewRenderer.init(eglBaseSharedContext, this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        this.addView(viewRenderer, params);
        viewRenderer.requestLayout();

        // The sink is retargeted last, so frames reach the renderer only after it is initialised
        // and attached.
        this.proxyVideoSink.setTarget(viewRenderer);
    }

    /**
     * Detaching the sink first keeps frames away from the renderer while it is released.
     */
    void dispose() {
        this.proxyVideoSink.setTarget(null);

        if (null != viewRenderer){
            viewRenderer.release();
            this.removeView(viewRenderer);
            viewRenderer = null;
        }
    }

    /**
     * mirror and scaling are plain fields. A change takes effect only on the next requestLayout or
     * startRendering. Before init the values are kept but not applied.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();

        if (null == viewRenderer) {
            // The resources haven't been acquired. Wait to set properties.
            return;
        }

        // mirror
        viewRenderer.setMirror(this.mirror);

        // scaling
        viewRenderer.setScalingType(getScalingType(this.scaling));
    }

    /**
     * @en Set MediaStream to display.
     * @ja 表示するストリームを設定します。
     */
    public void addSrc(MediaStream stream, int trackNumber) {
        stream.addVideoRenderer(this, trackNumber);
    }

    /**
     * @en Stop displaying MediaStream.
     * @ja 表示を止めるストリームを設定します。
     */
    public void removeSrc(MediaStream stream, int trackNumber) {
        stream.removeVideoRenderer(this, trackNumber);
    }

    /**
     * @en Place renderer on top of video layer, the layer positioned immediately below Canvas elements.
     * @ja Canvasの直下に配置されるビデオレイヤーの上に表示を行います。
     * @param overlay
     * - @en If <code>true</code> video is rendered on top of video layer. In case of <code>false</code>,
     * video is rendered below it.
     * - @ja <code>true</code>の場合、ビデオレイヤーの上に表示します。<code>false</code>の場合、その下に表示されます。
     */
    public void setZOrderMediaOverlay(boolean overlay) {
        // Before init the value is discarded, not stored, so it must be set again after a stream
        // is attached.
        if (null == this.viewRenderer) {
            // The resources haven't been acquired. Wait to set properties.
            return;
        }

        viewRenderer.setZOrderMediaOverlay(overlay);
    }

    /**
     * @en Place renderer on top of all other elements.
     * @ja すべての要素の上に配置します。
     * @param onTop
     * - @en Set <code>true</code> to bring the Canvas in front of all elements. This may
     * affect click events that are handled by other elements.
     * - @ja <code>true</code>の場合、Canvasをすべての要素の前面に表示します。これによりClickイベントに
     * 影響がある場合があります。
     */
    public void setZOrderOnTop(boolean onTop) {
        if (null == this.viewRenderer) {
            // The resources haven't been acquired. Wait to set properties.
            return;
        }

        viewRenderer.setZOrderOnTop(onTop);
    }

    /**
     * FILL maps to SCALE_ASPECT_FILL, the same as ASPECT_FILL. The fallback is reached only by a
     * value not listed in the switch.
     */
    private RendererCommon.ScalingType getScalingType(ScalingEnum scaling) {
        switch (scaling) {
            case ASPECT_FIT:
                return RendererCommon.ScalingType.SCALE_ASPECT_FIT;
            case ASPECT_FILL:
                return RendererCommon.ScalingType.SCALE_ASPECT_FILL;
            case FILL:
                return RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        }

        // if unknown, return default
        return RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    }

    VideoSink getVideoSink() {
        return this.proxyVideoSink;
    }

    /**
     * Needs init to have run first, since it uses viewRenderer directly. Applies the current
     * mirror and scaling before frames start.
     */
    VideoSink startRendering() {
        this.viewRenderer.setScalingType(getScalingType(this.scaling));
        this.viewRenderer.setMirror(this.mirror);

        return this.proxyVideoSink;
    }

    /**
     * Renderer events are required by the interface but ignored.
     */
    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
    }

    void stopRendering() {
    }
}
