/*
 * Picks 退出 on the main menu, then waits until the emulator drops the MIDlet's context and no
 * longer reports it as the current MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J21: 退出 ends the MIDlet. */
public class ExitTest extends Game {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		show("退出");
		display().keyPressed(OK);
		until(new Check() { public boolean ok() { return MIDletBridge.getMIDletContext(midlet) == null; }});
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
