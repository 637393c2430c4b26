package io.zenlevik.Peer;

/**
 * @en Error that a Room dispatches with the ERROR event.
 * @ja ERRORイベントで発行されるエラー。
 */
public class PeerError {
    /**
     * @en Error type, for example "room-error". @ja エラーの種類（例: "room-error"）
     */
    public final String type;
    /**
     * @en Error message. @ja エラーメッセージ
     */
    public final String message;

    PeerError(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
