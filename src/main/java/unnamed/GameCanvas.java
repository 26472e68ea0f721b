/*
 * Hosts the game screen. Before the render thread starts it shows a loading display with a splash,
 * a progress bar and a message; after that it shows a scene of widgets repainted through a shared
 * dirty rectangle. Callers drive setMessageProgress and addProgress, then call loadLevel and
 * startRenderThread. From then on RenderThread calls tickFrame, which merges changed regions into
 * dirtyRect through markDirty, requests a repaint, and waits until drawContent has painted and
 * cleared wakeFlag. Sounds are queued through a SoundQueue, and stopApp shuts down the queue, the
 * thread and the offscreen buffer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class GameCanvas extends BaseScreen {
	public void enableAudio() {
		audioReady = true;
	}

	public void setSplash(final LoadedImage splash) {
		this.splash = splash;
	}

	public void initGame(final NameHolder listener, final Object canvas,
			final String title, int step) {
		this.loadingListener = listener;
		this.loadingTitle = title;
		this.loadingStep = step;
		System.out.println(copyright);
	}

	private void wakeUp() {}

	private final boolean optionOff = false;
	private final boolean optionOn = true;

	public void redrawAll() {
		Log.logDebug("Redrawing all");
		markDirty(null);

		for (int i = 0; i < m_gameScene.length; i++) {
			if (m_gameScene[i] instanceof Group) {
				((Group) m_gameScene[i]).reset();
			}
		}
	}

	public int fps = 40;
	public boolean visible = true;
	public LoadedImage background = null;
	public boolean dirty = false;
	public Widget[] m_gameScene = null;
	public Rect dirtyRect = new Rect(0, 0, 0, 0);
	public int frameCount = 0;
	public KeyMapper screen = null;
	private Vector pending = new Vector();
	public RenderThread renderThread = null;
	public boolean started = false;
	public boolean finishing = false;
	public volatile boolean running = false;
	public volatile boolean stopped = false;
	public volatile boolean paused = false;
	public int soundIndex = 0;
	public boolean soundEnabled = true;
	public Object[] sounds = null;
	public SoundClip music = null;
	public SoundQueue soundPlayer = new SoundQueue();
	public String dataFileName = null;
	public NameHolder loadingListener = null;
	public String loadingTitle = null;
	public int loadingStep = 0;
	public int[] loadingIndices = null;
	public String[] imageNames = null;
	public String[] soundNames = null;
	public String[] extraNames = null;
	public int progress = 0;
	public int progressTicks = 0;
	public boolean audioReady = false;
	public boolean hasLoaded = false;
	public static String copyright = "(c) 1998-2004 PuzzleCo, Inc. ";
	public static String copyrightFooter = "(c)2004 PuzzleCo,Inc. ";
	public String homeUrl = "http://www.puzzleco.example";
	public LoadedImage splash = null;
	public String loadingMessage = "Loading...";
	public boolean soundOn = true;
	private Rect dirtyBuffer = new Rect(0, 0, 0, 0);
	public GraphicsContext offscreen = null;
	public Rect tmpRect = new Rect();
	private volatile boolean wakeFlag = false;

	/**
	 * Queues a stop for the music and for each clip before shutting the queue down. It then asks
	 * the render thread to stop at its next loop check and clears the reference, so
	 * startRenderThread will build a new thread; the offscreen field is cleared before the buffer
	 * is released.
	 */
	public synchronized void stopApp() {
		int i;

		System.out.println("stopped applet");

		if (soundPlayer != null) {
			stopSound(music);
			if (sounds != null) {
				for (i = 0; i < sounds.length; i++) {
					stopSoundAt(i);
				}
			}
			soundPlayer.shutdown();
		}

		RenderThread renderer2 = renderThread;
		if (renderer2 != null) {
			renderer2.requestStop();
			renderThread = null;
		}

		final GraphicsContext offscreen2 = offscreen;
		offscreen = null;
		if (offscreen2 != null) {
			offscreen2.release();
		}

		stopped = true;
	}

	// Ticks the sprites and repaints the dirty area until asked to stop
	class RenderThread extends Thread {
		private GameCanvas canvas;
		private boolean stopRequested;
		private long lastTime = 0;
		private long maxGap = 0;
		private long totalTime = 0;
		private int samples = 0;

		{
			canvas = GameCanvas.this;
			stopRequested = false;
			wakeUp();
			start();
		}

		public void requestStop() {
			stopRequested = true;
		}
		
		public void run() {
			int sleepTime = 20;
			boolean gotDirty = false;
			
			try {
				while (stopRequested == false) {
					
					// The timing fields only record figures. A sample is added on the pass after a
					// dirty frame, so its gap covers that frame's repaint and wait.
					final long now = System.currentTimeMillis();
					final long diff = now - lastTime;

					if (lastTime != 0 && diff > maxGap) {
						maxGap = diff;
					}
					if (gotDirty) {
						samples++;
						totalTime += diff;
						gotDirty = false;
					}

					lastTime = now;

					// tick
					canvas.tickFrame();

					// paint
					sleepTime = 20;
					if (dirty) {
						gotDirty = true;

						// wakeFlag is raised before the repaint and cleared by drawContent once
						// painting is done. After a dirty frame the sleep is 60 ms instead of 20
						// ms.
						wakeFlag = true;
						repaint();
						sleepTime = 60;
					}

					// sleep
					if (sleepTime > 0) {
						Thread.sleep(sleepTime);
					}

					// wait until the repaint has been drawn
					int count = 30;
					while (canvas.wakeFlag && !stopRequested && count > 0) {
						count--;
						Thread.sleep(50);
					}
					if (count == 0) { // got stuck
						Log.logVerbose("** Got stuck in an infinite loop in RenderThread");
					}
				}
			} catch (InterruptedException e) {
				// intentionally blank
			}
		}
	}

	/**
	 * Releases the splash, which only paintLoading draws, and creates a thread only if none
	 * exists. It then starts the sound queue and loops the music. The final repaint goes to
	 * drawContent's sprite branch because started is now set.
	 */
	public void startRenderThread() {
		started = true;

		if (splash != null) {
			splash.release();
			splash = null;
		}

		if (renderThread == null) {
			Log.logVerbose("Starting the render thread");
			renderThread = new RenderThread();
		}

		if (soundPlayer != null) {
			soundPlayer.start();
			playSound(music);
		}

		stopped = false;
		repaint();
	}

	/**
	 * Setting finishing makes setMessageProgress ignore later calls and makes both paint paths
	 * draw the message box. Before start the canvas is repainted directly; after start only dirty
	 * is set, and the render thread repaints on its next pass.
	 */
	public void setMessage(final String message) {
		finishing = true;
		loadingMessage = message;
		if (!started) {
			repaint();
		} else {
			dirty = true;
		}
	}

	/**
	 * Returns early when nothing has changed or after setMessage has run. A progress of 0 or less
	 * keeps the old percentage but still replaces the message.
	 */
	public void setMessageProgress(final String message, int progress) {
		if (progress == this.progress && message.equals(loadingMessage)) {
			return;
		}

		if (finishing) {
			return;
		}

		loadingMessage = message;
		if (progress > 0) {
			this.progress = progress;
		}
		repaint();
	}

	/**
	 * p is an absolute percentage, not an increment; for example addProgress(20, 0) sets progress
	 * to 20. Values above 100 are clamped to 100, a repaint happens only when the value changes,
	 * and t is added to progressTicks.
	 */
	public void addProgress(int p, int t) {
		progressTicks += t;
		if (p != progress) {
			if (p > 100) {
				p = 100;
			}
			progress = p;
			repaint();
		}
	}

	public void reportProgress(int doneCount, final int totalCount) {}

	// restarts the sound queue if it was shut down
	public void resumeAudio() {
		if (audioReady && soundPlayer != null) {
			soundPlayer.start();
		}
	}

	// a player's action changed the scene: paint all of it again
	public void onInteraction() {
		markDirty(null);
	}

	/**
	 * Turning sound off stops the music and each clip. Turning it on restarts only the looping
	 * music.
	 */
	public void setSoundOn(boolean soundEnabled) {
		soundOn = soundEnabled;
		if (soundEnabled == false) {
			stopSound(music);
			if (sounds != null) {
				for (int i = 0; i < sounds.length; i++) {
					stopSoundAt(i);
				}
			}
		} else {
			playSound(music);
		}
	}

	/**
	 * A clip is queued only when the index is below the array length, the slot holds a clip, sound
	 * is on and a queue exists. These clips play once, while playSound loops its clip.
	 */
	public void playSoundAt(int index) {
		if (sounds != null && index < sounds.length 
				&& sounds[index] != null && soundOn && soundPlayer != null) {
			Log.logVerbose("Start sound " + index);
			soundPlayer.enqueuePlayOnce((SoundClip) sounds[index]);
		}
	}

	public void playSound(SoundClip clip) {
		if (clip != null && soundOn && soundPlayer != null) {
			soundPlayer.enqueueLoop(clip);
		}
	}

	public void stopSoundAt(int index) {
		if (sounds != null && sounds[index] != null && soundPlayer != null) {
			soundPlayer.enqueueStop((SoundClip) sounds[index]);
		}
	}

	public void stopSound(SoundClip clip) {
		if (clip != null && soundPlayer != null) {
			soundPlayer.enqueueStop(clip);
		}
	}
	
	public void loadLevel(LoadedImage[] images, Object[] s) {
		markDirty(null);
		
		sounds = s;
		imageNames = null;
	}

	/**
	 * Each non-null widget receives the frame number and the shared dirtyBuffer, which is cleared
	 * first. The results are OR-ed into a local flag that shadows the field, and if any result is
	 * true the buffer is merged through markDirty. frameCount advances only while a scene is set.
	 */
	public synchronized void tickFrame() {
		final Widget[] sprites = this.m_gameScene;

		if (sprites != null) {
			boolean dirty = false;
			dirtyBuffer.set(0, 0, 0, 0);
			
			for (int i = 0; i < sprites.length; i++) {
				final Widget sprite = sprites[i];
				if (sprite != null) {
					dirty |= sprite.handleEvent(frameCount, dirtyBuffer);
				}
			}
			if (dirty) {
				markDirty(dirtyBuffer);
			}

			frameCount++;
		}
	}

	/**
	 * Draws a black box half the canvas size, centred; for example a 176x208 canvas gives an
	 * 88x104 box at (44, 52). The message is then split at each newline, and each line is drawn
	 * offset from the centre column by half of its width plus 4. Each line moves down one font
	 * height plus 4 before it is drawn.
	 */
	public void paintLoadingBar(GraphicsContext g) {
		FontMetrics metrics = g.getFontMetrics();
		g.setColor(Color.BLACK);

		int w1 = getWidth() / 2;
		int h1 = getHeight() / 2;
		int x1 = w1 / 2;
		int y1 = h1 / 2;

		g.fillRect(x1, y1, w1, h1);
		g.setColor(Color.WHITE);

		int y = y1;
		int h2 = metrics.getHeight() + 4;
		String msg = loadingMessage;

		int pos = 0;
		while (true) {
			pos = msg.indexOf('\n');
			String line;
			if (pos == -1) {
				line = msg;
			} else {
				line = msg.substring(0, pos);
				msg = msg.substring(pos + 1);
			}

			int width = metrics.stringWidth(line) + 4;

			int x2 = w1 - width / 2;

			y += h2;

			g.drawString(line, x2, y);

			if (pos == -1) {
				break;
			}
		}
	}

	/**
	 * While finishing, only the red background and the message box are drawn. Otherwise the splash
	 * is centred horizontally at the top, its four margins are filled red, and a 300-pixel bar
	 * sits near the bottom. For example, progress 20 fills 20*300/100 = 60 pixels purple and the
	 * remaining 240 gray.
	 */
	public void paintLoading(GraphicsContext g) {
		if (finishing) {
			g.setColor(Color.DARK_RED);
			g.fillRect(0, 0, getWidth(), getHeight());
			paintLoadingBar(g);
			return;
		}

		FontMetrics metrics = g.getFontMetrics();
		int width = getWidth();
		int height = getHeight();

		g.setColor(Color.DARK_RED);

		int consoleHeight;

		synchronized (this) {
			if (splash != null) {
				int splashWidth = splash.getWidth();
				int splashHeight = splash.getHeight();
				int x = (width - splash.getWidth()) / 2;
				int y = 0;
				g.drawImage(splash, x, y, null);

				g.fillRect(0, 0, x, height);
				g.fillRect(0, 0, width, y);
				g.fillRect(0, y + splashHeight, width, height - y - splashHeight);
				g.fillRect(x + splashWidth, 0, width - x - splashWidth, height);

				consoleHeight = height - metrics.getHeight() - 18;
			} else {
				g.fillRect(0, 0, width, height);
				consoleHeight = height - metrics.getHeight() - 20;
			}
		}

		g.setColor(Color.WHITE);
		g.drawRect(width / 2 - 150 - 2, consoleHeight - 10, 150 * 2 + 4, 10 * 2);
		g.setColor(new Color(0x99, 0x00, 0x99));
		g.fillRect(width / 2 - 150, consoleHeight - 9, progress * (150 * 2) / 100, 10 * 2 - 1);
		g.setColor(Color.GRAY);
		g.fillRect(width / 2 - 150 + progress * (150 * 2) / 100, consoleHeight - 9, (150 * 2) - progress * (150 * 2) / 100, 10 * 2 - 1);
		g.setColor(Color.WHITE);

		// When progress is above 0, the percentage is appended to the message. The text is drawn
		// in white over four black copies offset diagonally by one pixel, which outlines it.
		String msg = loadingMessage;
		if (progress > 0) {
			msg += " " + progress + "%";
		}
		int x = (width - metrics.stringWidth(msg)) / 2;
		int y = consoleHeight + 2;
		
		g.setColor(Color.BLACK);
		g.drawString(msg, x - 1, y - 1);
		g.drawString(msg, x - 1, y + 1);
		g.drawString(msg, x + 1, y + 1);
		g.drawString(msg, x + 1, y - 1);
		g.setColor(Color.WHITE);
		g.drawString(msg, x, y);
		
		if(hasLoaded == false) {
	        FontHolder oldFont = g.getFontHolder();
		    FontHolder font = FontHolder.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		    g.setFont(font);
		    
		    g.setColor(Color.WHITE);
			g.drawString(copyrightFooter, 1, height - 5);
		    g.setFont(oldFont);
		}
	}

	/**
	 * Before started, the loading screen is painted. After that, painting is clipped to the dirty
	 * region, and wakeFlag is cleared under the same lock, which ends the render thread's wait.
	 */
	public void drawContent(GraphicsContext graphics) {
		graphics.resetClip();
		if (started) {
			synchronized (this) {
				if (dirtyRect.width > 0) {
					graphics.clipRect(dirtyRect.x, dirtyRect.y, 
							dirtyRect.width, dirtyRect.height);
				}
				paintSprites(graphics);
				graphics.resetClip();
				wakeFlag = false;
			}
		} else {
			paintLoading(graphics);
		}
	}

	/**
	 * A null region means the whole canvas, and a zero-width region is ignored. The first region
	 * is copied in, and later ones are merged with include until paintSprites resets dirtyRect to
	 * zero width.
	 */
	public synchronized void markDirty(final Rect region) {
		if (region != null && region.width == 0) {
			return;
		}

		dirty = true;
		if (region == null) {
			dirtyRect.set(0, 0, getWidth(), getHeight());
		} else if (dirtyRect.width == 0) {
			dirtyRect.set(region.x, region.y, region.width, region.height);
		} else {
			dirtyRect.include(region);
		}
	}

	/**
	 * A zero-width dirtyRect means no clip, so every widget is painted; otherwise widgets whose
	 * bounds miss the rectangle are skipped. The rectangle is reset after painting, and while
	 * finishing the message box is drawn over the scene.
	 */
	public synchronized void paintSprites(GraphicsContext graphics) {
		if (graphics == null) {
			return;
		}

		dirty = false;
		graphics.setColor(Color.DARK_RED);

		if (dirtyRect.width > 0) {
			graphics.clipRect(dirtyRect.x, dirtyRect.y, 
					dirtyRect.width, dirtyRect.height);
		}
		
		for (int i = 0; i < m_gameScene.length; i++) {
			if (m_gameScene[i] != null) {
				if (dirtyRect.width > 0
						&& !dirtyRect.intersects(m_gameScene[i].computeBounds(tmpRect))) {
					continue;
				}
				m_gameScene[i].paint(graphics);
			}
		}

		dirtyRect.set(0, 0, 0, 0);
		graphics.resetClip();

		if (finishing) {
			graphics.setColor(Color.BLACK);
			int w1 = getWidth() / 2;
			int h1 = getHeight() / 2;
			int x1 = w1 / 2;
			int y1 = h1 / 2;
			graphics.fillRect(x1, y1, w1, h1);
			graphics.setColor(Color.WHITE);
			paintLoadingBar(graphics);
		}
	}

	public boolean isReady() {
		return false;
	}

	public String[] getLoadedSounds() {
		return soundNames;
	}

	public String[] getImageNames() {
		return imageNames;
	}

	/**
	 * An empty (0x0) destination receives a copy of dirtyRect; otherwise dirtyRect is merged into
	 * the destination.
	 */
	public void fillDirty(Rect dest) {
		if (dest.width == 0 && dest.height == 0) {
			dest.set(dirtyRect.x, dirtyRect.y, 
					dirtyRect.width, dirtyRect.height);
		} else {
			dest.include(dirtyRect);
		}
	}

	public void pause() {}
	public void unpause() {}

	public boolean isMenuOpen() {
		return false;
	}

	public boolean saveGame() {
		return false;
	}

	/**
	 * Loads the stored options and takes the sound setting from them. The return value reports
	 * whether the options loaded.
	 */
	public boolean loadAudio() {
		boolean ok = HighScores.loadOptions();
		soundOn = HighScores.isSoundEnabled();
		return ok;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

}
