/*
 * Keeps a table of at most ten initials and scores in the "Scores" record store, draws it as a
 * sprite, and runs initials entry for a new qualifying score. offerScore switches to entry mode,
 * handleKey edits the initials until FIRE calls commitInitials, which inserts the score, stores
 * the table and returns to the table view. Static members separately read a sound option from
 * "Options" and save, load or delete one score and level pair in "SaveGame". Each write deletes
 * and recreates its store so the data sits in the single record that reads fetch as record 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * Show high scores and record new top scores.
 */
public class HighScores extends Sprite {
  /** Option read from the "Options" record store. */
  private static boolean soundEnabled = true;

  public String title;
  public FontHolder labelFont;
  public FontHolder scoreFont;
  /**
   * Parallel to scores: the name at index i belongs to the score at index i, and both are kept
   * highest score first.
   */
  public Vector names;
  public Vector scores;
  /**
   * Score waiting for initials while mode is 1; set by offerScore and consumed by commitInitials.
   */
  public int pendingScore;
  public StringBuffer initials;
  /**
   * 0 shows the score table, 1 shows initials entry; paint and handleKey both branch on it.
   */
  public int mode = 0;
  /**
   * Index of the initial being edited, held between 0 and 2 by handleKey.
   */
  public int cursor = 0;
  /**
   * Gap in pixels between the initials baseline and the cursor underline.
   */
  public static int lineGap = 4;

  public HighScores(String title, short width, short height) {
    // Default initials, replaced by loadScores with the last initials stored, so a returning
    // player starts from their previous entry.
    initials = new StringBuffer("A");
    this.title = title;
    loadScores();
    labelFont =
      FontHolder.createFont(Font.FACE_PROPORTIONAL,
                            Font.STYLE_PLAIN,
                            Font.SIZE_SMALL);
    scoreFont =
      FontHolder.createFont(Font.FACE_PROPORTIONAL,
                            Font.STYLE_BOLD,
                            Font.SIZE_SMALL);

    this.width = width;
    this.height = height;
  }

  private void beginEntry(int score) {
    mode = 1;
    pendingScore = score;
    cursor = 0;
  }

  /**
   * A positive score qualifies if it beats any stored score or the table has fewer than ten
   * entries. For example, with ten scores whose lowest is 100, offering 150 starts entry and
   * returns true, while offering 100 returns false because ties do not beat.
   */
  public boolean offerScore(int score) {
    if (score <= 0) {
      return false;
    }
    for (int i = 0; i < scores.size(); i++) {
      if (score > ((Integer) scores.elementAt(i)).intValue()) {
        beginEntry(score);
        return true;
      }
    }

    if (scores.size() < 10) {
      beginEntry(score);
      return true;
    }
    return false;
  }

  /**
   * Inserts pendingScore before the first strictly lower score, so a score equal to existing ones
   * goes after them. With scores 500, 300 and a pending 300, the new entry lands at index 2. If no
   * lower score exists and there is room, it is appended.
   */
  public void commitInitials() {
    boolean committed = false;
    for (int i = 0; i < scores.size(); i++) {
      Integer cur = (Integer) scores.elementAt(i);
      if (pendingScore > cur.intValue()) {
        scores.insertElementAt(new Integer(pendingScore), i);
        names.insertElementAt(initials.toString(), i);
        storeScores();
        committed = true;
        break;
      }
    }

    // Runs only when the loop found no lower score, so a score never gets inserted twice.
    if (scores.size() < 10 && !committed) {
      int index = scores.size();
      scores.insertElementAt(new Integer(pendingScore), index);
      names.insertElementAt(initials.toString(), index);
      storeScores();
    }

    // Cap it at ten entries.
    if (scores.size() > 10) {
      scores.setSize(10);
    }
    // Returns to the table view whether or not the score was added.
    mode = 0;
  }

  public static boolean isSoundEnabled() {
    return soundEnabled;
  }

  /**
   * Returns false when the store is empty or reading fails, leaving soundEnabled at its earlier
   * value, which is true unless a previous load changed it.
   */
  public static boolean loadOptions() {
    RecordStore optionStore = null;
    try {
      optionStore =
        RecordStore.openRecordStore("Options", true);
      Log.logVerbose("Options open");
      // Opening with create set makes an empty store on first run, so an empty store means no
      // options have been saved yet.
      if (optionStore.getNumRecords() < 1) {
        optionStore.closeRecordStore();
        return false;
      }
      byte[] buffer = optionStore.getRecord(1);
      Log.logVerbose("Got record 1");
      ByteArrayInputStream input = new ByteArrayInputStream(buffer);
      DataInputStream ds = new DataInputStream(input);
      soundEnabled = ds.readBoolean();
      ds.close();
      Log.logVerbose("Finished reading options");
      optionStore.closeRecordStore();
    } catch (Exception e) {
      Log.logVerbose(e.toString());
      Log.logVerbose(e.getMessage());
      try {
        if (optionStore != null) {
          optionStore.closeRecordStore();
        }
      } catch (RuntimeException ignore) {
        // Ignore.
      } catch (Exception ignore) {
        // Ignore.
      }
      // Any failure, including a record too short for readBoolean, falls back to the unchanged
      // option value.
      return false;
    }

    return true;
  }

  private static int savedLevel = -1;
  private static int savedScore = -1;

  /**
   * Fills savedScore and savedLevel from record 1; on an empty store or a read failure they keep
   * their earlier values, which start at -1.
   */
  private static boolean loadSaveGame() {
    RecordStore saveStore = null;
    try {
      saveStore =
        RecordStore.openRecordStore("SaveGame", true);
      Log.logVerbose("Save game open");
      if (saveStore.getNumRecords() < 1) {
        saveStore.closeRecordStore();
        return false;
      }
      byte[] buffer = saveStore.getRecord(1);
      Log.logVerbose("Got record 1");
      ByteArrayInputStream input = new ByteArrayInputStream(buffer);
      DataInputStream ds = new DataInputStream(input);
      // Reads score before level, matching the order saveGame writes them.
      savedScore = ds.readInt();
      savedLevel = ds.readInt();
      ds.close();
      Log.logVerbose("Finished reading save game");
      saveStore.closeRecordStore();
    } catch (Exception e) {
      Log.logVerbose(e.toString());
      Log.logVerbose(e.getMessage());
      try {
        if (saveStore != null) {
          saveStore.closeRecordStore();
        }
      } catch (RuntimeException ignore) {
        // Ignore.
      } catch (Exception ignore) {
        // Ignore.
      }
      return false;
    }
    return true;
  }


  public static boolean tryLoadSaveGame() {
    return loadSaveGame();
  }

  public static int getSavedLevel() {
    return savedLevel;
  }

  public static void setSavedLevel(int level) {
    savedLevel = level;
  }

  public static int getSavedScore() {
    return savedScore;
  }

  public static void setSavedScore(int score) {
    savedScore = score;
  }

  /**
   * The store is opened with create set first so that it exists and the delete does not fail when
   * no game was ever saved.
   */
  public static boolean deleteSaveGame() {
    try {
      Log.logVerbose("About to open store");
      RecordStore.openRecordStore("SaveGame", true).
        closeRecordStore();
      RecordStore.deleteRecordStore("SaveGame");
    } catch (Exception e) {
      Log.logVerbose(e.toString());
      Log.logVerbose(e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Negative values are refused, so a stored pair is never negative, which leaves -1 free as the
   * "nothing loaded" value of savedScore and savedLevel.
   */
  public static boolean saveGame(int score, int level) {
    if (score < 0 || level < 0) {
      return false;
    }

    RecordStore saveStore = null;
    try {
      Log.logVerbose("About to open store");
      // Deleting and recreating the store drops the old record, so the single new record is the
      // one loadSaveGame finds as record 1.
      RecordStore.openRecordStore("SaveGame", true)
        .closeRecordStore();
      RecordStore.deleteRecordStore("SaveGame");
      saveStore =
        RecordStore.openRecordStore("SaveGame", true);
      Log.logVerbose("Real store open");
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      DataOutputStream ds = new DataOutputStream(output);
      ds.writeInt(score);
      ds.writeInt(level);
      ds.close();
      byte[] outBuffer = output.toByteArray();
      int res =
        saveStore.addRecord(outBuffer, 0, outBuffer.length);
      Log.logVerbose("Wrote data to record " + res);
      saveStore.closeRecordStore();
    } catch (Exception e) {
      Log.logVerbose(e.toString());
      Log.logVerbose(e.getMessage());
      closeStore(saveStore);
      return false;
    }

    return true;
  }

  /** Closes a store left open by a failed write, so that it can be deleted and written again. */
  private static void closeStore(RecordStore store) {
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception ignore) {
      // Ignore.
    }
  }

  /**
   * Record layout: an int count, the last initials as UTF, then count pairs of UTF name and int
   * score. If reading fails partway, the entries read so far stay in the vectors.
   */
  private void loadScores() {
    names = new Vector();
    scores = new Vector();

    RecordStore scoreStore = null;
    try {
      scoreStore = RecordStore.openRecordStore("Scores", true);
      Log.logVerbose("Real store open");
      if (scoreStore.getNumRecords() < 1) {
        scoreStore.closeRecordStore();
        return;
      }
      byte[] buffer = scoreStore.getRecord(1);
      Log.logVerbose("Got record 1");
      ByteArrayInputStream input = new ByteArrayInputStream(buffer);
      DataInputStream ds = new DataInputStream(input);
      // The count is capped at ten so a damaged or larger record cannot grow the table beyond its
      // limit.
      int numScores = ds.readInt();
      if (numScores > 10) {
        numScores = 10;
      }
      String initialsRead = ds.readUTF();
      initials = new StringBuffer(initialsRead);
      for (int i = 0; i < numScores; i++) {
        String name = ds.readUTF();
        int score = ds.readInt();
        scores.addElement(new Integer(score));
        names.addElement(name);
      }
      ds.close();
      Log.logVerbose("Finished reading high scores");
      scoreStore.closeRecordStore();
    } catch (Exception e) {
      Log.logVerbose(e.toString());
      Log.logVerbose(e.getMessage());
      try {
        if (scoreStore != null) {
          scoreStore.closeRecordStore();
        }
      } catch (RuntimeException ignore) {
        // Ignore.
      } catch (Exception ignore) {
        // Ignore.
      }
    }
  }

  /**
   * Writes the layout loadScores reads, with at most ten entries, after deleting and recreating
   * the store so the data is record 1. Failures are only logged, so the in-memory table can differ
   * from the stored one.
   */
  private void storeScores() {
    RecordStore scoreStore = null;
    try {
      Log.logVerbose("About to open store");
      RecordStore.openRecordStore("Scores", true).
        closeRecordStore();
      RecordStore.deleteRecordStore("Scores");
      scoreStore = RecordStore.openRecordStore("Scores", true);
      Log.logVerbose("Real store open");
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      DataOutputStream ds = new DataOutputStream(output);
      int numScores = scores.size();
      if (numScores > 10) {
        numScores = 10;
      }
      ds.writeInt(numScores);
      ds.writeUTF(initials.toString());
      for (int i = 0; i < numScores; i++) {
        Integer score = (Integer) scores.elementAt(i);
        ds.writeUTF((String) names.elementAt(i));
        ds.writeInt(score.intValue());
      }
      ds.close();
      byte[] outBuffer = output.toByteArray();
      int res = scoreStore.addRecord(outBuffer, 0, outBuffer.length);
      Log.logVerbose("Wrote data to record " + res);
      scoreStore.closeRecordStore();
    } catch (Exception e) {
      Log.logVerbose(e.toString());
      Log.logVerbose(e.getMessage());
      closeStore(scoreStore);
    }
  }

  /**
   * Groups digits in threes with commas, padding each inner group to three digits. Trace for 1005:
   * lastPart 5 and score 1, so "5" gets "00" and a comma to make ",005", then the leading 1 gives
   * "1,005". 1234567 gives "1,234,567".
   */
  private String formatScore(int score) {
    StringBuffer sb = new StringBuffer(10);
    while (score >= 1000) {
      int lastPart = score % 1000;
      score = score / 1000;
      sb.insert(0, lastPart);
      // Without this padding, 1005 would print as "1,5".
      if (lastPart < 10) {
        sb.insert(0, "00");
      } else if (lastPart < 100) {
        sb.insert(0, "0");
      }
      sb.insert(0, ",");
    }
    sb.insert(0, score);
    return sb.toString();
  }

  public void paint(GraphicsContext g) {
    // don't show if not active
    if (!shown || !visible) { return; }

    int w = width;
    int h = height;

    g.setFont(labelFont);
    FontMetrics labelMetrics = g.getFontMetrics();

    g.setFont(scoreFont);

    FontMetrics scoreMetrics = g.getFontMetrics();

    g.setColor(new Color(255, 255, 204));  
    g.fillRect(x, y, w, h);
    g.setColor(Color.BLACK);
    g.drawRect(x, y, w - 1, h - 1);

    // Local y is a running offset from the sprite's top; each draw adds the field this.y, which it
    // hides.
    int y = labelMetrics.getHeight();

    if (mode == 0) {
      String headline = "High Scores";
      g.setFont(scoreFont);
      int width = scoreMetrics.stringWidth(headline);
      g.setColor(Color.RED);
      g.drawString(headline, (w-width)/2 + x, y + this.y);

      y += labelMetrics.getHeight() + 2;

      g.setFont(labelFont);
      int prevScore = 0;
      int prevRank = 1;
      int entry = 0;
      g.setColor(Color.BLACK);
      String extraSpace = "  ";
      while (entry < scores.size() && entry < 10) {
        Integer score = (Integer) scores.elementAt(entry);
        String name = (String) names.elementAt(entry);
        int scoreValue = score.intValue();
        int rank = entry + 1;
        // Equal scores share a rank. Scores 500, 500, 300 show ranks 1, 1, 3, because rank falls
        // back to entry plus one once the scores differ.
        if (scoreValue == prevScore) {
          rank = prevRank;
        }
        prevScore = scoreValue;
        prevRank = rank;
        // Ranks 1 to 9 get two leading spaces to roughly line up with the two-digit rank 10.
        if (rank == 10) {
          extraSpace = "";
        }
        g.drawString(extraSpace + rank + ". " + name, 2 + x, y + this.y);
        String scoreText = formatScore(scoreValue);
        // Scores are right-aligned three pixels inside the right border.
        g.drawString(scoreText, w - 3 - labelMetrics.stringWidth(scoreText) + x, y + this.y);
        y += labelMetrics.getHeight();
        entry++;
      }
    }
    else if (mode == 1) {
      // The entry view restarts its own vertical layout from two label lines down.
      y = labelMetrics.getHeight() * 2;
      String scoreText = "Score " + formatScore(pendingScore);
      int scoreTextWidth = scoreMetrics.stringWidth(scoreText);
      g.drawString(scoreText, (w-scoreTextWidth)/2 + x, y + this.y);

      String headline = "High Score!";
      y += labelMetrics.getHeight() * 3 / 2;
      int headlineWidth = scoreMetrics.stringWidth(headline);
      g.setColor(Color.RED);
      g.drawString(headline, (w-headlineWidth)/2 + x, y + this.y);

      g.setFont(labelFont);
      String changeInitials = "Enter initials";
      y += labelMetrics.getHeight() * 2;
      int cinitialsWidth = labelMetrics.stringWidth(changeInitials);
      g.setColor(Color.BLACK);
      g.drawString(changeInitials, (w-cinitialsWidth)/2 + x, y + this.y);

      final int PAD = 10;
      y += PAD;
      int areaHeight = labelMetrics.getHeight() * 4 / 2;
      g.setColor(Color.WHITE);
      // Framed white field for the initials, inset PAD pixels from each side. A grey outline
      // offset by one pixel is drawn under a white outline to give a shadowed edge.
      g.fillRect(PAD + x, y + this.y, w - PAD * 2, areaHeight);
      g.setColor(Color.GRAY);
      g.drawRect(PAD + 1 + x, y + 1 + this.y, w - PAD * 2 + 1, areaHeight + 1);
      g.setColor(Color.WHITE);
      g.drawRect(PAD + x, y + this.y, w - PAD * 2, areaHeight);

      g.setColor(Color.BLUE);

      // center the text
      int space = (areaHeight + labelMetrics.getHeight()) / 3;
      y += 4 + space;
      g.setFont(scoreFont);
      String entered = initials.toString();
      // Centring uses the width of three fixed letters rather than the entered text, so the
      // initials' left edge stays put as letters change or are added.
      String changeableInitials = "ABC";
      int cwidth = scoreMetrics.stringWidth(changeableInitials);
      g.drawString(entered, (w-cwidth)/2 + x, y + this.y);
      y += lineGap;
      // underline the character at the cursor
      int start = scoreMetrics.stringWidth(entered.substring(0, cursor));
      int cursorWidth = scoreMetrics.stringWidth(entered.substring(cursor, cursor + 1));
      start += (w-cwidth)/2;
      g.drawLine(start + x, y + this.y, start + cursorWidth + x, y + this.y);
    }
  }


  /**
   * Only acts in entry mode. Only FIRE reports the key as consumed, though the arrow keys also
   * change state, and every key in this mode triggers a redraw.
   */
  public boolean handleKey(int action) {
    boolean consumed = false;
    if (mode == 1) {
      switch (action) {
      case Canvas.FIRE:
        // confirm the initials
        consumed = true;
        commitInitials();
        break;
      case Canvas.LEFT:
        if (cursor > 0) {
          cursor--;
        }
        break;
      case Canvas.RIGHT:
        // Moving right past the last initial appends an 'A', so the cursor always has a character
        // under it; three initials is the limit.
        if (cursor < 2) {
          cursor++;
        }
        if (initials.length() < cursor + 1) {
          initials.append('A');
        }
        break;
      case Canvas.DOWN:
        // DOWN steps forward through the cycle space, A to Z, then back to space.
        char currentChar = initials.charAt(cursor);
        if (currentChar == ' ') {
          currentChar = 'A';
        } else {
          currentChar++;
        }
        if (currentChar > 'Z') {
          currentChar = ' ';
        }
        initials.setCharAt(cursor, currentChar);
        break;
      case Canvas.UP:
        // UP steps the same cycle backwards: space goes to Z, and A goes to space.
        currentChar = initials.charAt(cursor);
        if (currentChar == ' ') {
          currentChar = 'Z';
        } else {
          currentChar--;
        }
        if (currentChar < 'A') {
          currentChar = ' ';
        }
        initials.setCharAt(cursor, currentChar);
        break;
      }
      refresh();
    }
    return consumed;
  }
}
