// Stand-in for the SDK's closed native engine (signalling server connection and media), with RoomServer.java.
package io.zenlevik.Peer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DefaultRoom.class)
public class ShadowDefaultRoom extends ShadowRoom {
    @Implementation
    protected void nativeClose() {
        RoomServer.leave(member);
    }
}
