/*
 * Application entry point: builds the game canvas once, shows it whenever the application starts
 * or resumes, and clears the display on destroy; pausing does nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HolmesMIDlet extends MIDlet{

	public Display display;
	private MainGameCanvas menuScreen;

    public HolmesMIDlet()
    {
        menuScreen = new MainGameCanvas(this);
        display = Display.getDisplay(this);
    }

    protected void startApp ()
    {
		display.setCurrent(menuScreen);
    }

    protected void pauseApp ()
    {
    }

    protected void destroyApp (boolean unconditional)
    {
        display.setCurrent(null); 
    }

}
