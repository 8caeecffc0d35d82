/*
 * Runs the whole MIDP game screen: a timed splash of two logos, a stepwise loader, a one-item
 * menu, a help text, credits, sound settings and a result screen, and hands painting and keys to
 * GameScreen or MapScreen while screenState is 5 or 6. paint advances the splash and runs one
 * loader step per frame, asking for another repaint until loading ends, and keyPressed routes keys
 * by the same screenState. The static tables persons (56 rows) and places (40 rows) hold the case
 * data. They are filled during loading, then read and changed by the static methods at the end,
 * which build shuffled answer choices, witness sentences and attribute queries whose results are
 * written to EbookStore.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainGameCanvas
    extends Canvas {

  /**
   * Index of the single menu item shown, cycling 1..6: new game, resume, settings, help, about,
   * exit.
   */
  private int menuIndex = 1;
  /**
   * Vertical step in pixels between text lines on the scrolling help and credits screens.
   */
  private int lineHeight = 16;
  /**
   * Top y of the help and credits text. The description keys move it in lineHeight steps, and
   * leaving either screen resets it to 16.
   */
  private int scrollY = 16;
  /**
   * Chooses the start mode when the resume item is picked: true resumes the game in memory, false
   * restores from the save.
   */
  public static boolean resumable;
  private HolmesMIDlet midlet;
  public MusicPlayer soundManager;
  private boolean loading;
  private int loadStep;
  private int loadProgress;
  private int soundOn;     // 音效开关,默认是关闭.
  private static byte phase = 1;

  /**
   * Row last matched by queryPerson or findPerson. A partial query leaves it at the last match in
   * table order.
   */
  private static int[] matchedPerson;
  /**
   * How many of the six query fields were given in the last queryPerson call. composeQueryResult
   * compares it with a level threshold.
   */
  private static int knownCount;
  /**
   * Highlighted row on the sound screen: 1 is the sound toggle, 2 is back.
   */
  private int optionCursor;
  /**
   * Last count of several matches from a partial query. A single match below the level threshold
   * shows this number instead of the name, and it starts at 19 if no count was stored yet.
   */
  private static int remaining;
  /**
   * Picks the result text and the restart path: 1 means a wrong arrest, anything else means time
   * ran out.
   */
  public static int gameResult;
  private RecordStore saveStore;
  public GameScreen gameplayScreen;
  public MapScreen mapScreen;
  public EbookStore ebookStore;
  public SpyStore spyStore;
  /**
   * Active screen. -1 while loading, then 1 menu, 2 description, 3 credits, 4 sound, 5 gameplay, 6
   * map, 7 result. Both paint and keyPressed dispatch on it, so a new screen needs a case in each.
   */
  public int screenState;
  /**
   * Grey used for the arrow hints either side of the menu item.
   */
  private int dimColor;
  /**
   * True while the first logo is showing. paint clears it after 2000 ms and switches to the second
   * logo and the loader.
   */
  private boolean showingLogo1;
  /**
   * Set only until the first paint, which loads the first logo and starts the splash timer.
   */
  private boolean firstPaint;
  private Image logo1;
  private Image logo2;
  private int endCursor;
  private Image logoImage;
  /**
   * Time of the last splash switch. The first logo and the loading screen each stay up at least
   * 2000 ms from it.
   */
  private long startTime;
  public static int screenWidth = 176;
  public static int screenHeight = 208;
  /**
   * One row per place, 1-based id in column 0. Column 1 is a person id, column 2 a clue number,
   * column 3 is 1 when the suspect is there, and columns 4 and 5 are copied from
   * CaseData.placeAttributes.
   */
  public static int[][] places;
  /**
   * One row per person, 1-based id in column 0. Columns 1..5 are place, car, hair, skin and
   * clothes codes, column 6 is 1 for the selected person, column 7 is a current place id, and
   * column 8 is an appearance code from gender.
   */
  public static int[][] persons;
  /**
   * Topic of the next buildClueText sentence, rotating 1..5: car, clothes, nationality, hair,
   * skin.
   */
  private static int clueIndex;
  private static String eventText;
  private static String clueText;
  private static String rumorText;
  private boolean paused;    // 是否暂停游戏.
  /**
   * Set by the last loader step. paint leaves the loading screen only once this is true and the
   * 2000 ms minimum has passed.
   */
  private boolean assetsReady;

  /**
   * Sets a full-screen canvas and prepares the splash and loader state; the game tables are
   * allocated here but only filled in by runLoadStep. soundOn starts at 0, so the settings screen
   * first shows sound off, although play(0) is called here.
   */
  public MainGameCanvas(HolmesMIDlet midlet) {
    this.setFullScreenMode(true);
    soundManager = new MusicPlayer();
    soundManager.play(0);
    soundOn = 0;
    menuIndex = 1;
    lineHeight = 16;
    scrollY = lineHeight;
    this.midlet = midlet;
    loadStep = -1;
    loading = true;
    dimColor = 0x606060;
    optionCursor = 2;
    showingLogo1 = true;
    firstPaint = true;
    persons = new int[56][9];
    places = new int[40][6];
    screenState = -1;
    endCursor = 1;
    clueIndex = 1;
    System.gc();

  }

  /**
   * Adds to the loader bar percentage and clamps it at 100. For example, 95 plus 10 gives 100.
   */
  public void addProgress(int step) {
    loadProgress += step;
    if (loadProgress > 100) {
      loadProgress = 100;
    }
  }

  /**
   * Stores v as one new four-byte big-endian record and returns the record id the store assigns.
   * Any exception from the store gives -1 instead.
   */
  public static int appendIntRecord(RecordStore rs, int v) {
    byte[] temp = new byte[4];
    temp[0] = (byte) ( (v >> 24) & 0xFF);
    temp[1] = (byte) ( (v >> 16) & 0xFF);
    temp[2] = (byte) ( (v >> 8) & 0xFF);
    temp[3] = (byte) ( (v >> 0) & 0xFF);

    try {
      return rs.addRecord(temp, 0, temp.length);
    }
    catch (Exception e) {
      return - 1;
    }
  }

  /**
   * Reads a four-byte big-endian record back into an int. If getRecord throws, the zero-filled
   * buffer stays and the result is 0.
   */
  public static int readIntRecord(RecordStore rs, int index) {
    byte[] temp = new byte[4];
    try {
      temp = rs.getRecord(index);
    }
    catch (Exception e) {

    }
    // Masking with 0xff stops sign extension of negative bytes. For example, bytes 00 00 01 02
    // give (1 << 8) + 2 = 258, and a top byte of 0xFF makes the result negative.
    int b1 = (temp[0] & 0xff);
    int b2 = (temp[1] & 0xff);
    int b3 = (temp[2] & 0xff);
    int b4 = (temp[3] & 0xff);
    int v = 0;
    v = (b1 << 8) + b2;
    v = (v << 8) + b3;
    v = (v << 8) + b4;
    return v;
  }

  /**
   * Overwrites the existing record at index with v in the same big-endian layout as
   * appendIntRecord. Store errors are ignored, so a missing record leaves nothing written.
   */
  public static void writeIntRecord(RecordStore rs, int v, int index) {
    byte[] temp = new byte[4];
    temp[0] = (byte) ( (v >> 24) & 0xFF);
    temp[1] = (byte) ( (v >> 16) & 0xFF);
    temp[2] = (byte) ( (v >> 8) & 0xFF);
    temp[3] = (byte) ( (v >> 0) & 0xFF);
    try {
      rs.setRecord(index, temp, 0, temp.length);
    }
    catch (Exception e) {

    }
  }

  /**
   * Does one slice of startup work per call and adds 10 to the bar, so the screen can repaint
   * between slices. Steps -1 to 7 bring the bar to 90, step 8 forces 100, and step 9 marks loading
   * done and selects the menu. loadStep then stays at 9, so further calls repeat only that step.
   */
  public void runLoadStep() {
    switch (loadStep) {
      case - 1:
        // 拿一点时间,准备加载.
        loadStep++;
        addProgress(10);
        break;

      case 0:
        // 游戏信息加载.
        try {
          // 先对多次打开这2个表先创建好.
          RecordStore rs1 = null;
          RecordStore rs2 = null;

          // Creates each store on first run and seeds it with one default record when empty: four
          // ints (16 bytes) for spy and ten ints (40 bytes) for ebook. Any exception skips the
          // rest of this try, yet loading still moves on to the next step.
          rs1 = RecordStore.openRecordStore("spy", true);
          if (rs1.getNumRecords() == 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(1);
            dos.writeInt(6500);
            dos.writeInt(0);
            dos.writeInt(0);
            byte[] b = baos.toByteArray();
            rs1.addRecord(b, 0, b.length);
          }
          rs1.closeRecordStore();

          rs2 = RecordStore.openRecordStore("ebook", true);
          if (rs2.getNumRecords() == 0) {
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            DataOutputStream dos2 = new DataOutputStream(baos2);
            dos2.writeInt(7);
            dos2.writeInt(8);
            dos2.writeInt(9);
            dos2.writeInt(5);
            dos2.writeInt(0);
            dos2.writeInt(0);
            dos2.writeInt(0);
            dos2.writeInt(0);
            dos2.writeInt(0);
            dos2.writeInt(0);
            byte[] b2 = baos2.toByteArray();
            rs2.addRecord(b2, 0, b2.length);
          }

          rs2.closeRecordStore();
        }
        catch (Exception e) {}
        addProgress(10);
        loadStep++;
        break;
      case 1:
        addProgress(10);
        loadStep++;
        break;
      case 2:

        //随机自动填充整个表
        int place = ( (new Random()).nextInt() >>> 1) % 40 + 1;
        int car = ( (new Random()).nextInt() >>> 1) % 14 + 1;
        int hairStyle = ( (new Random()).nextInt() >>> 1) % 4 + 1;
        int skin = ( (new Random()).nextInt() >>> 1) % 4 + 1;
        int clothes = ( (new Random()).nextInt() >>> 1) % 6 + 1;
        // Person i gets start+i+1 wrapped, because the increment comes before the first use. For
        // example, a place start of 40 gives person 1 place 1 and person 2 place 2. With 56 people
        // and 40 places, people 1 and 41 share a place. Hair and skin both cycle through 4 and
        // advance together, so their pairing is fixed for the whole table.
        for (int i = 0; i < persons.length; i++) {
          persons[i][0] = i + 1;
          place++;
          if (place > 40) {
            place = 1;
          }
          persons[i][1] = place;
          car++;
          if (car > 14) {
            car = 1;
          }
          persons[i][2] = car;
          hairStyle++;
          if (hairStyle > 4) {
            hairStyle = 1;
          }
          persons[i][3] = hairStyle;
          skin++;
          if (skin > 4) {
            skin = 1;
          }
          persons[i][4] = skin;
          clothes++;
          if (clothes > 6) {
            clothes = 1;
          }
          persons[i][5] = clothes;
          persons[i][6] = 0;
          persons[i][7] = 0;
          // Column 8 is 1 or 2 for CaseData.gender other than 1 and 3 or 4 when it is 1, so it
          // carries both gender and one random bit.
          int hair = ( (new Random()).nextInt() >>> 1) % 2 + 1;
          if (CaseData.gender[i] == 1) {
            persons[i][8] = 2 + hair;
          }
          else {
            persons[i][8] = 0 + hair;
          }
        }
        addProgress(10);
        loadStep++;
        break;
      case 3:
        // Places start with no person, clue or suspect flag. Only the two attribute columns come
        // from CaseData.
        for (int k = 0; k < places.length; k++) {
          places[k][0] = k + 1;
          places[k][1] = 0;
          places[k][2] = 0;
          places[k][3] = 0;
          places[k][4] = CaseData.placeAttributes[k][0];
          places[k][5] = CaseData.placeAttributes[k][1];
        }
        addProgress(10);
        loadStep++;
        break;
      case 4:
        // 对游戏中的场景加载.
        spyStore = new SpyStore();
        addProgress(10);
        loadStep++;
        break;
      case 5:
        // 对电子书主界面准备.
        ebookStore = new EbookStore();
        addProgress(10);
        loadStep++;
        break;
      case 6:
        // 对主屏加载.
        gameplayScreen = new GameScreen(this);
        addProgress(10);
        loadStep++;
        break;
      case 7:
        // 对主地图准备.
        mapScreen = new MapScreen(this);
        addProgress(10);
        loadStep++;
        break;
      // Forces a full bar, whatever the clamped sum was, before the final step.
      case 8:
        loadProgress = 100;
        loadStep++;
        break;
      case 9:
        // Switches to the menu, but paint keeps drawing the loader until 2000 ms have passed since
        // the second logo appeared.
        assetsReady = true;
        screenState = 1;
        break;
    } // switch (loadStep)
  }

  /**
   * 键盘输入.
   * @param keyCode int
   */
  protected void keyPressed(int keyCode) {
    // A pause is only set by hideNotify while sound is on. Only the left soft key (-6) resumes it,
    // and it restarts the music loop with startLoop(100).
    if (paused) {
      if (keyCode == - 6) {
        paused = false;
        soundManager.startLoop(100);
        this.repaint();
      }
      return; // 暂停的时候,只能按左软键.
    }
    // While loading, screenState is -1, so keys match no case and are ignored. Case 3 is the
    // credits screen, whose handler only returns to the menu.
    switch (screenState) {
      case 1: // 菜单.
        handleMenuKey(keyCode);
        break;
      case 2: // 描述.
        handleDescriptionKey(keyCode);
        break;
      case 3: // 关于.
        handleHelpKey(keyCode);
        break;
      case 4: // 声音设置.
        handleSoundKey(keyCode);
        break;
      case 5: // 游戏之中.
        gameplayScreen.handleKey(keyCode);
        break;
      case 6: // 地图.
        mapScreen.handleKey(keyCode);
        break;
      case 7:
        handleResultKey(keyCode);
        break;
    }

  }

  /**
   * 菜单屏.
   * @param g Graphics
   */
  public void drawMenu(Graphics g) {
    // The logo is loaded on the first menu paint and kept. Starting or resuming a game sets it to
    // null to free memory, so returning to the menu loads it again.
    if (logoImage == null) {
      try {
        logoImage = Image.createImage("/logo03.png");
        g.drawImage(logoImage, 0, 0, g.TOP | g.LEFT);
      }
      catch (Exception e) {}
    }
    else {
      g.drawImage(logoImage, 0, 0, g.TOP | g.LEFT);
    }
    g.setColor(0xffffff);
    // Only the current item is drawn, centred 18 px above the bottom, with the grey arrows showing
    // that left and right cycle through the items.
    switch (menuIndex) {

      case 1:
        g.drawString("新游戏", screenWidth / 2, screenHeight - 18, g.TOP | g.HCENTER);
        break;

      case 2:
        g.drawString("继续", screenWidth / 2, screenHeight - 18, g.TOP | g.HCENTER);
        break;
      case 3:
        g.drawString("设置", screenWidth / 2, screenHeight - 18, g.TOP | g.HCENTER);
        break;

      case 4:
        g.drawString("帮助", screenWidth / 2, screenHeight - 18, g.TOP | g.HCENTER);
        break;
      case 5:
        g.drawString("关于", screenWidth / 2, screenHeight - 18, g.TOP | g.HCENTER);
        break;

      case 6:
        g.drawString("退出", screenWidth / 2, screenHeight - 18, g.TOP | g.HCENTER);
        break;

    }
    g.setColor(dimColor);
    g.drawString("<<", screenWidth / 2 - 35, screenHeight - 18, g.TOP | g.HCENTER);
    g.drawString(">>", screenWidth / 2 + 35, screenHeight - 18, g.TOP | g.HCENTER);
  }

  // 游戏的菜单按钮转换处理.
  public void handleMenuKey(int keyCode) {
    // The first switch moves the selection with wrap-around (6 right goes to 1, 1 left goes to 6).
    // The second acts on the current item, with the left soft key falling through to the select
    // key.
    switch (keyCode) {
      case -4: // 右方向键.
        menuIndex++;
        if (menuIndex >= 7) {
          menuIndex = 1;
        }
        this.repaint();
        this.serviceRepaints(); // refresh display instantly
        break;
      case -3: // 左方向键.
        menuIndex--;
        if (menuIndex <= 0) {
          menuIndex = 6;
        }
        this.repaint();
        this.serviceRepaints(); // refresh display instantly
        break;

    } // switch
    switch (keyCode) {
      case -6: // 左软键.

      case -5: // 确定键.

        if (menuIndex == 1) {
          // Mode 1 starts a fresh case. The screen switches to gameplay only after startGame has
          // prepared it.
          GameScreen.startMode = 1;
          gameplayScreen.startGame();
          screenState = 5;
          logoImage = null;
          this.repaint();
          this.serviceRepaints(); // refresh display instantly
        }
        else if (menuIndex == 2) {
          // A resumable game in memory resumes in startMode 0; otherwise startMode 2
          // restores the saved career and case.
          if (resumable) {
            GameScreen.startMode = 0;
          }
          else {
            GameScreen.startMode = 2;
          }
          gameplayScreen.startGame();
          screenState = 5;
          logoImage = null;
          System.gc();
          this.repaint();
          this.serviceRepaints(); // refresh display instantly
        }
        else if (menuIndex == 3) {
          // Menu item 3 opens the sound screen (state 4), item 4 the description (state 2) and
          // item 5 the credits (state 3).
          screenState = 4;
          this.repaint();
          this.serviceRepaints(); // refresh display instantly
        }
        else if (menuIndex == 4) {
          screenState = 2;
          this.repaint();
          this.serviceRepaints(); // refresh display instantly
        }
        else if (menuIndex == 5) {
          screenState = 3;
          this.repaint();
          this.serviceRepaints(); // refresh display instantly
        }
        else if (menuIndex == 6) {
          // destroyApp(false) is called before notifyDestroyed so the MIDlet can clean up before
          // the platform ends it.
          midlet.destroyApp(false);
          midlet.notifyDestroyed();
        }
        break;

    } // switch.
  }

  /**
   * 关于.
   * @param g Graphics
   */
  public void drawCredits(Graphics g) {
    // Clears the screen to black and draws header and value lines alternating in yellow and white,
    // each lineHeight below the last, starting at scrollY.
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    int y = scrollY;
    g.setColor(0xffff00);
    g.drawString("游戏名称", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffffff);
    g.drawString("反恐24小时", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffff00);
    g.drawString("游戏版本", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffffff);
    g.drawString("V1.0.0", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffff00);
    g.drawString("服务提供商", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffffff);
    g.drawString("示例公司", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffff00);
    g.drawString("客服电话", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffffff);
    g.drawString("010-00000000", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffff00);
    g.drawString("客服EMAIL", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffffff);
    g.drawString("service@provider.example", screenWidth / 2, y, g.TOP | g.HCENTER);

  }

  /**
   * Only the right soft key leaves the credits screen, resetting scrollY to 16 for the next text
   * screen. Any key repaints.
   */
  public void handleHelpKey(int keyCode) {
    switch (keyCode) {
      case -7: // 右软键.
        scrollY = 16;
        screenState = 1;
        System.gc();
        break;
    } // switch
    this.repaint();
    this.serviceRepaints(); // refresh display instantly
  }

  /**
   * Draws the long help text from scrollY downwards; lines that fall outside the 208 px screen are
   * clipped. The small x offsets per line shift shorter lines so that their left edges line up.
   */
  public void drawDescription(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    int y = scrollY;
    g.setColor(0xffff00);
    g.drawString("游戏说明", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffffff);
    g.drawString("作为国际刑警的你，只", screenWidth / 2 + 12, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("剩下二十四小时的时间了。", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("国际刑警总部传来了犯罪嫌", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("疑人的线索，你要马上出发，", screenWidth / 2 + 6, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("在他没有行动之前将其绳之", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("以法，各国警方会给你大力", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("的支持，世界人民会感谢你！", screenWidth / 2 + 6, y, g.TOP | g.HCENTER);
    y += lineHeight;
    y += lineHeight;
    g.drawString("取证：询问证人和搜索", screenWidth / 2 + 12, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("证物，会得到很多有关恐怖", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("份子的特征，可以帮助你在", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("案件分析的时候很快锁定恐", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("怖份子。", screenWidth / 2 - 48, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("分析：等得到恐怖份子", screenWidth / 2 + 12, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("的特征后，进行案件分析，", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("将特征输入电脑后，国际刑", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("警的电脑会告诉你符合这些", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("特征的人都有谁。这样可以", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("尽快发现恐怖份子。", screenWidth / 2 - 18, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("追踪：证人的证词和搜", screenWidth / 2 + 12, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("索证物中可能会涉及恐怖份", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("子前往的正确地点，你应该", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("追踪调查，保持线索的连续。", screenWidth / 2 + 6, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("逮捕：当你收集了足够", screenWidth / 2 + 12, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("多的证据，最终确定恐怖份", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("子的姓名时，你应该到恐怖", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("份子当前在的地方，将其逮", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("捕。", screenWidth / 2 - 60, y, g.TOP | g.HCENTER);

    y += lineHeight;
    y += lineHeight;
    g.setColor(0xffff00);
    g.drawString("游戏操控", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.setColor(0xffffff);
    g.drawString("方向键为移动选项，左", screenWidth / 2 + 12, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("软键和OK键为确定，右软键", screenWidth / 2, y, g.TOP | g.HCENTER);
    y += lineHeight;
    g.drawString("为返回主菜单。", screenWidth / 2 - 30, y, g.TOP | g.HCENTER);

  }

  /**
   * 描述.
   * @param keyCode int
   */
  public void handleDescriptionKey(int keyCode) {
    // Up and down scroll the help text by lineHeight; the right soft key returns to the menu and
    // resets scrollY to 16.
    switch (keyCode) {
      case -7: // 右软键.
        scrollY = 16;
        screenState = 1;
        System.gc();
        break;
      case -2: // 下方向键.
        // Scrolling down stops once scrollY is at or below -360. From 16 in steps of 16, the last
        // allowed step goes from -352 to -368.
        if (scrollY > - 360) {
          scrollY -= lineHeight;
        }
        break;
      case -1: // 上方向键.
        // Scrolling up is capped at 0, not at the initial 16, so once the text has been scrolled
        // its top sits flush with the screen edge.
        scrollY += lineHeight;
        if (scrollY > 0) {
          scrollY = 0;
        }
        break;
    } // switch
    this.repaint();
    this.serviceRepaints(); // refresh display instantly
  }

  /**
   * 声音设置屏.
   * @param g Graphics
   */
  public void drawSoundSettings(Graphics g) {
    // Draws both rows in white, then redraws the highlighted row in red on top so it stands out.
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xffffff);
    if (soundOn == 0) {
      g.drawString("音效[关]", screenWidth / 2, screenHeight / 2, g.BOTTOM | g.HCENTER);
    }
    else {
      g.drawString("音效[开]", screenWidth / 2, screenHeight / 2, g.BOTTOM | g.HCENTER);

    }
    g.drawString("返回", screenWidth / 2, screenHeight / 2 + 30, g.BOTTOM | g.HCENTER);
    switch (optionCursor) {
      case 1:
        g.setColor(0xf02626);
        if (soundOn == 0) {
          g.drawString("音效[关]", screenWidth / 2, screenHeight / 2, g.BOTTOM | g.HCENTER);
        }
        else {
          g.drawString("音效[开]", screenWidth / 2, screenHeight / 2, g.BOTTOM | g.HCENTER);
        }
        break;
      case 2:
        g.setColor(0xf02626);
        g.drawString("返回",
                     screenWidth / 2, screenHeight / 2 + 30, g.BOTTOM | g.HCENTER);
        break;

    }
  }

  /**
   * 声音设置.
   * @param keyCode int
   */
  public void handleSoundKey(int keyCode) {
    // Up and down wrap the cursor between the two rows. Select or the left soft key toggles sound
    // on row 1 or returns on row 2, and the right soft key always returns to the menu.
    switch (keyCode) {
      case -2: // 下方向键.
        optionCursor++;
        if (optionCursor >= 3) {
          optionCursor = 1;
        }
        break;
      case -1: // 上方向键.
        optionCursor--;
        if (optionCursor <= 0) {
          optionCursor = 2;
        }
        break;
    }
    switch (keyCode) {
      case -7: // 右软键.
        System.gc();
        screenState = 1;
        break;

      case -6: // 左软键.
      case -5: // 确定键.

        if (optionCursor == 1) {
          // The soundOn flag is flipped together with the player, so hideNotify knows whether to
          // stop the music and pause.
          if (soundOn == 0) {
            soundManager.startLoop(100);
            soundOn = 1;
          }
          else if (soundOn == 1) {
            soundManager.stop();
            soundOn = 0;
          }

        }
        else if (optionCursor == 2) {
          System.gc();
          screenState = 1;
        }
        break;
    } // switch
    this.repaint();
    this.serviceRepaints(); // refresh display instantly
  }

  /**
   * Loads the result picture on every paint and draws it centred, with the reason text in red
   * below it.
   */
  public void drawResult(Graphics g) {
    Image temp = null;
    try {
      temp = Image.createImage("/be_defeated.png");
    }
    catch (Exception e) {

    }

    g.drawImage(temp, screenWidth / 2, screenHeight / 2, g.VCENTER | g.HCENTER);

    g.setColor(0xFF0000);
    if (gameResult == 1) {
      g.drawString("抓错人了",
                   screenWidth / 2, screenHeight - 18, g.TOP | g.HCENTER);
    }
    else {
      g.drawString("时间到了",
                   screenWidth / 2, screenHeight - 18, g.TOP | g.HCENTER);

    }
  }

  /**
   * 游戏结束.
   * @param keyCode int
   */
  public void handleResultKey(int keyCode) {
    // Select or the left soft key restarts play in mode 3. A wrong arrest (gameResult 1) calls
    // SpyStore.tick; any other result calls SpyStore.restart. Both paths reset energy to 24 and
    // clear acted before startGame runs.
    switch (keyCode) {
      case -6: // 左软键.
      case -5: // 确定键.

        if (endCursor == 1) {
          if (gameResult == 1) {
            SpyStore.tick();
          }
          else {
            SpyStore.restart();
          }
          SpyStore.energy = 24;
          SpyStore.acted = false;
          GameScreen.startMode = 3;
          gameplayScreen.startGame();
          screenState = 5;
          this.repaint();
          this.serviceRepaints(); // refresh display instantly
        }

        else if (endCursor == 2) {
          midlet.destroyApp(false);
          midlet.notifyDestroyed();
        }
        System.gc();
        break;
    } // switch


  }

  /**
   * Draw loading screen.
   * @param g Graphics
   */
  public void drawLoading(Graphics g) {
    // Draws the second logo on white, with a 136x10 frame for the progress bar.
    g.setColor(0xffffff);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(logo2, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

    g.setColor(0xff);
    g.drawString("载入中...", 20, 168, Graphics.TOP | Graphics.LEFT);
    g.drawRect(20, 188, 136, 10);
    g.setColor(0, 0, 200);
    // The fill is loadProgress/100 of the 134 px inner width. For example, 50 gives 67 px and 100
    // fills it to 134.
    g.fillRect(21, 189, loadProgress * 134 / 100, 9);
  }

  /**
   * Notify user is back.
   */
  protected void showNotify() {
  }

  /**
   * Notify user is away.
   */
  protected void hideNotify() {
    // Pausing happens only when sound is on. It stops the music and makes paint show the pause
    // screen until the left soft key is pressed.
    if (soundOn == 1) {
      soundManager.stop();
      paused = true;
    }
  }

  /**
   * Draws the text four times in the outline colour, each 1 px left, right, down or up from (88,
   * 104), then once in the fill colour at the centre, giving a one-pixel border. 88 is half of the
   * 176 px screen width.
   */
  private void drawOutlinedText(Graphics g, String text,
                                int fillColor, int outlineColor) {
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

    g.setColor(outlineColor);
    // 描线.
    g.drawString(text, 87, 104, Graphics.TOP | Graphics.HCENTER);
    g.drawString(text, 89, 104, Graphics.TOP | Graphics.HCENTER);

    g.drawString(text, 88, 105, Graphics.TOP | Graphics.HCENTER);
    g.drawString(text, 88, 103, Graphics.TOP | Graphics.HCENTER);

    g.setColor(fillColor);
    g.drawString(text, 88, 104, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * 绘画领域.
   * @param g Graphics
   */
  public void paint(Graphics g) {

    // PAUSE over all other screens!
    if (paused) {

      // The pause screen replaces every other screen, including the splash and the loader.
      // Returning here stops loading from advancing while paused.
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      drawOutlinedText(g, "游戏暂停中", 0xfcfcfc, 0xfe);
      g.setColor(0xff0000);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      g.drawString("按左软键返回",
                   88, 135, Graphics.TOP | Graphics.HCENTER);
      return; // 暂停的时候,只能按左软键.
    }
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    if (firstPaint) {
      try {
        logo1 = Image.createImage("/logo01.png");
      }
      catch (Exception e) {
      }
      // The splash timer starts when the first frame is painted, not when the canvas is
      // constructed.
      startTime = System.currentTimeMillis();
      firstPaint = false;

    }
    if (showingLogo1) {
      // After 2000 ms, the first logo is dropped and the second is loaded. The timer restarts so
      // the loading screen also gets its own 2000 ms.
      if (System.currentTimeMillis() - startTime > 2000) {
        startTime = System.currentTimeMillis();
        logo1 = null;
        showingLogo1 = false;
        try {
          logo2 = Image.createImage("/logo02.png");
        }
        catch (Exception e) {
        }
        // Each splash and loading frame asks for another repaint, which keeps the frames coming;
        // the splash ends and the loader advances on those later paints.
        this.repaint();
        return;
      }
      else {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(logo1, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        this.repaint();
        return;
      }
    }
    if (loading) {
      drawLoading(g);
      // One loader step runs per frame, right after drawing, so the bar shows the progress before
      // that step. Reaching step 9 takes at least eleven frames.
      runLoadStep();
      // Both conditions are needed: steps can finish before the minimum display time, and the time
      // can pass while steps remain.
      if (assetsReady && System.currentTimeMillis() - startTime > 2000) {
        loading = false;
        logo2 = null;
      }
      this.repaint();
      return;
    }

    // The screen must leave the loader with screenState set, which step 9 does. Otherwise nothing
    // is drawn here.
    switch (screenState) {

      case 1:
        drawMenu(g);
        break;
      case 2:
        drawDescription(g);
        break;
      case 3:
        drawCredits(g);
        break;

      case 4:
        drawSoundSettings(g);
        break;

      case 5:
        gameplayScreen.paint(g);
        break;
      case 6:
        mapScreen.paint(g);
        break;
      case 7:
        drawResult(g);
        break;
    }

  }

//////////////////////////////// 逻辑和数据处理 ////////////////////////////////////
  public static final void resetPlaces() {
    // Clears the person, clue and suspect columns of every place, keeping the ids and the
    // attribute columns 4 and 5.
    for (int i = 0; i < places.length; i++) {
      places[i][1] = 0;
      places[i][2] = 0;
      places[i][3] = 0;
    }
  }

  public static final void resetPersons() {
    // Clears the selected flag and current place of every person, keeping the id and attribute
    // columns.
    for (int i = 0; i < persons.length; i++) {
      persons[i][6] = 0;
      persons[i][7] = 0;
    }
  }

  /**
   * Returns the live persons row of the first person whose column 6 is 1, so writes to it change
   * the table. With none selected, it returns a new row of zeros.
   */
  public static final int[] findSelectedPerson() {
    int[] result = new int[9];
    for (int i = 0; i < persons.length; i++) {
      if (persons[i][6] == 1) {
        result = persons[i];
        break;
      }
    }
    return result;
  }

  /**
   * Returns five places rows: the selected person's own place (column 1) and four others. The rows
   * are the table rows themselves, not copies. Expects a selected person whose column 1 is 1..40.
   */
  public static final int[][] buildNationalityChoices() {
    int[][] result = new int[5][];
    int[] selected = findSelectedPerson();
    result[0] = places[ (selected[1] - 1)];
    int start = ( (new Random()).nextInt() >>> 1) % 40 + 1;
    int idx = 1;
    // The four other places are consecutive ids after a random start, skipping the right answer.
    // For example, a start of 39 with answer 1 gives 40, then skips 1, then 2 and 3.
    for (; idx <= 4; ) {
      start++;
      if (start > 40) {
        start = 1;
      }
      if (start == selected[1]) {
        continue;
      }
      result[idx] = places[start - 1];
      idx++;
    }
    // Shuffles by swapping slot j with slot j+k, where k is 0..2, only when j+k is still inside
    // the array. This moves the right answer away from slot 0, but not every order is equally
    // likely.
    for (int j = 0; j < result.length; j++) {
      int k = ( (new Random()).nextInt() >>> 1) % 3;
      int[] temp = result[j];
      if (k + j < 5) {
        result[j] = result[j + k];
        result[j + k] = temp;
      }
    }

    return result;
  }

  /**
   * Same as buildNationalityChoices, but built around column 7 of the selected person.
   */
  public static final int[][] buildMoveChoices() {
    // Builds the same five-row choice as buildNationalityChoices, with the selected person's
    // current place in column 7 as the right answer. Expects column 7 to be 1..40.
    int[][] result = new int[5][];
    int[] selected = findSelectedPerson();
    result[0] = places[ (selected[7] - 1)];
    int pos = ( (new Random()).nextInt() >>> 1) % 40 + 1;
    int idx = 1;
    for (; idx <= 4; ) {
      pos++;
      if (pos > 40) {
        pos = 1;
      }
      if (pos == selected[7]) {
        continue;
      }
      result[idx] = places[pos - 1];
      idx++;
    }
    for (int i = 0; i < result.length; i++) {
      int j = ( (new Random()).nextInt() >>> 1) % 3;
      int[] temp = result[i];
      if (j + i < 5) {
        result[i] = result[j + i];
        result[j + i] = temp;
      }
    }
    return result;
  }

  /**
   * Acts only if the place is flagged as holding the suspect. It moves the person listed there to
   * a random other place, puts the next person id (56 wraps to 1) on the vacated place, stores a
   * clue number 1..8 there, and rebuilds the three witness texts.
   */
  public static final void relocateSuspect(int location) {
    if (places[location - 1][3] == 1) {
      int nextLoc = ( (new Random()).nextInt() >>> 1) % 40 + 1;
      // Avoids staying put by bumping a matching draw by one. The wrap is checked afterwards, so
      // location 40 drawing 40 becomes 1.
      if (nextLoc == location) {
        nextLoc++;
      }
      if (nextLoc > 40) {
        nextLoc = 1;
      }
      persons[ (places[location - 1][1] - 1)][7] = nextLoc;
      places[nextLoc - 1][1] = places[location - 1][1];
      places[nextLoc - 1][3] = 1;
      int nextPerson = places[location - 1][1];
      nextPerson++;
      if (nextPerson > 56) {
        nextPerson = 1;
      }
      places[location - 1][1] = nextPerson;
      places[location - 1][3] = 0;
      int clueNumber = ( (new Random()).nextInt() >>> 1) % 8 + 1;
      places[location - 1][2] = clueNumber;
      // These texts describe the selected person's row from findSelectedPerson, not necessarily
      // the row moved above.
      buildEventText(clueNumber);
      buildClueText();
      buildRumorText();
    }

  }

  /**
   * Picks one of the five phrasings in columns 2..6 of the clue template row; column 1 of that row
   * holds the event type read by buildEventText.
   */
  private static final String randomClue(int number) {
    return CaseData.clueTemplates[number - 1][( (new Random()).nextInt() >>> 1) % 5 + 2];
  }

  /**
   * Each getter reads one column of CaseData.locations for the 1-based id idx. getName reads
   * column 0 and the others read columns 1..6 in the order shown.
   */
  public static final String getHometown(int idx) {
    return CaseData.locations[idx - 1][(1)];
  }

  public static final String getRegion(int idx) {
    return CaseData.locations[idx - 1][(2)];
  }

  public static final String getTrait(int idx) {
    return CaseData.locations[idx - 1][(3)];
  }

  public static final String getHobby(int idx) {
    return CaseData.locations[idx - 1][(4)];
  }

  public static final String getJob(int idx) {
    return CaseData.locations[idx - 1][(5)];
  }

  public static final String getNationality(int idx) {
    return CaseData.locations[idx - 1][(6)];
  }

  public static final String getName(int idx) {
    return CaseData.locations[idx - 1][(0)];
  }

  /**
   * The event type from the template picks which attribute of the selected person completes the
   * phrase: 1 the current place name, 2 skin, 3 car, 4 a random hair phrase alone, 5 clothes
   * first. Any other type leaves the text empty.
   */
  private static final void buildEventText(int clueNumber) {
    int[] selected = findSelectedPerson();
    int eventType = Integer.parseInt(CaseData.clueTemplates[clueNumber - 1][1]);
    eventText = "";
    switch (eventType) {
      case 1:
        eventText = randomClue(clueNumber) + CaseData.locations[ (selected[7] - 1)][0] + "!";
        break;
      case 2:
        eventText = randomClue(clueNumber) + CaseData.skinTones[ (selected[4] - 1)][0];
        break;
      case 3:
        eventText = randomClue(clueNumber) + CaseData.cars[ (selected[2] - 1)][0];
        break;
      case 4:
        eventText = CaseData.hairs[ (selected[3] - 1)][( (new Random()).nextInt() >>> 1) % 6 + 1] + "!";
        break;
      case 5:
        eventText = CaseData.clothes[ (selected[5] - 1)][ (0)] + randomClue(clueNumber) + "!";
        break;
    }

  }

  public static final String getEventText() {
    return eventText;
  }

  /**
   * Each call describes the next attribute in the clueIndex rotation, with one of three phrasings
   * chosen by bound. For example, clueIndex 3 with bound 2 uses the hearsay form with the
   * nationality column of the selected person's place.
   */
  private static final void buildClueText() {
    clueText = "";
    int[] selected = findSelectedPerson();
    // CaseData.gender 1 selects the female words; any other value selects the male ones.
    String sex = CaseData.gender[ (selected[0] - 1)] == 1 ? "女人" : "男人";
    String sex3 = CaseData.gender[ (selected[0] - 1)] == 1 ? "她" : "他";
    int bound = ( (new Random()).nextInt() >>> 1) % 3 + 1;
    switch (clueIndex) {
      case 1:
        if (bound == 1) {
          clueText = "这个人" + sex3 + "开的车" +
              CaseData.cars[ (selected[2] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        else if (bound == 2) {
          clueText = "听说，" + sex3 + "开的车" +
              CaseData.cars[ (selected[2] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        else if (bound == 3) {
          clueText = "那个" + sex + "开的车" +
              CaseData.cars[ (selected[2] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        break;
      case 2:
        if (bound == 1) {
          clueText = "这个人" + sex3 + "的衣服是" +
              CaseData.clothes[ (selected[5] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        else if (bound == 2) {
          clueText = "听说，" + sex3 + "的衣服是" +
              CaseData.clothes[ (selected[5] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        else if (bound == 3) {
          clueText = "那个" + sex + "的衣服是" +
              CaseData.clothes[ (selected[5] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        break;
      case 3:
        if (bound == 1) {
          clueText = "这个人" + sex3 + "的国籍" +
              CaseData.locations[ (selected[1] - 1)][6];
        }
        else if (bound == 2) {
          clueText = "听说，" + sex3 + "的国籍" +
              CaseData.locations[ (selected[1] - 1)][6];
        }
        else if (bound == 3) {
          clueText = "那个" + sex + "的国籍" +
              CaseData.locations[ (selected[1] - 1)][6];
        }
        break;
      case 4:
        if (bound == 1) {
          clueText = "这个人" + sex3 + "的发型" +
              CaseData.hairs[ (selected[3] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        else if (bound == 2) {
          clueText = "那个" + sex3 + "的发型" +
              CaseData.hairs[ (selected[3] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        else if (bound == 3) {
          clueText = "听说，" + sex + "的发型" +
              CaseData.hairs[ (selected[3] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        break;
      case 5:
        if (bound == 1) {
          clueText = "这个人" + sex + "的肤色" +
              CaseData.skinTones[ (selected[4] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 + 1];
        }
        else if (bound == 2) {
          clueText = "听说，" + sex + "的肤色" +
              CaseData.skinTones[ (selected[4] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 +
              1];
        }
        else if (bound == 3) {
          clueText = "那个" + sex + "的肤色" +
              CaseData.skinTones[ (selected[4] - 1)][
              ( (new Random()).nextInt() >>> 1) % 6 +
              1];
        }
        break;
    }
    // Advancing after every call makes consecutive clues cover different attributes, wrapping from
    // 5 back to 1.
    clueIndex++;
    if (clueIndex > 5) {
      clueIndex = 1;
    }
  }

  public static final String getClueText() {
    return clueText;
  }

  /**
   * The outer draw picks the sentence form. The first two forms use column 1, 2 or 6 of
   * CaseData.locations row selected[7]-1; the third uses column 3, 4 or 5.
   */
  private static final void buildRumorText() {
    rumorText = "";
    int[] selected = findSelectedPerson();
    String sex = CaseData.gender[ (selected[0] - 1)] == 1 ? "女人" : "男人";
    int bound = ( (new Random()).nextInt() >>> 1) % 3 + 1;
    if (bound == 1) {
      bound = ( (new Random()).nextInt() >>> 1) % 3 + 1;
      switch (bound) {
        case 1:
          rumorText = "有人在" + CaseData.locations[ (selected[7] - 1)][1] +
              "碰到过这个" +
              sex;
          break;
        case 2:
          rumorText = "有人在" + CaseData.locations[ (selected[7] - 1)][2] +
              "碰到过这个" +
              sex;
          break;
        case 3:
          rumorText = "有人在" + CaseData.locations[ (selected[7] - 1)][6] +
              "碰到过这个" +
              sex;
          break;
      }
    }
    else if (bound == 2) {
      bound = ( (new Random()).nextInt() >>> 1) % 3 + 1;
      switch (bound) {
        case 1:
          rumorText = "听说,这个" +
              sex + "去了" +
              CaseData.locations[ (selected[7] - 1)][1] + "的国家";
          break;
        case 2:
          rumorText = "听说,这个" +
              sex + "去了" +
              CaseData.locations[ (selected[7] - 1)][2] + "的国家";
          break;
        case 3:
          rumorText = "听说,这个" +
              sex + "去了" +
              CaseData.locations[ (selected[7] - 1)][6] + "的国家";
          break;
      }

    }
    else if (bound == 3) {
      // Adding 3 selects locations column 3, 4 or 5 for this form.
      bound = ( (new Random()).nextInt() >>> 1) % 3 + 3;
      rumorText = "那里" +
          CaseData.locations[ (selected[7] - 1)][bound];
    }
  }

  public static final String getRumorText() {
    return rumorText;
  }

  /**
   * Hair and skin choices are always all four codes in order, so they need no shuffle.
   */
  public static final int[] createHairChoices() {
    return new int[] {
        1, 2, 3, 4};
  }

  public static final int[] createSkinChoices() {
    return new int[] {
        1, 2, 3, 4};
  }

  /**
   * Returns five clothes codes, not rows: the selected person's code first, then four other codes
   * from 1..6 walking up from a random start, with the same bounded swap shuffle as the place
   * choices.
   */
  public static final int[] buildClothesChoices() {
    int[] result = new int[5];
    int[] selected = findSelectedPerson();
    result[0] = selected[ (5)];
    int start = ( (new Random()).nextInt() >>> 1) % 6 + 1;
    int idx = 1;
    for (; idx <= 4; ) {
      start++;
      if (start > 6) {
        start = 1;
      }
      if (start == selected[ (5)]) {
        continue;
      }
      result[idx] = start;
      idx++;
    }
    for (int j = 0; j < result.length; j++) {
      int k = ( (new Random()).nextInt() >>> 1) % 3;
      int temp = result[j];
      if (k + j < 5) {
        result[j] = result[j + k];
        result[j + k] = temp;
      }
    }

    return result;
  }

  /**
   * Same as buildClothesChoices, for column 2 over 1..14.
   */
  public static final int[] buildCarChoices() {
    // With 14 car codes, the four wrong codes are consecutive values after the random start,
    // skipping the right one.
    int[] result = new int[5];
    int[] selected = findSelectedPerson();
    result[0] = selected[ (2)];
    int start = ( (new Random()).nextInt() >>> 1) % 14 + 1;
    int idx = 1;
    for (; idx <= 4; ) {
      start++;
      if (start > 14) {
        start = 1;
      }
      if (start == selected[ (2)]) {
        continue;
      }
      result[idx] = start;
      idx++;
    }
    for (int j = 0; j < result.length; j++) {
      int k = ( (new Random()).nextInt() >>> 1) % 3;
      int temp = result[j];
      if (k + j < 5) {
        result[j] = result[j + k];
        result[j + k] = temp;
      }
    }

    return result;
  }

  /**
   * choice[0] is a place id that the caller fills in, and choice itself is changed and returned as
   * row 0. A match with the selected person's current place sets choice[3] to 1 and choice[1] to
   * that person's id. Otherwise it stores a new clue number in choice[2], rebuilds the texts, sets
   * choice[3] to 0 and picks a random person other than the selected one for choice[1].
   */
  public static final int[][] buildChoiceSet(int[] choice) {
    int[][] result = new int[7][];
    int[] selected = findSelectedPerson();
    if (choice[0] == selected[7]) {
      choice[3] = 1;
      choice[1] = selected[0];
    }
    else {
      int evtIndex = ( (new Random()).nextInt() >>> 1) % 8 + 1;
      choice[2] = evtIndex;
      buildEventText(evtIndex);
      buildClueText();
      buildRumorText();
      choice[3] = 0;
      int idx = ( (new Random()).nextInt() >>> 1) % 56 + 1;
      // A random draw equal to the selected id is bumped by one, with 56 wrapping to 1, so
      // choice[1] never names the selected person.
      if (idx == selected[0]) {
        idx++;
        if (idx > 56) {
          idx = 1;
        }
      }
      choice[1] = idx;
    }
    result[0] = choice;
    // Rows 1..6 are six other places rows in consecutive id order from a random start, skipping
    // choice[0], giving seven rows in all.
    int off = ( (new Random()).nextInt() >>> 1) % 40 + 1;
    int slot = 1;
    for (; slot <= 6; ) {
      off++;
      if (off > 40) {
        off = 1;
      }
      if (off == choice[0]) {
        continue;
      }
      result[slot] = places[off - 1];
      slot++;
    }
    return result;
  }

  /**
   * Returns the live row of the first person matching all six values, or a new row with id 0
   * holding the given values in table column order. Note that the hair and skin parameters come in
   * the opposite order from the table columns.
   */
  public static final int[] findPerson(int sex, int place, int car, int skin, int hair,
                                       int clothes) {
    int[] result = {
        0, place, car, hair, skin, clothes, 0, 0, 0};
    for (int i = 0; i < persons.length; i++) {
      if (persons[i][1] == place && persons[i][2] == car &&
          persons[i][3] == hair &&
          persons[i][4] == skin && persons[i][5] == clothes &&
          CaseData.gender[i] == sex) {
        result = persons[i];
        break;
      }
    }
    return result;
  }

  /**
   * gender 2, and 0 for every other field, mean "not given". knownCount counts the given fields
   * for composeQueryResult. With all six given, the exact lookup runs; with none given, all 56 are
   * reported left. Otherwise rows matching every given field are counted, and matchedPerson ends
   * as the last match.
   */
  public static final void queryPerson(int gender, int place,
                                       int car, int skin, int hair, int clothes) {
    // Counts the given fields first, because composeQueryResult uses knownCount to decide whether
    // a single match may be named.
    knownCount = 0;
    if (gender != 2) {
      knownCount++;
    }
    if (place != 0) {
      knownCount++;
    }
    if (car != 0) {
      knownCount++;
    }
    if (skin != 0) {
      knownCount++;
    }
    if (hair != 0) {
      knownCount++;
    }
    if (clothes != 0) {
      knownCount++;
    }
    if (gender != 2 &&
        place != 0 &&
        car != 0 &&
        skin != 0 &&
        hair != 0 &&
        clothes != 0) {
      matchedPerson = findPerson(gender, place, car, skin, hair, clothes);
      if (matchedPerson[0] == 0) {
        EbookStore.statusText = "无此人";
        EbookStore.suspect = 0;
      }
      else {
        EbookStore.statusText = CaseData.witnessNames[ (matchedPerson[0] - 1)];
        EbookStore.suspect = matchedPerson[0];
      }
     } else
     {
      if (gender != 2 ||
          place != 0 ||
          car != 0 ||
          skin != 0 ||
          hair != 0 ||
          clothes != 0) {
        int number = 0;
        for (int k = 0; k < persons.length; k++) {
          // Each flag is true only when its field was given and matches this row. The test below
          // treats a missing field as always matching.
          boolean isGender = gender != 2;
          if (isGender) {
            isGender = gender == CaseData.gender[k];
           }
          
          boolean isPlace = place != 0;
          if (isPlace) {
            isPlace = place == persons[k][1];
           }
          
          boolean isCar = car != 0;
          if (isCar) {
            isCar = car == persons[k][2];
           }
          
          boolean isSkin = skin != 0;
          if (isSkin) {
            isSkin = skin == persons[k][4];
           }
          
          boolean isHair = hair != 0;
          if (isHair) {
            isHair = hair == persons[k][3];
           }
          
          boolean isClothes = clothes != 0;
          if (isClothes) {
            isClothes = clothes == persons[k][5];
           }
          
          if ( (gender == 2 || isGender) && (place == 0 || isPlace) && (car == 0 || isCar) &&
              (skin == 0 || isSkin) && (hair == 0 || isHair) && (clothes == 0 || isClothes)) {
            matchedPerson = persons[k];
            number++;
          }
        }
        // A partial query reaches here with at most five fields given. For example, three fields
        // matching two rows shows a count of 2 and stores it in remaining.
        composeQueryResult(number);
      }
      else {
        EbookStore.statusText = "剩56人";
        EbookStore.suspect = 0;
      }
    }

  }

  /**
   * Turns a partial query's match count into EbookStore output, setting suspect only when the name
   * is shown. Several matches show and store the count, and zero matches show the no-match text.
   */
  public static final void composeQueryResult(int number) {
    if (number == 1) {
      // A single match before any multi-match count shows 19 rather than 1, so the answer is not
      // given away.
      if (remaining == 0) {
        remaining = 19;
      }
      // The fields needed to name a single match are 4 at level 1, 5 at level 2 and 6 otherwise.
      // Since queryPerson only calls here with at most five fields, levels 3 and above show the
      // count here and name a person only through the full six-field lookup. For example, after a
      // count of 3, a one-match query with three fields at level 1 still shows 3.
      if (SpyStore.level == 1) {
        if (knownCount >= 4) {
          EbookStore.statusText = CaseData.witnessNames[ (matchedPerson[0] - 1)];
          EbookStore.suspect = matchedPerson[0];
        }
        else {
          EbookStore.statusText = "剩" + remaining + "人";
          EbookStore.suspect = 0;
        }
      }
      else if (SpyStore.level == 2) {
        if (knownCount >= 5) {
          EbookStore.statusText = CaseData.witnessNames[ (matchedPerson[0] - 1)];
          EbookStore.suspect = matchedPerson[0];
        }
        else {
          EbookStore.statusText = "剩" + remaining + "人";
          EbookStore.suspect = 0;
        }

      }
      else if (SpyStore.level == 3) {
        if (knownCount >= 6) {
          EbookStore.statusText = CaseData.witnessNames[ (matchedPerson[0] - 1)];
          EbookStore.suspect = matchedPerson[0];
        }
        else {
          EbookStore.statusText = "剩" + remaining + "人";
          EbookStore.suspect = 0;
        }
      }
      else {
        if (knownCount >= 6) {
          EbookStore.statusText = CaseData.witnessNames[ (matchedPerson[0] - 1)];
          EbookStore.suspect = matchedPerson[0];
        }
        else {
          EbookStore.statusText = "剩" + remaining + "人";
          EbookStore.suspect = 0;
        }
      }
    }
    else if (number == 0) {
      EbookStore.statusText = "无此人";
      EbookStore.suspect = 0;
    }
    else if (number > 1) {
      remaining = number;
      EbookStore.statusText = "剩" + Integer.toString(number) + "人";
      EbookStore.suspect = 0;
    }
  }

}
