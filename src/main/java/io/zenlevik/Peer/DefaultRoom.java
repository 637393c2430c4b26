package io.zenlevik.Peer;

/**
 * The Room that {@link Peer#joinRoom} creates. close leaves the room through the native engine, which answers with
 * CLOSE.
 */
final class DefaultRoom extends Room {

    private native void nativeClose();

    DefaultRoom(long context, Peer provider) {
        super(context, provider);
    }

    @Override
    public void close() {
        nativeClose();
    }
}
