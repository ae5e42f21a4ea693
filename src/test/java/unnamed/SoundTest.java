package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The game music loads from its resource and starts; pause stops it; volume applies;
 * quitting releases the players. With no audio line the failure to open it is only logged.
 */
public class SoundTest {
    @Test
    public void gameMusicStartsStopsOnPauseAndTakesTheVolume() {
        Phone.start();
        Phone.startDifficulty(0);
        SoundManager sound = BaseCanvas.soundPlayer;
        assertEquals("t1", sound.currentName);
        assertEquals("audio/midi", sound.currentPlayer.getContentType());
        assertEquals(Player.STARTED, sound.currentPlayer.getState());

        Phone.press(Phone.RIGHT_SOFT);
        assertNull(sound.currentPlayer);
        // Volume row: Medium, then High
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.FIRE);
        assertEquals(3, SoundManager.volume);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> sound.currentPlayer != null, 3000, "music to restart");
        assertEquals(Player.STARTED, sound.currentPlayer.getState());

        Player music = sound.currentPlayer;
        // Quitting releases the players
        sound.releaseAll();
        assertEquals(Player.CLOSED, music.getState());

        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(0, SoundManager.volume);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.sleep(300);
        assertNull(sound.currentPlayer);
    }
}
