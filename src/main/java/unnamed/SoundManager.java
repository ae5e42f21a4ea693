/*
 * Keeps a table of named sounds and at most one current Player. registerSound stores a five-slot
 * entry: source, MIME type, looping flag, loop count and latest Player. play builds a Player from
 * the entry through loadPlayer and replaces the current one; stop closes it, setVolume sets the
 * level index both use, and releaseAll closes each entry's Player. soundEnabled and volume are
 * static, so they apply to every instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundManager implements PlayerListener {
    static byte soundEnabled = 1;
    /**
     * VolumeControl levels indexed by volume 0 to 3; level 0 is silence.
     */
    static byte[] volumeLevels = {0, 16, 48, 127};
    static byte volume = 2;
    Hashtable players = new Hashtable();
    String currentName = "";
    Player currentPlayer;
    boolean looping = true;
    static String lastMessage = "";

    public final void releaseAll() {
        // An entry that was never loaded has a null player, and an already closed player throws;
        // both are caught per entry, so the loop continues.
        for (Enumeration enumeration = this.players.keys(); enumeration.hasMoreElements(); ) {
            try {
                Object[] entry = (Object[]) this.players.get(enumeration.nextElement());
                Player player = (Player) entry[4];
                player.stop();
                player.deallocate();
                player.close();
            } catch (Exception e) {
            }
        }
    }

    public final void registerSound(String name, String filename, String mimeType, boolean looping, int loopCount) {
        Object[] entry = new Object[5];
        entry[0] = filename;
        entry[1] = mimeType;
        entry[2] = new Boolean(looping);
        entry[3] = new Integer(loopCount);
        entry[4] = null;
        this.players.put(name, entry);
    }

    public final void play(String name) {
        if (soundEnabled == 1) {
            System.out.println(new StringBuffer().append("Sound on ").append(this.currentName).append(" player ").append(this.currentPlayer).append(" name ").append(name).toString());
            // A different name always replaces the current player. If loadPlayer returns null,
            // currentName is already updated and start raises a caught NullPointerException,
            // leaving currentPlayer null, so a repeat call with that name reloads.
            if (!this.currentName.equals(name)) {
                try {
                    if (this.currentPlayer != null) {
                        this.currentPlayer.stop();
                        this.currentPlayer.deallocate();
                        this.currentPlayer.close();
                        System.gc();
                    }
                    Player newPlayer = loadPlayer(name);
                    this.currentName = name;
                    this.currentPlayer = newPlayer;
                    this.currentPlayer.start();
                } catch (Exception exception) {
                    System.err.println(new StringBuffer().append("play (stop) ").append(exception).toString());
                }
            } else if (this.currentPlayer != null && this.currentPlayer.getState() != Player.CLOSED) {
            } else {
                // Reached for the same name only when there is no player or it is CLOSED. A live
                // player for that name is left alone.
                try {
                    if (this.currentPlayer != null) {
                        this.currentPlayer.stop();
                        this.currentPlayer.deallocate();
                        this.currentPlayer.close();
                        System.gc();
                    }
                    Player newPlayer = loadPlayer(name);
                    this.currentName = name;
                    this.currentPlayer = newPlayer;
                    this.currentPlayer.start();
                } catch (Exception exception) {
                    System.err.println(new StringBuffer().append("play (stop) ").append(exception).toString());
                }
            }
        }
    }

    public final void setVolume(byte volume) {
        SoundManager.volume = volume;
        // Volume 0 closes the current player instead of setting a level. A negative value is
        // stored but not applied, and an index above 3 throws inside the try and is ignored.
        if (volume == 0) {
            stop();
        } else if (this.currentPlayer != null && volume >= 0) {
            try {
                ((VolumeControl) ((Controllable) this.currentPlayer).getControl("VolumeControl")).setLevel(volumeLevels[volume]);
            } catch (Exception exception) {
            }
        }
    }

    public final Player loadPlayer(String name) {
        Player player = null;
        try {
            Object[] entry = (Object[]) this.players.get(name);
            InputStream stream;
            if (entry[0] instanceof String) {
                // A String source loads as a resource through String.class, so a path like "/t1"
                // is absolute. Any other source must be a ByteArrayInputStream.
                stream = "a".getClass().getResourceAsStream((String) entry[0]);
            } else {
                stream = (ByteArrayInputStream) entry[0];
            }
            player = Manager.createPlayer(stream, (String) entry[1]);
            // entry[4] is set before realize, so releaseAll can reach the player even if preparing
            // it fails. On failure the method returns the partly prepared player, or null.
            entry[4] = player;
            player.realize();
            player.prefetch();

            this.looping = ((Boolean) entry[2]).booleanValue();
            // A loop count of -1 repeats indefinitely, and the new player starts at the level for
            // the current static volume.
            player.setLoopCount(((Integer) entry[3]).intValue());
            ((VolumeControl) ((Controllable) player).getControl("VolumeControl")).setLevel(volumeLevels[volume]);


        } catch (Exception exception) {
            System.err.println(new StringBuffer().append(name).append("Add Sound ").append(exception).toString());
        }
        return player;
    }

    public final void stop() {
        if (this.currentPlayer != null) {
            try {
                this.currentPlayer.stop();
                this.currentPlayer.deallocate();
                this.currentPlayer.close();
                // Clearing currentName makes the next play of any name, even the same one, build a
                // new player.
                this.currentPlayer = null;
                this.currentName = "";
            } catch (Exception exception) {
                System.err.println(new StringBuffer().append("stop ").append(exception).toString());
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Only the "deviceUnavailable" event is handled, and it only sets looping; other events
        // are ignored.
        if (event.equals("deviceUnavailable")) {
            try {
                this.looping = true;
            } catch (Exception exception) {
            }
        }
    }
}
