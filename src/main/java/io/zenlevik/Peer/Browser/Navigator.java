package io.zenlevik.Peer.Browser;

import io.zenlevik.Peer.Peer;

/**
 * @en The class can acquire MediaStream from WebRTC.
 * @ja WebRTCのストリームを取得することのできるクラス。
 */
public class Navigator {

    private static final String TAG = "ZenleVikAndroid_" + Navigator.class.getSimpleName();

    private Peer _peer;

    // holder of the lazily created shared instance
    private static final class InstanceHolder {
        private static final Navigator instance = new Navigator();
    };

    private static Navigator getSharedInstance(){
        return InstanceHolder.instance;
    }

    /**
     * @en Initializes the shared Navigator instance with a Peer, if it has none yet.
     * @ja 共有Navigatorインスタンスが未初期化の場合に、Peerを設定して初期化します。
     *
     * @param peer @en Peer instance. @ja Peerインスタンス。
     */
    public static void initialize(Peer peer) {
        Navigator sharedInstance = getSharedInstance();
        // The first non-null Peer wins. Later calls are ignored until terminate, and passing null
        // leaves the instance uninitialised.
        if (null != sharedInstance._peer) {
            // already initialized
            return;
        }

        sharedInstance._peer = peer;
    }

    /**
     * @en Clears the Peer held by the shared Navigator instance.
     * @ja 共有Navigatorインスタンスが保持するPeerを解放します。
     */
    public static void terminate() {
        Navigator sharedInstance = getSharedInstance();
        if (null == sharedInstance._peer) {
            // not initialized
            return;
        }

        // After this, getUserMedia returns null until initialize is called again.
        sharedInstance._peer = null;
    }

    /**
     * @en Obtains MediaStream through the initialized Peer.
     * @ja 初期化済みのPeerを通じてMediaStreamを得る。
     *
     * @param constraints @en Setting of the getUserMedia ( {@link MediaConstraints} ) @ja getUserMediaの設定
     * @return @en An instance of MediaStream if succeeded, <code>null</code> otherwise @ja 成功した場合は、MediaStreamのインスタンスを返す。また失敗した場合は、<code>null</code>を返す
     */
    public static MediaStream getUserMedia(MediaConstraints constraints) {
        Navigator sharedInstance = getSharedInstance();
        // Returns null when no Peer is set, without calling into it.
        if (null == sharedInstance._peer) {
            return null;
        }

        return sharedInstance._peer.getUserMedia(constraints);
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {}
    }

    private Navigator() { }
}
