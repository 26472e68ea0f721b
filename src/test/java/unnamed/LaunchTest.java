package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;

public class LaunchTest {
  @Test
  public void opensTheMenuOverAFullGridAndPlaysTheWarning() throws Exception {
    CollapseGame game = start();
    assertSame(game.getCanvas(), Display.getDisplay(midlet).getCurrent());
    assertTrue(shown(START) && shown(HELP) && shown(HIGH_SCORES) && shown(EXIT));
    assertFalse(shown(RESUME));
    assertTrue(game.isCurrentScene(game.m_gameScene[START]));
    assertEquals(80, blocks(game));
    Player warning = (Player) get(game.sounds[15], "player");
    assertNotEquals(Player.UNREALIZED, warning.getState());
  }
}
