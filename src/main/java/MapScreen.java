/*
 * Runs the in-case screen of a detective game on a MIDP canvas. paint draws the current place, an
 * action menu and whichever report or list a set of static flags selects, and handleKey turns key
 * codes into changes to those flags and menu positions. run is a background loop that repaints
 * after each 100 ms sleep and carries out deferred work. The shared array current holds the place
 * the player is at; travelling swaps in a row from the move list, run walks a map cursor toward
 * current[4], current[5], and arrive reopens the menu. Actions pass through the laying, waitReport
 * and returning flags, so a report opened by one key press is closed only by a later one.
 * startScreen must set running before startThread, and the run thread changes the same static
 * fields that paint and handleKey read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScreen implements Runnable 
{
	   private static String text;
	   private Image rimUpImage;
	   private Image rimDownImage;
	   private Image parts1Set2;
	   private Image parts2Set2;
	   private Image parts3Set2;
	   private Image parts4Set2;
	   private Image parts1Set1;
	   private Image parts2Set1;
	   private Image parts3Set1;
	   private Image parts4Set1;
	   private Image arrowImage;
	   private Image dialogImage;
	   /**
	    * Image caches: scenes are indexed by place id modulo 15, and figures and heads by modulo
	    * 8. paint fills the slots lazily, and they are nulled on travel, on exit and when an
	    * arrest report closes.
	    */
	   private Image[]sceneImages=new Image[15];
	   private Image[]humanImages=new Image[8];
	   private Image[]humanHeadImages=new Image[8];
	   private Image barImage;
	   /**
	    * Frame 0..2 of the arrow strip, advanced once per paint.
	    */
	   private byte arrowFrame;	   
	   /**
	    * Which input group handleKey serves: 1 the action menus, 2 the move list, 3 the profile
	    * editor. With 0, only the exit key and report closing act.
	    */
	   public static byte panel;
	   /**
	    * Highlighted action 0..3: case analysis (profile), move, search, arrest.
	    */
	   private static byte option;
	   /**
	    * Move list row 1..6, where 6 is cancel and 0 means none.
	    */
	   private static byte choice;
	   /**
	    * Profile editor row 2..7 (gender through car), 0 meaning none.
	    */
	   private static byte settingIndex;
	   /**
	    * Arrivals since the case began; arrive requires more than 2 before the case can be solved.
	    */
	   private static int moves;
	   private byte level;
	   private boolean dialogOpen;
	   /**
	    * Rows from buildMoveChoices; a chosen row is assigned to current, so rows share its
	    * layout.
	    */
	   private static int [][]candidates;
	   private static int [][]locations;
	   private static int [] hairIndex;
	   private static int [] skinIndex;
	   private static int [] clothesIndex;
	   private static int [] carsIndex;
	   private static int [][] connectedPlaces;//保存周边城市
	   public static boolean gameStarted = false;
	   public static boolean running;
	   /**
	    * True while a walk is in progress: run moves the cursor and paint shows the map.
	    */
	   private static boolean showMap;	   
	   private static boolean showWitness;
	   private static boolean showEvidence;		   
	   private static boolean showMoves;
	   private static boolean showProfile;
	   private static boolean publishInfo;
	   private static boolean loadMoves;
	   /**
	    * Set by run one tick after an action; the next key press then closes the report in
	    * handleKey.
	    */
	   private static boolean waitReport;
	   /**
	    * Set by an action key; run turns it into waitReport on its next pass.
	    */
	   private static boolean laying;
	   /**
	    * A list choice waiting for run's confirming step.
	    */
	   private static boolean confirming;
	   /**
	    * Asks run to close the open report and give panel 1 back.
	    */
	   private static boolean returning;
	   /**
	    * Record of the place the player is at: [0] 1-based place id, [1] and [2] 1-based witness
	    * and clue indexes, [3] must be 1 for an arrest to be attempted, [4] and [5] map
	    * coordinates.
	    */
	   private static int[] current;
	   public static boolean caseSolved;
	   private static MainGameCanvas canvas;	   
	   /**
	    * Map cursor, moved by run toward the target during a walk.
	    */
	   private static int mapCursorX;
	   private static int mapCursorY;
	   /**
	    * Where the current walk started; set to the target only by arrive.
	    */
	   private static int positionX;
	   private static int positionY;
	   /**
	    * Delay for confirming a move; starts at 0 and is reset to 0 after each confirmation.
	    */
	   private static int countdown;
	   private static byte walkFrame;
	   private static AnimationThread animation;
	   private static Image mapImage;
	   private static Image successImage;
	   private Image pointImage;
	   /**
	    * Starts at 2, the gender value drawn as none.
	    */
	   private byte genderPosition=2;
	   /**
	    * Editor positions, where 0 means none; startScreen does not reset them.
	    */
	   private byte nationalityPosition;
	   private byte hairPosition;
	   private byte skinPosition;
	   private byte clothesPosition;
	   private byte carPosition;
	   private byte facetexturePosition;
	   private byte eyetexturePosition;
	   private Image arrowRightImage;
	   private byte mapFrame=0;
	   private Image arrowLeftImage;
	   

		/**
		 * Creates the animation runner and loads every fixed image; scene and human images are
		 * loaded later, on demand. If a load throws, the remaining loads are skipped and those
		 * fields stay null. The canvas is stored in either case.
		 */
		public MapScreen(MainGameCanvas c)
		{
			animation=new AnimationThread();
			try
	        {        	
	            rimUpImage=Image.createImage("/rimUP.png");
	            rimDownImage=Image.createImage("/rimDOWN.png");
	            parts1Set2=Image.createImage("/parts1_2.png");
	            parts2Set2=Image.createImage("/parts2_2.png");
	            parts3Set2=Image.createImage("/parts3_2.png");
	            parts4Set2=Image.createImage("/parts4_2.png");
	            parts1Set1=Image.createImage("/parts1_1.png");
	            parts2Set1=Image.createImage("/parts2_1.png");
	            parts3Set1=Image.createImage("/parts3_1.png");
	            parts4Set1=Image.createImage("/parts4_1.png");	            
	            arrowImage=Image.createImage("/arrow.png");
	            dialogImage=Image.createImage("/rimDialog.png");
	            barImage=Image.createImage("/bar.png");
	            successImage=Image.createImage("/success.png");
	            pointImage=Image.createImage("/point.png");
	            arrowRightImage=Image.createImage("/arrowRight.png");
	            arrowLeftImage=Image.createImage("/arrowLeft.png");
	        }
	        catch (Exception e)
	        {
	        	System.out.println("Holmes Error 04");
	        }
            canvas=c;
		}
		public void paint(Graphics g)
		{				
			try
			{		
				g.drawImage(rimUpImage,0,0,Graphics.LEFT|Graphics.TOP);
				g.drawImage(rimDownImage,0,181,Graphics.LEFT|Graphics.TOP);
				// Place ids are 1-based and scenes wrap every 15: place 17 gives (17-1)%15 = 1. An
				// id of 0 or less gives zero or a negative remainder, which is forced to 0.
				int currentScene=(current[0]-1)%15;
				if(currentScene < 0)currentScene=0;
				
				// Each scene is loaded on first use and kept in its slot until a travel, exit or
				// arrest result clears the arrays.
				if(sceneImages[currentScene]==null){
					sceneImages[currentScene]=Image.createImage("/scene"+currentScene+".png");
					g.drawImage(sceneImages[currentScene],0,27,Graphics.LEFT|Graphics.TOP);
				}else{
					g.drawImage(sceneImages[currentScene],0,27,Graphics.LEFT|Graphics.TOP);
				}

				// All four menu icons are drawn in their idle form first; the menu switch below
				// overdraws the one matching option with its highlighted form.
				g.drawImage(parts1Set2,10,60,Graphics.LEFT|Graphics.TOP);
				g.drawImage(parts2Set2,10,90,Graphics.LEFT|Graphics.TOP);
				g.drawImage(parts3Set2,10,120,Graphics.LEFT|Graphics.TOP);
				g.drawImage(parts4Set2,10,150,Graphics.LEFT|Graphics.TOP);

				// Same 1-based wrap as the scene, over 8 figures: place 10 gives (10-1)%8 = 1.
				int currentHuman=(current[0]-1)%8;
				if(currentHuman < 0)currentHuman=0;

				if(humanImages[currentHuman]==null){
					humanImages[currentHuman]=Image.createImage("/human"+currentHuman+".png");
					g.drawImage(humanImages[currentHuman],120,145-23,Graphics.LEFT|Graphics.TOP);
				}else{
					g.drawImage(humanImages[currentHuman],120,145-23,Graphics.LEFT|Graphics.TOP);
				}
				
				g.setColor(0x00FF0000);

				g.drawString(SpyStore.energy+":00",118,10,Graphics.HCENTER|Graphics.TOP);
				// At zero or less energy, both stores are saved and the canvas goes to screen
				// state 7 with result 0. The frame then returns before any menu or report is
				// drawn.
				if(SpyStore.energy <= 0)
				{
					running=false;
					SpyStore.save();
					EbookStore.save();
					MainGameCanvas.gameResult=0;
					canvas.screenState=7;
					canvas.repaint();
					canvas.serviceRepaints();				
					return;
				}
				

				g.setColor(0x0000ffff);

				// Only panel 1 draws a menu here. Panels 2 and 3 draw their highlights inside the
				// move list and profile blocks, and panel 0 shows no menu.
				switch(panel){
					case 1:
						// Level 0 is the four-action menu, level 1 names the current place and can
						// open its info dialog, and level 2 offers the inquiry.
						switch(level)
						{
							case 0:
                                                                
								// option picks both the caption and which icon is swapped for its
								// highlighted form.
								switch(option)
								{
									case 0:
										g.drawString("案件分析",canvas.screenWidth/2,canvas.screenHeight-18,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(parts1Set1,10,60,Graphics.LEFT|Graphics.TOP);
										break;
									case 1:
										g.drawString("移动",canvas.screenWidth/2,canvas.screenHeight-18,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(parts2Set1,10,90,Graphics.LEFT|Graphics.TOP);
										break;
									case 2:
										g.drawString("搜索",canvas.screenWidth/2,canvas.screenHeight-18,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(parts3Set1,10,120,Graphics.LEFT|Graphics.TOP);
										break;
									case 3:
										g.drawString("逮捕",canvas.screenWidth/2,canvas.screenHeight-18,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(parts4Set1,10,150,Graphics.LEFT|Graphics.TOP);
										break;
								}
								break;
							case 1:

										g.drawString(canvas.getName(current[0]),canvas.screenWidth/2,canvas.screenHeight-18,Graphics.HCENTER|Graphics.TOP);
										// While the dialog is open, pageNo selects one of six
										// facts about the place; handleKey advances it each time
										// the dialog opens.
										if(dialogOpen)
										{
									        g.drawImage(dialogImage,0,27,Graphics.LEFT|Graphics.TOP);
									        g.setColor(0x00FFFF00);
									        
											switch(pageNo)
											{
												case 1:
							   						// Each fact wraps at 10 characters per line. The
							   						// line starting at character k goes to y
							   						// (k+30)/10*18, so the first line is at 54 and the
							   						// second at 72.
							   						for(int k=0;k<canvas.getHometown(current[0]).length();k+=10)
							   						g.drawString(canvas.getHometown(current[0]).substring(k,k+10>canvas.getHometown(current[0]).length()?canvas.getHometown(current[0]).length():k+10),canvas.screenWidth/2,(k+30)/10*18,Graphics.HCENTER|Graphics.TOP);							   
									        			break;
												case 2:
											   	    for(int k=0;k<canvas.getRegion(current[0]).length();k+=10)
											   	    g.drawString(canvas.getRegion(current[0]).substring(k,k+10>canvas.getRegion(current[0]).length()?canvas.getRegion(current[0]).length():k+10),canvas.screenWidth/2,(k+30)/10*18,Graphics.HCENTER|Graphics.TOP);
									       			break;
												case 3:
						   						    for(int k=0;k<canvas.getTrait(current[0]).length();k+=10)
						   						    g.drawString(canvas.getTrait(current[0]).substring(k,k+10>canvas.getTrait(current[0]).length()?canvas.getTrait(current[0]).length():k+10),canvas.screenWidth/2,(k+30)/10*18,Graphics.HCENTER|Graphics.TOP);
												        break;
												case 4:
								   						   for(int k=0;k<canvas.getHobby(current[0]).length();k+=10)
								   						   g.drawString(canvas.getHobby(current[0]).substring(k,k+10>canvas.getHobby(current[0]).length()?canvas.getHobby(current[0]).length():k+10),canvas.screenWidth/2,(k+30)/10*18,Graphics.HCENTER|Graphics.TOP);
									            		    break;
												case 5:
												   	       for(int k=0;k<canvas.getJob(current[0]).length();k+=10)
												   	       g.drawString(canvas.getJob(current[0]).substring(k,k+10>canvas.getJob(current[0]).length()?canvas.getJob(current[0]).length():k+10),canvas.screenWidth/2,(k+30)/10*18,Graphics.HCENTER|Graphics.TOP);
									            		    break;
												case 6:
									   					    for(int k=0;k<canvas.getNationality(current[0]).length();k+=10)
									   					    g.drawString(canvas.getNationality(current[0]).substring(k,k+10>canvas.getNationality(current[0]).length()?canvas.getNationality(current[0]).length():k+10),canvas.screenWidth/2,(k+30)/10*18,Graphics.HCENTER|Graphics.TOP);
									            		    break;
									 
											}
										
										}
										else
										{
											// The arrow image is a strip of three 11-pixel frames.
											// Clipping to one frame's width and shifting the strip
											// left by 11*arrowFrame shows frame 0, 1 or 2 in turn
											// on successive paints.
											g.clipRect(82,canvas.screenHeight-30-10,11,30);
											g.drawImage(arrowImage,82-11*arrowFrame,canvas.screenHeight-30-10,Graphics.LEFT|Graphics.TOP);
											arrowFrame++;
											if(arrowFrame>=3)arrowFrame=0;
										}
								
										break;
							case 2:
								g.drawString("询问",canvas.screenWidth/2,canvas.screenHeight-18,Graphics.HCENTER|Graphics.TOP);
								
									// Same three-frame arrow strip as in level 1, placed beside
									// the inquiry prompt.
									g.clipRect(125,95,11,30);
									g.drawImage(arrowImage,125-11*arrowFrame,95,Graphics.LEFT|Graphics.TOP);
									arrowFrame++;
									if(arrowFrame>=3)arrowFrame=0;
								break;
						}
						break;
					

				}
				if(showMap)
				{
					mapImage=Image.createImage("/map.png");
					g.drawImage(mapImage,0,27,Graphics.LEFT|Graphics.TOP);
					g.drawString("移动",canvas.screenWidth/2,canvas.screenHeight-18,Graphics.HCENTER|Graphics.TOP);
					g.setColor(0x00FFFF00);
					g.drawString(canvas.getName(current[0]),canvas.screenWidth/2,40,Graphics.HCENTER|Graphics.TOP);
					
						// The point marker is a strip of three 4-pixel frames. A 4x4 clip centred
						// on current[4], current[5], shifted down 27 to the map's origin, shows
						// frame mapFrame; frame 1, for example, draws the strip 4 pixels further
						// left.
						mapFrame++;
						if(mapFrame>2)mapFrame=0;
						g.setClip(current[4]-2,current[5]-2+27,4,4);
						g.drawImage(pointImage,current[4]-2-4*mapFrame,current[5]-2+27,Graphics.LEFT|Graphics.TOP);
					
				}
				// The inquiry report: a witness line, then either the clue and possibly a rumour
				// when SpyStore.active is set, or a fixed reply. run sets active on travel when
				// the selected person's column 7 equals the new place id.
				if(showWitness)
				{
					canvas.relocateSuspect(current[0]);
					g.drawImage(dialogImage,0,27,Graphics.LEFT|Graphics.TOP);
					// The head reuses currentHuman, so it is picked by the same place id modulo 8
					// as the figure drawn above.
					if(humanHeadImages[currentHuman]==null){
						humanHeadImages[currentHuman]=Image.createImage("/humanHead"+currentHuman+".png");
						g.drawImage(humanHeadImages[currentHuman],150-12,166-22,Graphics.LEFT|Graphics.TOP);
					}else{
						g.drawImage(humanHeadImages[currentHuman],150-12,166-22,Graphics.LEFT|Graphics.TOP);
					}
 
					g.setColor(0x00FFFF00);
					g.drawString("证人:",12,40,Graphics.TOP|Graphics.LEFT);
					// current[1] is a 1-based witness index.
					g.drawString(CaseData.witnessNames[current[1]-1],56,40,Graphics.TOP|Graphics.LEFT);
					System.out.println("ok");
					if(SpyStore.active)
					{
						System.out.println("1111111111");
						text=canvas.getClueText();
						// Clue lines hold 10 characters, and the line starting at character k is
						// drawn at y (k+20)/10*18+30, so the first line is at 66.
						int charPerLine= 10;
						int clueLength=text.length();
						for(int k=0;k<clueLength;k+=charPerLine)
						g.drawString(text.substring(k,k+charPerLine>clueLength?clueLength:k+charPerLine),12,(k+charPerLine*2)/charPerLine*18+30,Graphics.LEFT|Graphics.TOP);
						// num counts the clue's lines, capped at 5, so the rumour can start right
						// below it. A 15-character clue gives num 2, and the rumour's first line
						// lands at (0+40)/10*18+30 = 102, two lines under the clue's 66.
						int num=5;
						if(clueLength <=charPerLine*1)num=1;
						else if(clueLength <= charPerLine*2)num=2;
						else if(clueLength <= charPerLine*3)num=3;
						else if(clueLength <= charPerLine*4)num=4;
						
						// The rumor only appears when the clue's second field is not 1. current[2]
						// is a 1-based index into clueTemplates.
						if(Integer.parseInt(CaseData.clueTemplates[current[2]-1][1])!=1)						{
							text=canvas.getRumorText();
							int rumorLength=text.length();
							for(int k=0;k<rumorLength;k+=charPerLine)
								g.drawString(text.substring(k,k+charPerLine>rumorLength?rumorLength:k+charPerLine),12,(k+charPerLine*(2+num))/charPerLine*18+30,Graphics.LEFT|Graphics.TOP);
							}
						
					}
					else{
						System.out.println("222222222");
						text="我什么也不知道!";
						int length=text.length();
						// Nine characters per line, with the first line at (0+27)/9*18+30 = 84 and
						// the next at 102.
						int charPerLine=9;
						
						for(int k=0;k<length;k+=charPerLine)
							g.drawString(text.substring(k,k+charPerLine>length?length:k+charPerLine),16,(k+27)/charPerLine*18+30,Graphics.LEFT|Graphics.TOP);
						text=null;
						}

					}
					// The search report: the evidence name from column 0 of the clue template,
					// then the event text.
					if(showEvidence) {
						canvas.relocateSuspect(current[0]);
						g.drawImage(dialogImage,0,27,Graphics.LEFT|Graphics.TOP);
						g.drawImage(parts3Set2,3,3,Graphics.LEFT|Graphics.TOP);
						g.setColor(0x00FFFF00);
						g.drawString("证物:",16,40,Graphics.LEFT|Graphics.TOP);
						text=CaseData.clueTemplates[current[2]-1][0];
						int length=text.length();
						// The evidence name wraps at 7 characters, starting at y (0+7)/7*18+40 =
						// 58. The event text below wraps at 9 characters with 16-pixel lines,
						// starting at (0+27)/9*16+30 = 78.
						int charPerLine=7;
						
						for(int k=0;k<length;k+=charPerLine)
							g.drawString(text.substring(k,k+charPerLine>length?length:k+charPerLine),56,(k+charPerLine)/charPerLine*18+40,Graphics.LEFT|Graphics.TOP);
						
						text=canvas.getEventText();
						length=text.length();
						charPerLine=9;
						for(int k=0;k<length;k+=charPerLine)
							g.drawString(text.substring(k,k+charPerLine>length?length:k+charPerLine),16,(k+27)/charPerLine*16+30,Graphics.LEFT|Graphics.TOP);	
						}
						if(showMoves) {
							 // loadMoves ensures the choices are built once each time the list
							 // is opened, not every frame.
							 if(loadMoves)
							 {
								 candidates=canvas.buildMoveChoices();
								 loadMoves=false;
							 }
							g.drawImage(parts2Set2,3,3,Graphics.LEFT|Graphics.TOP);
							g.drawImage(dialogImage,0,27,Graphics.LEFT|Graphics.TOP);
							
							g.setColor(0x00FFFF00);
							// candidates needs at least five rows. Column 0 is a 1-based index
							// into CaseData.locations.
							g.drawString(CaseData.locations[candidates[0][0]-1][0],canvas.screenWidth/2,40,Graphics.HCENTER|Graphics.TOP);
							g.drawString(CaseData.locations[candidates[1][0]-1][0],canvas.screenWidth/2,60,Graphics.HCENTER|Graphics.TOP);
							g.drawString(CaseData.locations[candidates[2][0]-1][0],canvas.screenWidth/2,80,Graphics.HCENTER|Graphics.TOP);
							g.drawString(CaseData.locations[candidates[3][0]-1][0],canvas.screenWidth/2,100,Graphics.HCENTER|Graphics.TOP);
							g.drawString(CaseData.locations[candidates[4][0]-1][0],canvas.screenWidth/2,120,Graphics.HCENTER|Graphics.TOP);
							g.drawString("取消",canvas.screenWidth/2,140,Graphics.HCENTER|Graphics.TOP);
							// When the list has focus, the chosen row gets a bar 2 pixels above
							// its text and is redrawn in white. Row 6 is cancel, and choice 0
							// highlights nothing.
							if(panel==2)
							{
								switch(choice)
								{
									case 1:
										g.drawImage(barImage,canvas.screenWidth/2,38,Graphics.HCENTER|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString(CaseData.locations[candidates[0][0]-1][0],canvas.screenWidth/2,40,Graphics.HCENTER|Graphics.TOP);
										break;
									case 2:
										g.drawImage(barImage,canvas.screenWidth/2,58,Graphics.HCENTER|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString(CaseData.locations[candidates[1][0]-1][0],canvas.screenWidth/2,60,Graphics.HCENTER|Graphics.TOP);
										break;
									case 3:										
										g.drawImage(barImage,canvas.screenWidth/2,78,Graphics.HCENTER|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString(CaseData.locations[candidates[2][0]-1][0],canvas.screenWidth/2,80,Graphics.HCENTER|Graphics.TOP);
										break;
									case 4:
										g.drawImage(barImage,canvas.screenWidth/2,98,Graphics.HCENTER|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString(CaseData.locations[candidates[3][0]-1][0],canvas.screenWidth/2,100,Graphics.HCENTER|Graphics.TOP);
										break;
									case 5:
										g.drawImage(barImage,canvas.screenWidth/2,118,Graphics.HCENTER|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString(CaseData.locations[candidates[4][0]-1][0],canvas.screenWidth/2,120,Graphics.HCENTER|Graphics.TOP);
										break;
									case 6:
										g.drawImage(barImage,canvas.screenWidth/2,138,Graphics.HCENTER|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString("取消",canvas.screenWidth/2,140,Graphics.HCENTER|Graphics.TOP);
										break;
								}										
							}
						}
						// Profile rows: the status line at y 40, then gender, nationality, hair,
						// skin, clothes and car at 60 through 160. Each stored field except gender
						// is a 1-based index into its CaseData table, with 0 shown as none.
						if(showProfile) {
							g.drawImage(parts1Set2,3,3,Graphics.LEFT|Graphics.TOP);
							g.drawImage(dialogImage,0,27,Graphics.LEFT|Graphics.TOP);
							
							g.setColor(0x00CCCCCC);
							g.drawString("疑 犯：",canvas.screenWidth/2-50,40,Graphics.HCENTER|Graphics.TOP);
							g.drawString(EbookStore.getStatusText(),canvas.screenWidth/2+10,40,Graphics.HCENTER|Graphics.TOP);
							g.drawString("性别：",canvas.screenWidth/2-50,60,Graphics.HCENTER|Graphics.TOP);
							// gender 1 shows female, 0 male, and anything else none. It shares the
							// 0..2 cycle of genderPosition.
							if(EbookStore.gender==1)
								g.drawString("女",canvas.screenWidth/2+20,60,Graphics.HCENTER|Graphics.TOP);
							else if(EbookStore.gender==0)
								g.drawString("男",canvas.screenWidth/2+20,60,Graphics.HCENTER|Graphics.TOP);
							else
								g.drawString("无",canvas.screenWidth/2+20,60,Graphics.HCENTER|Graphics.TOP);
							g.drawString("国籍：",canvas.screenWidth/2-50,80,Graphics.HCENTER|Graphics.TOP);
							if(EbookStore.nationality!=0)
								g.drawString(CaseData.locations[EbookStore.nationality-1][0],canvas.screenWidth/2+20,80,Graphics.HCENTER|Graphics.TOP);
							else
								g.drawString("无",canvas.screenWidth/2+20,80,Graphics.HCENTER|Graphics.TOP);
							g.drawString("发型：",canvas.screenWidth/2-50,100,Graphics.HCENTER|Graphics.TOP);
							if(EbookStore.hair!=0)
								g.drawString(CaseData.hairs[EbookStore.hair-1][0],canvas.screenWidth/2+20,100,Graphics.HCENTER|Graphics.TOP);
							else
								g.drawString("无",canvas.screenWidth/2+20,100,Graphics.HCENTER|Graphics.TOP);
							g.drawString("肤色：",canvas.screenWidth/2-50,120,Graphics.HCENTER|Graphics.TOP);
							if(EbookStore.skin!=0)
								g.drawString(CaseData.skinTones[EbookStore.skin-1][0],canvas.screenWidth/2+20,120,Graphics.HCENTER|Graphics.TOP);
							else
								g.drawString("无",canvas.screenWidth/2+20,120,Graphics.HCENTER|Graphics.TOP);
							g.drawString("服装：",canvas.screenWidth/2-50,140,Graphics.HCENTER|Graphics.TOP);
							if(EbookStore.clothes!=0)
								g.drawString(CaseData.clothes[EbookStore.clothes-1][0],canvas.screenWidth/2+20,140,Graphics.HCENTER|Graphics.TOP);
							else
								g.drawString("无",canvas.screenWidth/2+20,140,Graphics.HCENTER|Graphics.TOP);
							g.drawString("汽车：",canvas.screenWidth/2-50,160,Graphics.HCENTER|Graphics.TOP);
							if(EbookStore.car!=0)
								g.drawString(CaseData.cars[EbookStore.car-1][0],canvas.screenWidth/2+20,160,Graphics.HCENTER|Graphics.TOP);
							else
								g.drawString("无",canvas.screenWidth/2+20,160,Graphics.HCENTER|Graphics.TOP);
							// In the editor, settingIndex 2 to 7 matches the rows at y 60 to 160;
							// that row gets a bar, left and right arrows and a white label. The
							// status row at 40 has no case, so it is never highlighted.
							if(panel==3)
							{
								switch(settingIndex)
								{
									
									case 2:
										g.drawImage(barImage,canvas.screenWidth/2,58,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(arrowLeftImage,55,61,Graphics.LEFT|Graphics.TOP);
										g.drawImage(arrowRightImage,160,61,Graphics.LEFT|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString("性 别：",canvas.screenWidth/2-50,60,Graphics.HCENTER|Graphics.TOP);	
										g.setColor(0x00FFFF00);
										if(EbookStore.gender==1)
											g.drawString("女",canvas.screenWidth/2+20,60,Graphics.HCENTER|Graphics.TOP);
										else if(EbookStore.gender==0)
											g.drawString("男",canvas.screenWidth/2+20,60,Graphics.HCENTER|Graphics.TOP);
										else
											g.drawString("无",canvas.screenWidth/2+20,60,Graphics.HCENTER|Graphics.TOP);
										break;
									case 3:
										g.drawImage(barImage,canvas.screenWidth/2,78,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(arrowLeftImage,55,81,Graphics.LEFT|Graphics.TOP);
										g.drawImage(arrowRightImage,160,81,Graphics.LEFT|Graphics.TOP);
										
										g.setColor(0x00FFFFFF);
										g.drawString("国 籍：",canvas.screenWidth/2-50,80,Graphics.HCENTER|Graphics.TOP);	
										g.setColor(0x00FFFF00);
										if(EbookStore.nationality!=0)
											g.drawString(CaseData.locations[EbookStore.nationality-1][0],canvas.screenWidth/2+20,80,Graphics.HCENTER|Graphics.TOP);
										else
											g.drawString("无",canvas.screenWidth/2+20,80,Graphics.HCENTER|Graphics.TOP);
										break;
									case 4:
										g.drawImage(barImage,canvas.screenWidth/2,98,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(arrowLeftImage,55,101,Graphics.LEFT|Graphics.TOP);
										g.drawImage(arrowRightImage,160,101,Graphics.LEFT|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString("发 型：",canvas.screenWidth/2-50,100,Graphics.HCENTER|Graphics.TOP);	
										g.setColor(0x00FFFF00);
										if(EbookStore.hair!=0)
											
											g.drawString(CaseData.hairs[EbookStore.hair-1][0],canvas.screenWidth/2+20,100,Graphics.HCENTER|Graphics.TOP);
										else
											g.drawString("无",canvas.screenWidth/2+20,100,Graphics.HCENTER|Graphics.TOP);
										break;
									case 5:
										g.drawImage(barImage,canvas.screenWidth/2,118,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(arrowLeftImage,55,121,Graphics.LEFT|Graphics.TOP);
										g.drawImage(arrowRightImage,160,121,Graphics.LEFT|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString("肤 色：",canvas.screenWidth/2-50,120,Graphics.HCENTER|Graphics.TOP);	
										g.setColor(0x00FFFF00);
										if(EbookStore.skin!=0)
											g.drawString(CaseData.skinTones[EbookStore.skin-1][0],canvas.screenWidth/2+20,120,Graphics.HCENTER|Graphics.TOP);
										else
											g.drawString("无",canvas.screenWidth/2+20,120,Graphics.HCENTER|Graphics.TOP);
										break;
									case 6:
										g.drawImage(barImage,canvas.screenWidth/2,138,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(arrowLeftImage,55,141,Graphics.LEFT|Graphics.TOP);
										g.drawImage(arrowRightImage,160,141,Graphics.LEFT|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString("服 装：",canvas.screenWidth/2-50,140,Graphics.HCENTER|Graphics.TOP);	
										g.setColor(0x00FFFF00);
										if(EbookStore.clothes!=0)
											g.drawString(CaseData.clothes[EbookStore.clothes-1][0],canvas.screenWidth/2+20,140,Graphics.HCENTER|Graphics.TOP);
										else
											g.drawString("无",canvas.screenWidth/2+20,140,Graphics.HCENTER|Graphics.TOP);
										break;
									case 7:
										g.drawImage(barImage,canvas.screenWidth/2,158,Graphics.HCENTER|Graphics.TOP);
										g.drawImage(arrowLeftImage,55,161,Graphics.LEFT|Graphics.TOP);
										g.drawImage(arrowRightImage,160,161,Graphics.LEFT|Graphics.TOP);
										g.setColor(0x00FFFFFF);
										g.drawString("汽 车：",canvas.screenWidth/2-50,160,Graphics.HCENTER|Graphics.TOP);	
										g.setColor(0x00FFFF00);
										if(EbookStore.car!=0)
											g.drawString(CaseData.cars[EbookStore.car-1][0],canvas.screenWidth/2+20,160,Graphics.HCENTER|Graphics.TOP);
										else
											g.drawString("无",canvas.screenWidth/2+20,160,Graphics.HCENTER|Graphics.TOP);
										break;
								}							
							}
						}
						// The arrest report. If a suspect is named and current[3] is 1, a mismatch
						// with findSelectedPerson()[0] ends the game at once with result 1 and
						// energy set to 24. A match shows the success image, and handleKey
						// completes the win on the next key press.
						if(publishInfo)
						{
							g.drawImage(parts4Set2,3,3,Graphics.LEFT|Graphics.TOP);
							g.setColor(0x00FFFF00);
							// A suspect of 0 means no suspect is set in the profile, so no arrest
							// is attempted.
							if(EbookStore.suspect==0) 
							{
								g.drawImage(dialogImage,0,27,Graphics.LEFT|Graphics.TOP);
								text="天啊！警察：你让我们抓谁啊？";
								int length=text.length();
								int charPerLine=9;
								for(int k=0;k<length;k+=charPerLine)
									g.drawString(text.substring(k,k+charPerLine>length?length:k+charPerLine),15,(k+18)/charPerLine*18+40,Graphics.LEFT|Graphics.TOP);
							}
							else {
								if(current[3]==1) {		
									if(canvas.findSelectedPerson()[0]!=EbookStore.suspect) {
										SpyStore.energy=24;
										laying=false;
										running=false;
										MainGameCanvas.gameResult=1;
										canvas.screenState=7;
										canvas.repaint();
										canvas.serviceRepaints();			
									}
									else
									{
										g.drawImage(successImage,canvas.screenWidth/2,canvas.screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
										g.drawString("抓捕成功",canvas.screenWidth/2,canvas.screenHeight-18,Graphics.HCENTER|Graphics.TOP);
													
									}
								}
								else {
									// Any current[3] other than 1 shows this message instead of
									// attempting an arrest.
									g.drawImage(dialogImage,0,27,Graphics.LEFT|Graphics.TOP);
									text="我说老大你也太次了吧，人早就跑光了！";
									int length=text.length();
									int charPerLine=9;
									for(int k=0;k<length;k+=charPerLine)
										g.drawString(text.substring(k,k+charPerLine>length?length:k+charPerLine),15,(k+18)/charPerLine*16+40,Graphics.LEFT|Graphics.TOP);
								}
							}
						}	
			}
			catch (Exception e)
			{
				// Any exception in a frame is printed and the rest of that frame is skipped; the
				// next repaint draws from the start again.
				System.out.println("Holmes Error 010");
			}	
		}
		/**
		 * Dialog page 1..6. It starts at 0, so the first opening shows page 1.
		 */
		private byte pageNo;
		/**
		 * Makes two passes over the key code: the first handles exit (-7) and select (-6, -5), the
		 * second handles navigation (-1 to -4). After both, any key closes a pending report. What
		 * navigation does depends on panel: menus on 1, the move list on 2, the profile editor on
		 * 3, nothing on 0.
		 */
		protected void handleKey(int code)
		{
			
			switch(code)
			{			
				// Exit drops every cached image, saves both stores, ends the run loop and hands
				// the canvas to screen state 1 marked resumable. gameStarted is left alone, so the
				// next startScreen keeps this case.
				case -7:
					for(int i=0;i<15;i++)sceneImages[i]=null;
					for(int i=0;i<8;i++)humanImages[i]=null;
					for(int i=0;i<8;i++)humanHeadImages[i]=null;
					SpyStore.save();
					EbookStore.save();
					running=false;
					System.gc();
					canvas.screenState=1;
					canvas.repaint();
					canvas.serviceRepaints();	
					MainGameCanvas.resumable = true;
					
					break;
				case -6:
				case -5:
					if(panel==1)
					{
						if(level==0)
						{
							// Case analysis opens the profile editor on panel 3; needSelected lets
							// run preselect its last row.
							if(option==0)
							{
								showWitness=false;
								showEvidence=false;
								showProfile=true;
								panel=3;
								needSelected=true;
								
								// The five choice lists are built once per case, because
								// startScreen nulls them only when a new case starts.
								if(locations==null)
									locations=canvas.buildNationalityChoices();

								if(hairIndex==null)
									hairIndex=canvas.createHairChoices();

								if(skinIndex==null)
									skinIndex=canvas.createSkinChoices();

								if(clothesIndex==null)
									clothesIndex=canvas.buildClothesChoices();
								if(carsIndex==null)
									carsIndex=canvas.buildCarChoices();
							}
							else if(option==1)
							{
								// Move opens the candidate list. loadMoves makes paint rebuild it
								// once, and level is set to 1 for when the menu returns.
								showWitness=false;
								showEvidence=false;
								panel=2;
								showMoves=true;
								loadMoves=true;//need init moves
								needSelected=true;
								level=1;
							}
							else if(option==2)
							{
								// Search costs 1 energy. Panel 0 makes menu keys do nothing while
								// the report shows, and laying lets run arm waitReport on its next
								// pass, so this key press does not close the report it opened.
								SpyStore.consumeEnergy(1);
								showWitness=false;
								showEvidence=true;
								showMoves=false;
								panel=0;
								laying=true;
							}
							else if(option==3)
							{
								// Arrest costs no energy; paint draws the outcome and the
								// waitReport block below completes it.
								publishInfo=true;
								showWitness=false;
								showEvidence=false;
								showMoves=false;
								panel=0;
								laying=true;
							}
						}
						else if(level==1)
						{
							
							// Each select toggles the dialog, and every opening moves to the next
							// page, wrapping from 6 back to 1.
							dialogOpen=!dialogOpen;
							if(dialogOpen)
							{
								pageNo++;
								if(pageNo>6)pageNo=1;
							}
						}
						else if(level==2)
						{
							// Inquiry costs 1 energy and follows the same laying path as search.
							SpyStore.consumeEnergy(1);
							showWitness=true;
							showEvidence=false;
							showMoves=false;
							panel=0;
							laying=true;
						}
					}
					else if(panel==2)
					{
						// Each destination row 1..5 takes the same path: the list loses focus, and
						// run's confirming step reads choice to decide where to travel.
						if(choice==1)
						{
							 panel=0;
							 confirming=true;
						}
						else if(choice==2)
						{
							 panel=0;
							 confirming=true;
						}
						else if(choice==3)
						{
							panel=0;
							confirming=true;
						}
						else if(choice==4)
						{
							 panel=0;
							 confirming=true;
						}
						else if(choice==5)
						{
							 panel=0;
							 confirming=true;
						}
						else if(choice==6)
						{
							 // Cancel clears choice, so run's confirming step sees no destination
							 // and returns to panel 1.
							 choice=0;
							 confirming=true;
							
						}
					}
					else if(panel==3) {
							// Clearing settingIndex removes the highlight; run then closes the
							// profile on its next pass.
							settingIndex=0;
							confirming=true;
					}

					break;
					default:break;
			}
			switch(code)
			{			
				  // -4 and -3 step the menu level or change the highlighted profile field; -2 and
				  // -1 move the option, list row or field selection forward or back.
				  case -4:
					    if(panel==1)
						{
							// The else-if chain moves exactly one level per press; separate ifs
							// would carry 0 on through 1 to 2 in a single press.
							if(level==0) level=1;
							else if(level==1&&!dialogOpen) level=2;//对话状态下不能选择询问
							else if(level==2) level=0;
						}
						else if(panel==3 && settingIndex!=1) 
						{
							 if(settingIndex==2) 
							 {
								 // Gender stores its position directly and is marked dirty. Every
								 // other field treats position 0 as none and stores 0; other
								 // positions index that field's choice list.
								 genderPosition--;
								 if(genderPosition<0) genderPosition=2;
								 EbookStore.gender=genderPosition;
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==3)
							 {
								 // Nationality cycles 0..5: 0 stores none, and 1..5 store column 0
								 // of the matching locations row, so locations needs five rows.
								 // For example, from 1 this key gives 0, then 5.
								 nationalityPosition--;
								 if(nationalityPosition<0)nationalityPosition=5;
								 if(nationalityPosition==0) {
									 EbookStore.nationality=nationalityPosition;
									 EbookStore.dirty=true;
									 break;
									
								 }
								 EbookStore.nationality=locations[nationalityPosition-1][0];
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==4)
							 {
								 hairPosition--;
								 // Hair cycles 0..4, so hairIndex needs four entries.
								 if(hairPosition<0) hairPosition=4;
								 if(hairPosition==0) {
									 EbookStore.hair=hairPosition;
									 EbookStore.dirty=true;
									 break;
								 }								 
								 EbookStore.hair=hairIndex[hairPosition-1];
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==5)
							 {
								 skinPosition--;
								 // This field cycles 0..4, so skinIndex needs four entries.
								 if(skinPosition<0)skinPosition=4;
								 if(skinPosition==0) {
									 EbookStore.skin=skinPosition;
									 EbookStore.dirty=true;
									 break;
								 }								 
								 EbookStore.skin=skinIndex[skinPosition-1];
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==6)
							 {
								 // Clothes and car cycle 0..5, so their lists need five entries.
								 clothesPosition--;
								 if(clothesPosition<0)clothesPosition=5;
								 if(clothesPosition==0) {
									 EbookStore.clothes=clothesPosition;
									 EbookStore.dirty=true;
									 break;
									
								 }
								 EbookStore.clothes=clothesIndex[clothesPosition-1];
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==7)
							 {
								 carPosition--;
								 if(carPosition<0)carPosition=5;
								 if(carPosition==0) {
									 EbookStore.car=carPosition;
									 EbookStore.dirty=true;
									 break;
									
								 }
								 EbookStore.car=carsIndex[carPosition-1];
								 EbookStore.dirty=true;
								
							 }
							 
						 }
						
					    
					    break;
				  case -3:
					    // Reverse of -4: level 0 goes to 2, 1 goes to 0 unless the dialog is open,
					    // and 2 goes to 1.
					    if(panel==1)
						{
							if(level==0) level=2;
							else if(level==1&&!dialogOpen)level=0;
							else if(level==2) level=1;
						}
						else if(panel==3 && settingIndex!=1) 
						{
							 if(settingIndex==2) 
							 {
								 genderPosition++;
								 if(genderPosition>2) genderPosition=0;
								 EbookStore.gender=genderPosition;
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==3)
							 {
								 // Same cycle in the other direction: 5 wraps to 0 (none), and 0
								 // moves to 1.
								 nationalityPosition++;
								 if(nationalityPosition>5)nationalityPosition=0;
								 if(nationalityPosition==0) {
									 EbookStore.nationality=nationalityPosition;
									 EbookStore.dirty=true;
									 break;
									
								 }
								 EbookStore.nationality=locations[nationalityPosition-1][0];
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==4)
							 {
								 hairPosition++;
								 if(hairPosition>4) hairPosition=0; 
								 if(hairPosition==0) {
									 EbookStore.hair=hairPosition;
									 EbookStore.dirty=true;
									 break;
								 }
								 EbookStore.hair=hairIndex[hairPosition-1];
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==5)
							 {
								 skinPosition++;
								 if(skinPosition>4)skinPosition=0;
								 if(skinPosition==0) {
									 EbookStore.skin=skinPosition;
									 EbookStore.dirty=true;
									 break;
								 }
								 EbookStore.skin=skinIndex[skinPosition-1];
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==6)
							 {
								 clothesPosition++;
								 if(clothesPosition>5)clothesPosition=0;
								 if(clothesPosition==0) {
									 EbookStore.clothes=clothesPosition;
									 EbookStore.dirty=true;
									 break;
									
								 }
								 EbookStore.clothes=clothesIndex[clothesPosition-1];
								 EbookStore.dirty=true;
								 break;
							 }
							 else if(settingIndex==7)
							 {
								 carPosition++;
								 if(carPosition>5)carPosition=0;
								 if(carPosition==0) {
									 EbookStore.car=carPosition;
									 EbookStore.dirty=true;
									 break;
									
								 }
								 EbookStore.car=carsIndex[carPosition-1];
								 EbookStore.dirty=true;
							 }							 
						 }
						
					    
					    break;
				  case -2:
					    if(panel==1)
						{
					      	// Steps option forward with wraparound, one step per press because of
					      	// the else-if chain.
					      	if(level==0)
							{
								if(option==0)option=1;//案件分析
								else if(option==1)option=2;//移动
								else if(option==2)option=3;//搜索
								else if(option==3)option=0;//逮捕
							}
						}
					    else if(panel==2)
					    {
					    	// List rows cycle from 1 to 6 and back to 1; choice 0 matches no
					    	// branch and is left unchanged.
					    	if(choice==1)choice=2;
					    	else if(choice==2)choice=3;
					    	else if(choice==3)choice=4;
					    	else if(choice==4)choice=5;
					    	else if(choice==5)choice=6;
					    	else if(choice==6)choice=1;
					    }
					     else if(panel==3) {
					    	 // Profile rows cycle 2 to 7 and back to 2; the else chain binds to
					    	 // the inner if, so 0 matches no branch and stays.
					    	 if(settingIndex!=1)
					    	 if(settingIndex==2) settingIndex=3;
							 else if(settingIndex==3) settingIndex=4;
							 else if(settingIndex==4) settingIndex=5;
							 else if(settingIndex==5) settingIndex=6;
							 else if(settingIndex==6) settingIndex=7;
							 else if(settingIndex==7) settingIndex=2;
					    	 
					     }
					    break;
				  case -1:
					    if(panel==1)
						{
							if(level==0)
							{
						      	// Reverse cycle: option 0 wraps to 3.
						      	if(option==0)option=3;
								else if(option==1)option=0;
								else if(option==2)option=1;
								else if(option==3)option=2;
							}
						}						
					    else if(panel==2)
					    {
					    	if(choice==1)choice=6;
					    	else if(choice==2)choice=1;
					    	else if(choice==3)choice=2;
					    	else if(choice==4)choice=3;
					    	else if(choice==5)choice=4;
					    	else if(choice==6)choice=5;
					    }
						 else if(panel==3) {
							 if(settingIndex!=1)
								if(settingIndex==2) settingIndex=7;
								else if(settingIndex==3) settingIndex=2;
								else if(settingIndex==4) settingIndex=3;
								else if(settingIndex==5) settingIndex=4;
								else if(settingIndex==6) settingIndex=5;
								else if(settingIndex==7) settingIndex=6;
						 }
					    
					    break;
					default:break;
			}			
			// Any key closes a pending report. For an arrest with a named suspect and current[3]
			// equal to 1, the image caches are cleared and the comparison decides the result. A
			// wrong suspect gives result 1 and screen 7. The right one adds the score, saves, and
			// starts the game screen in mode 3 at screen state 5.
			if(waitReport) 
			{
				if(publishInfo&&EbookStore.suspect!=0&&current[3]==1) {
					for(int i=0;i<15;i++)sceneImages[i]=null;
					for(int i=0;i<8;i++)humanImages[i]=null;
					for(int i=0;i<8;i++)humanHeadImages[i]=null;
					System.gc();
						if(canvas.findSelectedPerson()[0]!=EbookStore.suspect) {
						SpyStore.energy=24;
						SpyStore.acted=false;
						running=false;
						MainGameCanvas.gameResult=1;
						canvas.screenState=7;
						canvas.repaint();
						canvas.serviceRepaints();			
					}
					
					else
				
					{
						running=false;
					SpyStore.advance(SpyStore.getScore());
					SpyStore.save();
					GameScreen.startMode=3;
					canvas.gameplayScreen.startGame();
					canvas.screenState=5;
					canvas.repaint();
					canvas.serviceRepaints();
					}
				}
				// Clearing laying and setting returning lets run restore panel 1 and drop the
				// report flag on its next pass.
				waitReport=false;
				laying=false;
				returning=true;
			}
		}
	
		/**
		 * Set when a list opens; run consumes it by preselecting a row.
		 */
		private static boolean needSelected;

		/**
		 * Polls while running is true: it repaints, then advances the map walk, turns laying into
		 * waitReport, handles returning, applies needSelected and finishes a confirmed choice.
		 * Each flag set by handleKey therefore takes effect on the next tick.
		 */
		public void run()
		{
			 try{        		
				Thread.sleep(100);
			}
			catch(InterruptedException ie){}
			int x;
			int y;
			boolean xBigger;
			boolean yBigger;
			boolean xSmaller;
			boolean ySmaller;
			boolean xEqual;
			boolean yEqual;
			while (running)
			{
				y=0;x=0;
				try{        		
					Thread.sleep(100);
				}
				catch(InterruptedException ie){}				
				canvas.repaint();
				canvas.serviceRepaints();
				
				// During a walk, an extra 60 ms pause lengthens each tick.
				if(showMap) 
				{
					xBigger=false;
					yBigger=false;
					xSmaller=false;
					ySmaller=false;
					xEqual=false;
					yEqual=false;
					
					try{        		
						Thread.sleep(60);
						System.gc();
					}
					catch(InterruptedException ie){}
					// The target is current[4], current[5]. positionX, positionY is the start and
					// stays fixed until arrive, so each axis moves by a constant step for the
					// whole walk, sized by that axis's full distance.
					x=current[4];
					y=current[5];
					if(x > positionX )
						xBigger=true;
					else if(x== positionX)
						xEqual=true;
					else if(x< positionX)
						xSmaller=true;
							
					if(y> positionY)
						yBigger=true;
					else if(y==positionY)
						yEqual=true;
					else if(y<positionY)
						ySmaller=true;
					
					// Diagonal case: each axis moves on its own. An axis that reaches or passes
					// its target is clamped to it while the other keeps going, and arrive runs
					// once both have arrived. Example from (14,53) to (71,76): x steps 6 and y
					// steps 3, so y is clamped at 76 on the eighth tick and x at 71 on the tenth.
					if(xBigger&&yBigger)
					{
						walkFrame=7;
						moveRight(x, positionX);
						moveDownward(y, positionY);
						if(mapCursorX>= x&&mapCursorY>=y)
						{							
							//pass
						}
						else
						{
							if(mapCursorX>= x)
								mapCursorX= x;
							if(mapCursorY>=y)
								mapCursorY=y;
						}
							
						if(mapCursorX>= x&&mapCursorY>=y)
							arrive(x, y);
						
					
					}
					else if(xBigger&&yEqual)
					{
						// Moves along one axis need no clamp, since arrive snaps the cursor onto
						// the target.
						walkFrame=5;
						moveRight(x, positionX);
						if(mapCursorX>= x)
							arrive(x, y);
						
					}
					else if(xBigger&&ySmaller)
					{
						walkFrame=1;
						moveRight(x, positionX);
						moveUpward(y, positionY);
						if(mapCursorX>= x&&mapCursorY<=y)
						{							
							//pass
						}
						else
						{
							if(mapCursorX>= x)
								mapCursorX= x;
							if(mapCursorY<=y)
								mapCursorY=y;
						}
							
						if(mapCursorX>= x&&mapCursorY<=y)
							arrive(x, y);
				
					}
					else if(xEqual&&yBigger)
					{
						walkFrame=3;
						moveDownward(y, positionY);
						if(mapCursorY>=y)
							arrive(x, y);
						
					}
					else if(xEqual&&yEqual)
					{
						// Start and target coincide, so arrive runs on the first tick.
						arrive(x, y);
					}
					else if(xEqual&&ySmaller)
					{
						walkFrame=2;
						moveUpward(y, positionY);
						if(mapCursorY<=y)
							arrive(x, y);
						
					}
					else if(xSmaller&&yBigger)
					{
						walkFrame=6;
						moveLeft(x, positionX);
						moveDownward(y, positionY);
						if(mapCursorX<= x&&mapCursorY>=y)
						{
							//pass
						}
						else
						{
							if(mapCursorX<= x)
								mapCursorX= x;
							if(mapCursorY>=y)
								mapCursorY=y;
						}						
						if(mapCursorX<=x&&mapCursorY>=y)
							arrive(x, y);
						
					}else if(xSmaller&&yEqual)
					{
						walkFrame=4;
						moveLeft(x, positionX);
						if(mapCursorX<= x)
							arrive(x, y);
						
					}else if(xSmaller&&ySmaller)
					{
						walkFrame=0;
						moveLeft(x, positionX);
						moveUpward(y, positionY);
						if(mapCursorX<=x&&mapCursorY<=y)
						{
							//pass
						}
						else
						{
							if(mapCursorX<= x)
								mapCursorX= x;
							if(mapCursorY<=y)
								mapCursorY=y;
						}						
						if(mapCursorX<=x&&mapCursorY<=y)
							arrive(x, y);
						
					}
				}
				
				// Converting laying here, one tick after the key that set it, keeps that same
				// press from closing the report in handleKey.
				if(laying)
				{
					if(showEvidence)
					{
						waitReport=true;
						laying=false;
						waitReport=true;
					}
					else if(showWitness)
					{
						waitReport=true;
						laying=false;
						waitReport=true;
					}
					else if(publishInfo)
					{						
						waitReport=false;
						laying=false;
						waitReport=true;
					}
				}			
				// Closes whichever report is open and gives the menu back, checking evidence, then
				// witness, then arrest in the same order laying used.
				if(returning)
				{
					waitReport=false;
					if(showEvidence) 
					{
						showEvidence=false;
						returning=false;
						panel=1;
					}
					else if(showWitness) {
						showWitness=false;
						returning=false;
						panel=1;
					}
					else if(publishInfo)
					{
						publishInfo=false;
						returning=false;
						panel=1;
					}
				}
				// Opening a list preselects its last row: cancel (6) for moves, the car row (7)
				// for the profile.
				if(needSelected){
					 if(showMoves) {
						needSelected=false;
						choice=6;
					 }
					 else if(showProfile) {
						 needSelected=false;
						 settingIndex=7;
					 }
				}
				
				// countdown is 0 on entry and is reset to 0 below, so subtracting 5 makes it
				// non-positive at once and the choice is applied on the very next tick.
				if(confirming) {
					if(showMoves){
						countdown-=5;
						if(countdown <=0) {
							//判断是不是选择了人员
						if(choice ==1 || choice ==2 || choice ==3 || choice ==4 ||choice ==5) 
						{
							// Choosing the place already held just returns to the menu. A new
							// place becomes current, sets SpyStore.active by comparing the
							// selected person's column 7 with the new place id, rebuilds
							// connectedPlaces, starts the walk, clears the image caches and costs
							// 4 energy.
							if(current[0]!=candidates[choice-1][0]) {
								current=candidates[choice-1];
								if(canvas.findSelectedPerson()[7]!=current[0])
									SpyStore.active=false;
								else 
									SpyStore.active=true;
							
								connectedPlaces=canvas.buildChoiceSet(current);
								showMap=true;
								option=1;
								for(int i=0;i<15;i++)sceneImages[i]=null;
								for(int i=0;i<8;i++)humanImages[i]=null;
								for(int i=0;i<8;i++)humanHeadImages[i]=null;
								System.gc();
								SpyStore.consumeEnergy(4);//consume energy
							}
							else {
								option=1;
								panel=1;//返回情报分析
							}
						}
						else {
							panel=1;//返回情报分析
						}
						// The list is closed on every outcome, and choice is cleared for the next
						// opening.
						confirming=false;
						countdown=0;
						choice=0;
						showMoves=false;
						}
					}
					else if(showProfile){
						// Closing the profile writes nothing more; the EbookStore fields were
						// already changed and marked dirty while editing.
						confirming=false;
						panel=1;
						settingIndex=0;
						showProfile=false;
					}
				}
			}
		}
		/**
		 * Each call starts a new thread over this object. Call startScreen first, because run's
		 * loop ends once running is false.
		 */
		public  void startThread(){
			Thread thread = new Thread(this);
			thread.start();
		}
		/**
		 * Snaps cursor and start point onto the target so the next walk measures from here, then
		 * closes the map and reopens the menu. moves counts every arrival, including the opening
		 * walk. If the selected person's column 7 equals this place, the third or any later
		 * arrival solves the case and starts the ending animation.
		 */
		private void arrive(int x,int y) {
				mapCursorX=x;
				mapCursorY=y;
				positionX=x;
				positionY=y;
				showMap=false;
				panel=1;
				moves++;
				
				if(canvas.findSelectedPerson()[7]==current[0]&&moves>2)
				{
					panel=0;
					caseSolved=true;
					System.gc();
					AnimationThread.chooseLayout();
					new Thread(animation).start();
				}
		}
		// type 0 moves the cursor on x, 1 on y; direction 0 decreases, 1 increases
		private void moveTarget(int type, int direction, int step)
		{
			// The cursor always moves step+1 pixels, so a step of 0 still moves 1.
			if(type==0&&direction==0)
				mapCursorX-= step +1;
			if( type==0&&direction==1)
				mapCursorX+= step +1;			
			if(type==1&& direction==0)
				mapCursorY-= step +1;			
			if( type==1&&direction==1)
				mapCursorY+= step +1;
		}
		

		// step grows with the distance, capped at 14
		private void moveFunc(int type, int direction,int stepLength)
		{
			// Every case passes rStep unchanged. A distance under 140 therefore moves
			// distance/10+1 pixels per tick (57 gives 6), and 140 or more moves 15.
			int rStep=stepLength/10;
			switch(rStep)
			{				
				  case 0:
					  moveTarget(type, direction, rStep);break;
				  case 1:
					  moveTarget(type, direction, rStep);break;
				  case 2:
					  moveTarget(type, direction, rStep);break;
				  case 3:
					  moveTarget(type, direction, rStep);break;
				  case 4:
					  moveTarget(type, direction, rStep);break;
				  case 5:
					  moveTarget(type, direction, rStep);break;
				  case 6:
					  moveTarget(type, direction, rStep);break;
				  case 7:
					  moveTarget(type, direction, rStep);break;
				  case 8:
					  moveTarget(type, direction, rStep);break;
				  case 9:
					  moveTarget(type, direction, rStep);break;
				  case 10:
					  moveTarget(type, direction, rStep);break;
				  case 11:
					  moveTarget(type, direction, rStep);break;
				  case 12:
					  moveTarget(type, direction, rStep);break;
				  case 13:
					  moveTarget(type, direction, rStep);break;
				  default:moveTarget(type, direction, 14);break;
			}			
		}
		/**
		 * Math.abs makes the argument order irrelevant; the fixed type and direction codes choose
		 * the axis and sign. This one increases y.
		 */
		public void moveDownward(int oldY, int newY)
		{
			moveFunc(1, 1, Math.abs(oldY - newY));
			
		}

		/**
		 * Decreases y, by the same distance-based step as moveDownward.
		 */
		public void moveUpward(int oldY, int newY)
		{			
		      moveFunc(1, 0, Math.abs(newY - oldY));
		
		}

		public void moveRight(int oldX, int newX)
		{
			moveFunc(0, 1, Math.abs(oldX - newX));
			
		}

		public void moveLeft(int oldX, int newX)
		{
			moveFunc(0, 0, Math.abs(newX - oldX));	
					
		}
		/**
		 * Full state is reset only when gameStarted is set, and gameStarted is cleared afterwards, so
		 * later calls resume the same case. The first walk goes from (14, 53) to the case's place.
		 */
		public void startScreen()
		{
			// running is set on every call, so a resumed screen keeps its walk, flags and place.
			running=true;
			if(gameStarted)
			{
				positionX=14;
				positionY=53;
				mapCursorX= positionX;
				mapCursorY= positionY;
				panel=0;
				moves=0;
				option=0;
				choice=0;
				settingIndex=0;
				// Panel 0 with showMap set means the first ticks walk to the case place, and
				// arrive then opens the menu on panel 1 at level 1.
				level=1;
				showMap=true;
				showWitness=false;
				showEvidence=false;
				showMoves=false;
				loadMoves=true;// 移动界面需要初始化备选地点
				waitReport=false;
				publishInfo=false;
				laying=false;
				needSelected=false;
				returning=false;// 可以返回报告情景
				confirming=false;// 确认选择事件
				
				
				showProfile=false;
				// The case's starting place is a 1-based index into MainGameCanvas.places.
				current=MainGameCanvas.places[EbookStore.casePlace-1];//当前所在位置
				connectedPlaces=canvas.buildChoiceSet(current);
				gameStarted = false;
				
				// Choice lists are dropped so the profile editor rebuilds them for this case.
				locations=null;
				hairIndex=null;
				skinIndex=null;
				clothesIndex=null;
				carsIndex=null;
			}
			// caseSolved and text are cleared on every call, whether the screen is reset or
			// resumed.
			caseSolved=false;
			text="";
			
			System.gc();
		}
}
