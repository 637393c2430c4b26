// Stand-in for the SDK's closed native engine (signalling server connection and media), with RoomServer.java.
package io.zenlevik.Peer;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Room.class)
public class ShadowRoom {
    @RealObject
    private Room room;
    RoomServer.Member member;

    @Implementation
    protected void nativeInitialize(Peer peer,
            @ClassName("io.zenlevik.Peer.Room$NativeRoomEventListener") Object listener) {
        member = (RoomServer.Member) RoomServer.get(RoomServer.contextOf(room, Room.class));
        RoomServer.attach(member, listener);
    }

    @Implementation
    protected void nativeDispose() {
        RoomServer.dispose(RoomServer.contextOf(room, Room.class));
    }

    @Implementation
    protected boolean nativeSendString(String data) {
        return RoomServer.send(member, data);
    }

    @Implementation
    protected boolean nativeSendByteArray(byte[] buffer) {
        return RoomServer.send(member, buffer);
    }

    @Implementation
    protected void nativeGetLog() {
        RoomServer.sendLog(member);
    }

    @Implementation
    protected void nativeCloseConnection() {
        RoomServer.closeConnections(member);
    }

    @Implementation
    protected void nativeCloseConnection(String remotePeerId) {
        RoomServer.closeConnection(member, remotePeerId);
    }

    @Implementation
    protected String nativeGetRoomName() {
        return member.roomName;
    }
}
