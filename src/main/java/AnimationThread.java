/*
 * Runs a short timed animation on its own thread, then hands control back to the map through
 * MapScreen's static fields. All state is static. The constructor creates the Random that
 * chooseLayout draws from, and chooseLayout has to set mode to 1 or 2 before run starts.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public class AnimationThread implements Runnable {
	 private static Random random;
	 private static int[][] frames;
	 private static int mode;
	 private static int step;
	 private static int tick = 0;
	 private static int progress;
	 private static Image[] images = new Image[2];
	 private static final int[][] pattern1 = {{0, 0}, {-70, 0}, {-140, 0},{0, -70}, {-70, -70}, {-140, -70}};
	 private static final int[][] pattern2 = {{0, 0},{0, -70}};
	 private static int choice;
	 
	 public AnimationThread()
	 {
		 random = new Random();
	 }
	 
	 public static void chooseLayout()
	 {
		 progress = 0;
		 // The unsigned shift makes the value non-negative, so choice is always 1 or 2.
		 choice = (random.nextInt() >>> 1) % 2 +1;
		 switch(choice)
		 {
		 	case 1:
		 	 mode = 1;
		 	 frames = pattern1;
		 	 break;
		 	case 2:
		 	 mode = 2;
		 	 step = 22;
		 	 frames = pattern2;
		 	 break;
		 }
	 }
	 
	 public void run()
	 {
		while(true)
		{	
			++tick;
			if(mode == 1)
			{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException interruptedexception) { }
				// Mode 1 ends on the sixth pass, before that pass's 200 ms sleep: five passes of
				// 300 ms plus one of 100 ms.
				if(tick >= 6){
					tick = 0;
					break;
				}
			} else 
			if(mode == 2)
			{
				// Mode 2 adds 22 per pass, so it reaches 176 after eight passes of 200 ms each.
				if(progress >= 176){
					tick = 0;
					break;}
				if(tick >= 2)
					tick = 0;
				progress += step;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e){}
		}
		// animation finished: release the frames and hand control back to the map
		images[mode - 1] = null;
		MapScreen.panel = 1;
		MapScreen.caseSolved = false;
		System.gc();		
	 }

}
