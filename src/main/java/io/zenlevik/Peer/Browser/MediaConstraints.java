package io.zenlevik.Peer.Browser;

/**
 * @en Settings of {@link Navigator#getUserMedia}. The defaults take the front camera and the microphone.
 * @ja {@link Navigator#getUserMedia} の設定。デフォルトではフロントカメラとマイクを使用します。
 */
public class MediaConstraints {
}
