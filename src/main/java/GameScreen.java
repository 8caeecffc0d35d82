/*
 * Draws and drives a four-page menu over the logo: new case, career record, main menu and mission
 * briefing. Key codes -3 and -4 cycle menuIndex through 1..4, select keys act on the current page,
 * and every key ends with a synchronous repaint. startGame sets up a case in the static case and
 * career stores and in MainGameCanvas's place and person tables. startMode chooses between a fresh
 * career, a new case, a resumed save or no game.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen {

	/**
	 * Current page, from 1 to 4; handleKey wraps it at both ends and startGame forces it to 4.
	 */
	private int menuIndex;
	private String text;
	
	/**
	 * Set by startGame and copied to MapScreen.gameStarted when the player departs.
	 */
	public static boolean gameStarted ;
	/**
	 * Chooses what startGame does: 1 fresh career, 3 new case, 2 resume saved data, 0 no game; any
	 * other value changes only active and menuIndex.
	 */
	public static int startMode ;
	private RecordStore store;
	private MainGameCanvas owner;
	
		
	public GameScreen(MainGameCanvas site) {
		menuIndex = 1;
		owner = site;
	}
	
	private int textLength;
	private Image logo;
	public static Image sceneImage;
	public void paint(Graphics g) {
		
		// The logo is loaded on the first paint and kept; if loading fails the field stays null,
		// and the next paint tries again.
		if(logo==null)
		{
		  try {
			   logo = Image.createImage("/logo04.png");
			   g.drawImage(logo, 0, 0, Graphics.TOP|Graphics.LEFT);
			 } catch(Exception e) {}
		}else
		{
		  g.drawImage(logo, 0, 0, Graphics.TOP|Graphics.LEFT);
		}
		System.out.println("current=== "+menuIndex);
		switch (menuIndex) {
			case 1: 
				{
				  g.setColor(0xffff);
				  g.drawString("新案件", MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight - 18, Graphics.HCENTER | Graphics.TOP);
				  g.setColor(0xFFFF00);
				  text = "如果完成不了任务就换一个。";
				  textLength = text.length();
				  int lineWidth = 7;
				  // Splits the text into chunks of lineWidth characters and draws chunk r at y =
				  // (r + 4) * 18, so this 13-character text gives rows at 72 and 90.
				  for (int i = 0; i < textLength; i += lineWidth) {
					  g.drawString(text.substring(i, i+lineWidth > textLength ? textLength : i + lineWidth), MainGameCanvas.screenWidth / 2, (i + 4 * lineWidth) / lineWidth * 18, Graphics.HCENTER | Graphics.TOP);
				  }
				}
				break;
				
			case 2:
				{
				  g.setColor(0xffff);
				  g.drawString("资料", (MainGameCanvas.screenWidth / 2), (MainGameCanvas.screenHeight - 18), Graphics.HCENTER | Graphics.TOP);
				  g.setColor(0xFFFF00);
				  g.drawString("资 料", (MainGameCanvas.screenWidth / 2), 52, Graphics.HCENTER | Graphics.TOP);
				  g.drawString("级别：", 20, 80, Graphics.LEFT | Graphics.TOP);
				  g.drawString(SpyStore.getLevelName(), 54 + 2, 80, Graphics.LEFT | Graphics.TOP);
				  g.drawString("破案记录：", 20, 98, Graphics.LEFT | Graphics.TOP);
				  // Each level's denominator matches its promotion threshold in SpyStore.advance;
				  // level 6 and above show no count.
				  if (SpyStore.level == 1) {
				    g.drawString(Integer.toString(SpyStore.levelProgress) + "/30", 80, 98, Graphics.LEFT | Graphics.TOP);
				  }else if (SpyStore.level == 2) {
						g.drawString(Integer.toString(SpyStore.levelProgress) + "/40", 80, 98, Graphics.LEFT | Graphics.TOP);
				  } else if (SpyStore.level == 3) {
						g.drawString(Integer.toString(SpyStore.levelProgress) + "/50", 80, 98, Graphics.LEFT | Graphics.TOP);
				  } else if (SpyStore.level == 4) {
						g.drawString(Integer.toString(SpyStore.levelProgress) + "/60", 80, 98, Graphics.LEFT | Graphics.TOP);
				  } else if (SpyStore.level == 5) {
						g.drawString(Integer.toString(SpyStore.levelProgress) + "/70", 80, 98, Graphics.LEFT | Graphics.TOP);
				  }
				  
				  
				}
				break;
				
			case 3:
				{
				 g.setColor(0xffff);
				 g.drawString("主菜单", (MainGameCanvas.screenWidth / 2), (MainGameCanvas.screenHeight - 18), Graphics.HCENTER | Graphics.TOP);
				 g.setColor(0xFFFF00);
				 g.drawString("温 馨 提 示", (MainGameCanvas.screenWidth / 2), 52, Graphics.HCENTER | Graphics.TOP);
				 text = "如果你是新手，还是先看看帮助吧！所有你想要的东西，你都可以在这里找到答案！";
				 textLength = text.length();
				 int lineWidth = 10;
				 for (int i = 0; i < textLength; i += lineWidth) {
					 g.drawString(text.substring(i, i+lineWidth > textLength ? textLength : i + lineWidth), (MainGameCanvas.screenWidth / 2), (i + 4 * lineWidth) / lineWidth * 18, Graphics.HCENTER | Graphics.TOP);
				 }
				}
				break;
				
			case 4: 
				{
				  int cursor = 12;
				  g.setColor(0xffff);
				  g.drawString("出发", MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight - 18, Graphics.HCENTER | Graphics.TOP);
				  g.setColor(0xFFFF00);
				  g.drawString("任务简报", (MainGameCanvas.screenWidth / 2), 52, Graphics.HCENTER | Graphics.TOP);
				  g.drawString("委托人：", cursor, 80, Graphics.LEFT | Graphics.TOP);
				  g.drawString("国际刑警组织", 60, 80, Graphics.LEFT | Graphics.TOP);
				  int lineWidth = cursor;
				  // target is used as a 1-based index; startGame sets it in 1..40.
				  text = "找到并抓获：" + CaseData.targetNames[EbookStore.target - 1];
				  textLength = text.length();
				  // Each chunk holds 12 characters, and chunk r is drawn at y = (r + 2) * 18 + 62,
				  // so the first line is at 98 and the second at 116.
				  for (int i = 0; i < textLength; i += lineWidth) {
					 g.drawString(text.substring(i, (i+lineWidth > textLength ? textLength : i + lineWidth)), 12, (i + 2 * lineWidth) / lineWidth * 18 + 52 + 10, Graphics.LEFT | Graphics.TOP);
				  }
				  
				  // number of lines taken so far decides where the next rows go
				  cursor = 4 ;
				  // One line of target text puts the place row at 62 + 54 = 116, just below it;
				  // two lines put it at 134, below the second line.
				  if (textLength <= lineWidth * 1) {
					  cursor = 3;
				  } else if (textLength <= lineWidth * 2) {
					  cursor = 4;
				  }
				  int off = 18 * cursor;
				  g.drawString("地点：", 12, 62 + off, Graphics.LEFT | Graphics.TOP);
				  int gotoStringOff = 36;
				  // casePlace is 1-based; startGame sets it in 1..40.
				  g.drawString(CaseData.locations[EbookStore.casePlace - 1][0], 12 + gotoStringOff, 62 + off, Graphics.LEFT | Graphics.TOP);
				  // The deadline row sits one row below the place row.
				  off = 18 * (cursor +1);
				  g.drawString("期限：24小时", 12, 62 + off, Graphics.LEFT | Graphics.TOP);
				  
				}
				break;
		}
	}
	
	protected void handleKey(int keyCode) {
		
		switch (keyCode) {
		
		// Code -3 steps back and -4 steps forward, wrapping from 1 to 4 and from 4 to 1.
		case -3:
			menuIndex--;
			if (menuIndex <= 0) {
				menuIndex = 4;
			}
			break;
			
			
		case -4:
			menuIndex++;
			if (menuIndex >= 5) {
				menuIndex = 1;
			}
			break;
		}
		
		switch (keyCode) {
		// Codes -5 and -6 both select the current page; page 2 has no select action.
		case -5:
			case -6:
				if (menuIndex == 3) {// main menu
					sceneImage = null;
					System.gc();               
					owner.screenState = 1;
				}else if (menuIndex == 4) {// depart
					
					// Departing restores the full 24 energy and clears acted, so the first
					// consumeEnergy on the map costs nothing.
					SpyStore.energy = 24;
		            SpyStore.acted = false;
		            System.gc();
		            // Copied before startScreen and startThread run.
		            MapScreen.gameStarted = gameStarted;
		            owner.mapScreen.startScreen();
		            owner.mapScreen.startThread();
		            owner.screenState = 6;
					
				}else if (menuIndex == 1) {// new case
				   
			            startMode = 3;
			            startGame();
			            // startGame leaves menuIndex at 4, the briefing page of this screen.
			            owner.screenState = 5;
			            
				  
				}
				break;
			// Code -7 returns to screen state 1 from any page and drops sceneImage so it can be
			// collected.
			case  -7:
				sceneImage = null;
				System.gc();               
				owner.screenState = 1;
				break;
	    }
		//  send the display update request at the end of key processing
		owner.repaint();
		owner.serviceRepaints();
	}
    
	public void startGame()
	{
		SpyStore.active = true;
		menuIndex = 4;
		// Modes 1 and 3 build a new case on freshly reset tables; only mode 1 also restarts and
		// saves the career.
		if (startMode == 1 || startMode == 3) {
           MainGameCanvas.resetPlaces();
           MainGameCanvas.resetPersons();
           gameStarted = true;
           
           if (startMode == 1) {
              SpyStore.reset();
              SpyStore.save();
           }
           // Runs before the case is drawn because reset zeroes casePlace, target and caseNo.
           EbookStore.reset();

          Random random = new Random();
          // The person index is 0..55 and the place index 0..39. places[i][1] holds the person
          // index plus one, and persons[...][7] holds the 1-based place id.
          int randomId = (random.nextInt() >>> 1) % 56;
          // Flags the chosen person with 1 in column 6; column 7 gets the place id below, linking
          // person and place in both directions.
          MainGameCanvas.persons[randomId][6] = 1;
          random = new Random();
          int i = (random.nextInt() >>> 1) % 40;          
          EbookStore.casePlace = i + 1;
          MainGameCanvas.places[i][1] = randomId + 1;
          MainGameCanvas.places[i][3] = 1;
          MainGameCanvas.persons[randomId][7] = EbookStore.casePlace;
          random = new Random();
          // caseNo and target are drawn independently in 1..40, apart from the person placed
          // above.
          EbookStore.caseNo = (random.nextInt() >>> 1) % 40 + 1;
          random = new Random();
          EbookStore.target = (random.nextInt() >>> 1) % 40 + 1;
          // The new case is saved at once, so a later resume in mode 2 can restore it.
          EbookStore.save();
    } else if (startMode == 2) {
          // Resuming resets the tables and case fields first, then loads the career and then the
          // case; a missing spy store is ignored, and the career keeps its current values.
          MainGameCanvas.resetPlaces();
          MainGameCanvas.resetPersons();
          EbookStore.reset();
          GameScreen.gameStarted = true;
          try {
             store = RecordStore.openRecordStore("spy", false);
             try {
                SpyStore.load(store.getRecord(1));
             } finally {
                store.closeRecordStore();
             }
             store = null;
          } catch (RecordStoreException e) {}
          try {
             store = RecordStore.openRecordStore("ebook", false);
             try {
                EbookStore.load(store.getRecord(1));
                Random random = new Random();
                // A random person is placed at the loaded case place, the same way a new case
                // places one.
                int randomId = (random.nextInt() >>> 1) % 56;
                MainGameCanvas.persons[randomId][6] = 1;
                MainGameCanvas.persons[randomId][7] = EbookStore.casePlace;
                MainGameCanvas.places[EbookStore.casePlace - 1][1] = randomId + 1;
                MainGameCanvas.places[EbookStore.casePlace - 1][3] = 1;
             } finally {
                store.closeRecordStore();
             }
             store = null;
          } catch (Exception e) {
             // A saved case that cannot be read (no store or record, or a record too short to
             // hold casePlace) gives way to a new case; the career stays.
             startMode = 3;
             startGame();
          }
    } else if (startMode == 0) {
       // Mode 0 only clears the flag; menuIndex has already been set to 4 above.
       GameScreen.gameStarted = false;
    } 
    	
	}
}
