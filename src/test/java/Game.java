import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts HolmesMIDlet in MicroEmulator's headless host, once a JVM, and plays it as a player
 * does: keys go in through the host's key path, and screens are painted by the host's event
 * thread into an Image. Each test begins at the main menu.
 */
public class Game {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static HolmesMIDlet midlet;
	static MainGameCanvas canvas;
	/** What the screen showed while the game was starting. */
	static final StringBuilder startScreens = new StringBuilder();

	/** Starts the MIDlet and waits until the main menu takes keys. */
	static MainGameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "HolmesMIDlet"});
			until(new Check() { public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != null
						&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof MainGameCanvas;
			}});
			midlet = (HolmesMIDlet) MIDletBridge.getCurrentMIDlet();
			canvas = (MainGameCanvas) Display.getDisplay(midlet).getCurrent();
			until(new Check() { public boolean ok() throws Exception {
				startScreens.append(text());
				return canvas.screenState == 1 && !(Boolean) get(canvas, "loading");
			}});
		}
		return canvas;
	}

	@Before
	public void atMenu() throws Exception {
		toMenu();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses keys the way the host delivers them, and lets the screen catch up. */
	static void key(int... codes) throws Exception {
		for (int code : codes) {
			display().keyPressed(code);
			screen();
			Thread.sleep(120);
		}
	}

	/** The strings the current screen draws, in drawing order. */
	static List<String> screen() throws Exception {
		final List<String> texts = new ArrayList<String>();
		final Graphics g = new Shot(Image.createImage(MainGameCanvas.screenWidth, MainGameCanvas.screenHeight).getGraphics(), texts);
		final boolean[] done = {false};
		Display.getDisplay(midlet).callSerially(new Runnable() { public void run() {
			try {
				display().paint(g);
			} finally {
				synchronized (done) { done[0] = true; done.notifyAll(); }
			}
		}});
		synchronized (done) {
			if (!done[0]) done.wait(20000);
		}
		if (!done[0]) fail("the screen stopped painting");
		return texts;
	}

	/** The screen's strings joined, so wrapped lines read as one text. */
	static String text() throws Exception {
		StringBuilder b = new StringBuilder();
		for (String s : screen()) b.append(s);
		return b.toString();
	}

	/** The string drawn right after label, such as an analysis row's value. */
	static String after(String label) throws Exception {
		List<String> s = screen();
		int i = s.lastIndexOf(label);
		return i < 0 || i + 1 >= s.size() ? null : s.get(i + 1);
	}

	/** Record 1 of a record store. */
	static byte[] record(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		return b;
	}

	/** Reads a field the game keeps to itself; tests only read them. */
	static Object get(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** Waits up to 20 s for the check to hold, and fails when it never does. */
	static void until(Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(50);
		}
	}

	static void untilShows(final String s) throws Exception {
		until(new Check() { public boolean ok() throws Exception { return text().contains(s); }});
	}

	/** Back to the main menu from any screen. */
	static void toMenu() throws Exception {
		start();
		if (canvas.screenState == 7) key(OK);
		if (canvas.screenState != 1) key(SOFT_RIGHT);
		until(new Check() { public boolean ok() { return canvas.screenState == 1; }});
	}

	/** Presses one key many times; screens that repaint at once need no pause. */
	static void repeat(int code, int times) throws Exception {
		for (int i = 0; i < times; i++) display().keyPressed(code);
		screen();
	}

	/** Steps the main menu to the entry with this label. */
	static void show(String label) throws Exception {
		for (int i = 0; i < 6 && !text().contains(label); i++) key(RIGHT);
	}

	/** Picks a main-menu entry by its label. */
	static void menu(String label) throws Exception {
		show(label);
		key(OK);
	}

	/** A new game from the menu, then 出发 and the walk to the case's place. */
	static void newCaseOnMap() throws Exception {
		toMenu();
		menu("新游戏");
		depart();
	}

	/** 出发 from the briefing page, waiting until the walk has arrived. */
	static void depart() throws Exception {
		key(OK);
		until(new Check() { public boolean ok() { return canvas.screenState == 6 && MapScreen.panel == 1; }});
	}

	/** On the map, picks 询问 or a menu entry (案件分析, 移动, 搜索, 逮捕) and presses OK. */
	static void choose(String label) throws Exception {
		for (int i = 0; i < 8; i++) {
			String s = text();
			if (s.contains(label)) {
				key(OK);
				return;
			}
			boolean menu = !label.equals("询问")
					&& (s.contains("案件分析") || s.contains("移动") || s.contains("搜索") || s.contains("逮捕"));
			key(menu ? DOWN : RIGHT);
		}
		fail("no " + label);
	}

	/** Picks a map action that shows a report, and returns the report once it stands. */
	static String report(String label) throws Exception {
		choose(label);
		until(new Check() { public boolean ok() throws Exception { return (Boolean) get(MapScreen.class, "waitReport"); }});
		return text();
	}

	/** Dismisses a report with any key. */
	static void dismiss() throws Exception {
		key(OK);
		until(new Check() { public boolean ok() { return MapScreen.panel == 1 || canvas.screenState != 6; }});
	}

	/** The first of places that is none of the place ids given. */
	static String elsewhere(List<String> places, int... not) {
		for (String p : places) {
			boolean other = true;
			for (int id : not) other &= !p.equals(name(id));
			if (other) return p;
		}
		fail("no other place in " + places);
		return null;
	}

	/** The five places the Move list offers. */
	static List<String> openMoves() throws Exception {
		choose("移动");
		until(new Check() { public boolean ok() throws Exception { return screen().size() == 8; }});
		List<String> s = screen();
		int i = s.indexOf("取消");
		return s.subList(i - 5, i);
	}

	/** Picks the place named from the open Move list. */
	static void pick(String place) throws Exception {
		int n = screen().subList(0, 7).indexOf(place);
		for (int i = 0; i < n; i++) key(DOWN);
		key(OK);
	}

	/** Walks to the place named, which the open Move list must hold, until the map menu is back. */
	static void moveTo(String place) throws Exception {
		pick(place);
		until(new Check() { public boolean ok() { return MapScreen.panel == 1 || canvas.screenState != 6; }});
	}

	/** The place the player stands at. */
	static int[] here() throws Exception {
		return (int[]) get(MapScreen.class, "current");
	}

	static String name(int placeId) {
		return CaseData.locations[placeId - 1][0];
	}

	/** In the open analysis, steps the row with the spaced label to the value shown. */
	static void setRow(String label, String value) throws Exception {
		for (int i = 0; i < 6 && after(label) == null; i++) key(DOWN);
		for (int i = 0; i < 16 && !value.equals(after(label)); i++) key(LEFT);
		if (!value.equals(after(label))) fail(label + " offers no " + value);
	}

	/**
	 * Opens the analysis, enters gender, nationality, clothes and hair of person p, and returns
	 * what 疑犯 shows.
	 */
	static String identify(int[] p) throws Exception {
		choose("案件分析");
		untilShows("汽 车：");
		setRow("性 别：", CaseData.gender[p[0] - 1] == 1 ? "女" : "男");
		setRow("国 籍：", name(p[1]));
		setRow("服 装：", CaseData.clothes[p[5] - 1][0]);
		setRow("发 型：", CaseData.hairs[p[3] - 1][0]);
		String suspect = after("疑 犯：");
		key(OK);
		until(new Check() { public boolean ok() { return MapScreen.panel == 1; }});
		return suspect;
	}

	/** Paints into an Image like the host does, and keeps the strings drawn. */
	static class Shot extends Graphics {
		final Graphics g;
		final List<String> texts;

		Shot(Graphics g, List<String> texts) {
			this.g = g;
			this.texts = texts;
		}

		public void drawString(String s, int x, int y, int anchor) {
			texts.add(s);
			g.drawString(s, x, y, anchor);
		}

		public void setFont(Font font) { g.setFont(font); }
		public void setColor(int rgb) { g.setColor(rgb); }
		public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
		public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
		public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
		public void drawImage(Image img, int x, int y, int anchor) { g.drawImage(img, x, y, anchor); }
		public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
		public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
	}
}
