/*
 * Checks that each hit plays a clip until sound is switched off, and that the sound queue's worker
 * plays a clip queued just as it goes to wait.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class SoundTest {
  /**
   * Players that reached the end of their media, each counted once.
   */
  private final Vector played = new Vector();

  /**
   * Fires at the cursor, listening to the hit clips' players as they are now:
   * MicroEmulator's player closes at its end, and the clip opens a new one.
   */
  private void hit() throws Exception {
    PlayerListener listener = (player, event, data) -> {
      // Each play opens a new player, so counting distinct players counts plays.
      if (event == PlayerListener.END_OF_MEDIA && !played.contains(player)) {
        played.addElement(player);
      }
    };
    for (int clip = 0; clip < 2; clip++) {
      ((Player) get(game.sounds[clip], "player")).addPlayerListener(listener);
    }
    keys(FIRE);
  }

  @Test
  public void everyHitPlaysAClipUntilSoundIsTurnedOff() throws Exception {
    start();
    keys(FIRE);
    hit();
    assertTrue(waitFor(() -> played.size() == 1));
    hit();
    assertTrue(waitFor(() -> played.size() == 2));
    // Key 115 turns sound off; a second press turns it back on.
    keys(115);
    assertFalse(game.isSoundOn());
    hit();
    // A second's wait shows that no further clip played while sound was off.
    Thread.sleep(1000);
    assertEquals(2, played.size());
    keys(115);
    hit();
    assertTrue(waitFor(() -> played.size() == 3));
  }

  @Test
  public void aClipQueuedAsTheWorkerGoesToWaitIsPlayed() throws Exception {
    final SoundQueue queue = new SoundQueue();
    final CountDownLatch playing = new CountDownLatch(1), locked = new CountDownLatch(1),
        next = new CountDownLatch(1);
    queue.enqueuePlayOnce(new SoundClip() {
      public void playOnce() {
        playing.countDown();
        try {
          locked.await();
        } catch (InterruptedException e) {
        }
      }
    });
    // The first clip now holds the worker inside playOnce until locked is released.
    playing.await();
    synchronized (queue) {
      // Lets the first clip return while this thread holds the queue's monitor.
      locked.countDown();
      // the worker has found the queues empty and waits for the lock
      assertTrue(waitFor(() -> queue.worker.getState() == Thread.State.BLOCKED));
      queue.enqueuePlayOnce(new SoundClip() {
        public void playOnce() {
          next.countDown();
        }
      });
    }
    // The second clip must still play, within five seconds, once the monitor is released.
    assertTrue(next.await(5, TimeUnit.SECONDS));
  }
}
