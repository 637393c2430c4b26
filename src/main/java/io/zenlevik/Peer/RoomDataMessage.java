package io.zenlevik.Peer;

/**
 * @en Data that a Room dispatches with the DATA event.
 * @ja DATAイベントで発行されるデータ。
 */
public class RoomDataMessage {
    /**
     * @en Peer ID of the sender. @ja 送信元のpeer ID
     */
    public final String peerId;
    /**
     * @en Data: String or byte[]. @ja データ（String型またはbyte[]型）
     */
    public final Object data;

    RoomDataMessage(String peerId, Object data) {
        this.peerId = peerId;
        this.data = data;
    }
}
