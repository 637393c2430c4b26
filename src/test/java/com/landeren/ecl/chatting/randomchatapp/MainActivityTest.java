/*
 * Checks the video chat screen end to end under Robolectric. A second room member, built with
 * PeerTest.Joined, must receive the screen's stream and have its own stream shown on the remote
 * canvas. An ERROR raised through the room must become a toast. Destroying the activity must make
 * the screen leave the room.
 */
package com.landeren.ecl.chatting.randomchatapp;

import static org.junit.Assert.assertEquals;

import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.PeerTest;
import io.zenlevik.Peer.Room;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void secondUserIsShownErrorsToastedAndTheChatLeavesOnDestroy() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity chat = controller.get();
        String chatPeerId = chat.localStream.getPeerId();
        assertEquals(1, chat.localCanvas.getChildCount());

        PeerTest.Joined second = new PeerTest.Joined(chat.getString(R.string.room_name), Room.RoomEventEnum.STREAM,
                Room.RoomEventEnum.PEER_LEAVE, Room.RoomEventEnum.REMOVE_STREAM);
        assertEquals(chatPeerId, ((MediaStream) second.next(Room.RoomEventEnum.STREAM)).getPeerId());
        // Polls up to 500 times, 10 ms apart (about 5 s in all), because the STREAM callback
        // reaches the view only through runOnUiThread; TestData.idle is called on each pass.
        for (int i = 0; i < 500 && chat.remoteStream == null; i++) {
            Thread.sleep(10);
            TestData.idle();
        }
        assertEquals(second.stream.getPeerId(), chat.remoteStream.getPeerId());
        assertEquals(1, chat.remoteCanvas.getChildCount());

        // The private handler is called by reflection, so ERROR is raised with a chosen type and
        // message without any real failure.
        Method onError = Room.class.getDeclaredMethod("handleRoomEventError", String.class, String.class);
        onError.setAccessible(true);
        onError.invoke(chat.room, "room-error", "invalid log messages.");
        assertEquals("invalid log messages.", ShadowToast.getTextOfLatestToast());

        // Going through pause, stop and destroy runs onDestroy, which closes the room; the second
        // member then expects PEER_LEAVE and REMOVE_STREAM carrying the screen's peer id.
        controller.pause().stop().destroy();
        assertEquals(chatPeerId, second.next(Room.RoomEventEnum.PEER_LEAVE));
        assertEquals(chatPeerId, ((MediaStream) second.next(Room.RoomEventEnum.REMOVE_STREAM)).getPeerId());
        // The second member releases its room and peer the same way the activity does.
        second.room.close();
        second.peer.destroy();
    }
}
