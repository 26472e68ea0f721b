/*
 * Moves sound requests onto one worker thread. Callers enqueue play-once, loop and stop requests
 * under the object's lock. run handles one request per pass and waits on the lock when all three
 * queues are empty. After shutdown, new play requests are refused and queued ones are dropped
 * unplayed, but stop requests are still carried out before the worker exits.
 */
package unnamed;

import java.util.Vector;

public class SoundQueue implements Runnable {
    public Thread worker = null;
    public boolean stopped = true;
    public Vector playOnceQueue;
    public Vector stopQueue;
    public Vector loopQueue;
    
    public SoundQueue() {
        start();
    }
    /**
     * Waits at most one second, releasing the lock meanwhile. It returns when woken or when the
     * time runs out, not necessarily after the worker has finished.
     */
    public synchronized void shutdown() {
        stopped = true;
        this.notifyAll();
        if(worker != null && worker.isAlive()) {
            try {
                wait(1000);
            } catch (Exception exc) {
                // ok
            }
        }
    }

    public void start() {
        // Acts only when stopped, so each start makes fresh queues and one new worker. The
        // constructor calls it, so a new queue is already running.
        if(stopped) {
            stopped=false;
            playOnceQueue = new Vector();
            stopQueue = new Vector();
            loopQueue = new Vector();
            worker = new Thread(this);
            worker.start();
        }

    }

    public synchronized void enqueuePlayOnce(SoundClip clip) {
        if(!stopped) {
            playOnceQueue.addElement(clip);
            this.notify();
        }
    }

    public synchronized void enqueueLoop(SoundClip clip) {
        if(!stopped) {
            loopQueue.addElement(clip);
            this.notify();
        }
    }

    /**
     * Unlike play requests, stop requests are accepted after shutdown, so sounds can still be
     * stopped while the worker drains.
     */
    public synchronized void enqueueStop(SoundClip clip) {
        stopQueue.addElement(clip);
        this.notify();
    }

    public void run() {
        while(true) {
            try {
                // one request per pass; play-once requests are always checked first
                SoundClip playClip;
                if (playOnceQueue.size() > 0) {
                    playClip = (SoundClip) playOnceQueue.firstElement();
                    playOnceQueue.removeElementAt(0);
                    if (!stopped) playClip.playOnce();
                    continue;
                }

                if (loopQueue.size() > 0) {
                    playClip = (SoundClip) loopQueue.firstElement();
                    loopQueue.removeElementAt(0);
                    if (!stopped) playClip.playLooped();
                    continue;
                }

                if (stopQueue.size() > 0) {
                    playClip = (SoundClip) stopQueue.firstElement();
                    stopQueue.removeElementAt(0);
                    playClip.stop();
                    continue;
                }

                synchronized(this) {
                    if (stopped==true && stopQueue.size()==0) {
                        return;
                    }

                    // Sizes are checked again under the lock. Without this, a request enqueued
                    // after the unlocked checks above would be missed and its notify lost.
                    if (stopped!=true && playOnceQueue.size()==0 && loopQueue.size()==0 && stopQueue.size()==0) wait();
                }
            } catch (Exception exc) {
                System.out.println("AudioThread: " + exc.toString());
            }
        }
    }
}
