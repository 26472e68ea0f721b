/*
 * Help from the start menu must show the "Help" form, and its Back command must return to the game
 * canvas with the whole menu shown.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class HelpTest {
  @Test
  public void helpOpensTheFormAndBackReturnsToTheMenu() throws Exception {
    final CollapseGame game = start();
    final Display display = Display.getDisplay(midlet);
    keys(DOWN, FIRE);
    assertTrue(waitFor(() -> display.getCurrent() instanceof Form));
    Form help = (Form) display.getCurrent();
    assertEquals("Help", help.getTitle());
    // The command goes straight to the MIDlet, as a press of the Back soft key would.
    midlet.commandAction(midlet.helpBackCommand, help);
    assertTrue(waitFor(() -> display.getCurrent() == game.getCanvas()));
    // State 0 is the start menu.
    assertEquals(0, state());
    assertTrue(shown(START) && shown(HELP) && shown(HIGH_SCORES) && shown(EXIT));
  }
}
