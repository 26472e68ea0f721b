/*
 * Wraps one MIDI Player loaded from a classpath resource and can play it once, loop it or stop it;
 * all three do nothing if loading failed. loadAll fills fixed slots of a caller's array and can
 * start one clip right away. The clip listens to its own player. After a stop or end event it
 * frees the player's resources, first recreating the player if it has been closed.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// preloaded audio clip
public class SoundClip implements PlayerListener
{
    private Player player;
    private String filename;
    // JSR-135's PlayerListener.STOPPED_AT_TIME, which MicroEmulator's MMAPI lacks
    private static final String STOPPED_AT_TIME = "stoppedAtTime";

    /**
     * The array must have at least 16 slots. Slots not named here are left untouched.
     */
    public static void loadAll(SoundClip[] audioArray, boolean playBeginGame) {
        audioArray[0] = new SoundClip("/good_hit.mid");
        audioArray[1] = new SoundClip("/bad_hit.mid");
	audioArray[6] = new SoundClip("/bonus_row.mid");
        audioArray[11] = new SoundClip("/bonus_big_chunk.mid");
        audioArray[12] = new SoundClip("/game_over.mid");
	audioArray[15] = new SoundClip("/warning_near_end.mid");
        audioArray[14] = new SoundClip("/bomb.mid");
       if (playBeginGame && audioArray[15]!=null) {
            audioArray[15].playOnce();
        }
    }

    public SoundClip() {
        Log.logVerbose("Calling load sound");
    }

    public SoundClip(String filename) {
        this.filename = filename;
        load();
    }

    private void load() {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(filename), "audio/midi");
            player.addPlayerListener(this);
        } catch(Exception exc) {
            System.out.println("error loading : " + filename);
            exc.printStackTrace();
        }
    }

    public void playLooped() {
        if (player == null) return;
        try {
            // In MMAPI a loop count of -1 repeats indefinitely.
            player.setLoopCount(-1);
            player.start();
        } catch(MediaException exc) {
            exc.printStackTrace();
        }
    }

    public void playOnce() {
        if (player == null) return;
        try {
            player.setLoopCount(1);
            player.start();
        } catch(MediaException exc) {
            exc.printStackTrace();
        }
    }

    public void stop() {
        if (player == null) return;
        try {
            player.stop();
        } catch(MediaException exc) {
            exc.printStackTrace();
        }
    }

    public void playerUpdate(Player player,
			     String event,
			     Object eventdata) {
        System.out.println("player update called; event: " + event);
       // Events are matched by reference against the listener constants. The player parameter is
       // ignored in favour of the field, which load may just have replaced.
       if(event==PlayerListener.STOPPED || event==PlayerListener.END_OF_MEDIA || event==PlayerListener.CLOSED || event==STOPPED_AT_TIME || event==PlayerListener.DEVICE_UNAVAILABLE) {
            try {
                System.out.println("player deallocated becuase of :" + event);
                if (this.player.getState() == Player.CLOSED) {
                    // MicroEmulator's MIDI player closes itself at the end of the media
                    load();
                }
                // Deallocating releases the player's resources; a later start acquires them again.
                this.player.deallocate();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }
}
