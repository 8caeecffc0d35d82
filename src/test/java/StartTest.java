/*
 * Checks what the shared start left behind, then the menu, settings, pause, help and about
 * screens, and the int-record helpers of MainGameCanvas. startScreens holds the text that Game
 * collected while the MIDlet loaded, and ints decodes a record as big-endian ints through
 * DataInputStream. The sound and pause tests switch sound through the settings screen, state 4,
 * and read the music player's state directly.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J1 start, J2 menu, J17 sound, J18 pause, J19 help, J20 about, J23 int records. */
public class StartTest extends Game {

	static int[] ints(String store, int count) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record(store)));
		int[] v = new int[count];
		for (int i = 0; i < count; i++) v[i] = in.readInt();
		// read() returning -1 proves the record holds exactly count ints and nothing more.
		assertEquals(-1, in.read());
		return v;
	}

	@Test
	public void startLoadsThenShowsTheMenu() throws Exception {
		assertTrue(startScreens.toString().contains("载入中..."));
		assertTrue(startScreens.toString().endsWith("新游戏<<>>"));
		assertArrayEquals(new int[] {1, 6500, 0, 0}, ints("spy", 4));
		assertArrayEquals(new int[] {7, 8, 9, 5, 0, 0, 0, 0, 0, 0}, ints("ebook", 10));
		// The tables are built while loading: the last person is numbered 56, and places column 5
		// copies placeAttributes column 1.
		assertEquals(56, MainGameCanvas.persons[55][0]);
		assertEquals(CaseData.placeAttributes[39][1], MainGameCanvas.places[39][5]);
	}

	@Test
	public void menuCyclesBothWays() throws Exception {
		show("新游戏");
		List<String> seen = new ArrayList<String>();
		// Seven steps from 新游戏 pass all six entries and wrap back to 新游戏.
		for (int i = 0; i < 7; i++) {
			seen.add(screen().get(0));
			key(RIGHT);
		}
		assertEquals("[新游戏, 继续, 设置, 帮助, 关于, 退出, 新游戏]", seen.toString());
		key(LEFT, LEFT);
		assertEquals("退出", screen().get(0));
	}

	/** Selects the sound entry in the settings screen. */
	static void soundEntry() throws Exception {
		menu("设置");
		// UP is pressed at most twice, until the third drawn string starts with 音效.
		for (int i = 0; i < 2 && !screen().get(2).startsWith("音效"); i++) key(UP);
	}

	static int music() {
		return canvas.soundManager.player.getState();
	}

	@Test
	public void soundSettingTogglesTheLoopingMusic() throws Exception {
		soundEntry();
		assertEquals(4, canvas.screenState);
		// Sound is first forced off, so the checks run the same whatever an earlier test left.
		if (text().contains("音效[开]")) key(OK);
		assertTrue(text().contains("音效[关]"));
		key(OK);
		assertTrue(text().contains("音效[开]"));
		assertEquals(Player.STARTED, music());
		// SOFT_LEFT also toggles sound, here off, and stops the music.
		key(SOFT_LEFT);
		assertTrue(text().contains("音效[关]"));
		assertTrue(music() != Player.STARTED);
		key(DOWN);
		// DOWN moves to 返回, whose OK returns to the menu.
		assertEquals("返回", screen().get(2));
		key(OK);
		assertEquals(1, canvas.screenState);
		menu("设置");
		key(SOFT_RIGHT);
		assertEquals(1, canvas.screenState);
	}

	/** Hides the canvas behind another screen and shows it again, as an incoming call does. */
	void interrupt() throws Exception {
		// Showing another Displayable hides the canvas, and the pauses give the emulator time to
		// deliver the hide and show.
		Display d = Display.getDisplay(midlet);
		d.setCurrent(new Form("来电"));
		Thread.sleep(300);
		d.setCurrent(canvas);
		Thread.sleep(300);
	}

	@Test
	public void hidingPausesOnlyWithSoundOn() throws Exception {
		soundEntry();
		if (text().contains("音效[开]")) key(OK);
		key(SOFT_RIGHT);
		interrupt();
		// With sound off, hiding and showing the canvas brings up no pause screen.
		assertFalse(text().contains("游戏暂停中"));

		soundEntry();
		key(OK);
		key(SOFT_RIGHT);
		String entry = screen().get(0);
		interrupt();
		assertTrue(text().contains("游戏暂停中"));
		assertTrue(music() != Player.STARTED);
		// After OK, SOFT_RIGHT and RIGHT the screen shows 按左软键返回, and SOFT_LEFT then restores the
		// menu entry from before the hide and restarts the music.
		key(OK, SOFT_RIGHT, RIGHT);
		assertTrue(text().contains("按左软键返回"));
		key(SOFT_LEFT);
		assertEquals(entry, screen().get(0));
		assertEquals(Player.STARTED, music());
		soundEntry();
		// Sound is on here, so this OK switches it back off.
		key(OK);
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		menu("帮助");
		assertEquals(2, canvas.screenState);
		assertTrue(text().contains("游戏说明"));
		// Thirty DOWN presses stop at the bottom, -368, and one UP moves 16 pixels back to -352.
		repeat(DOWN, 30);
		assertEquals(-368, get(canvas, "scrollY"));
		key(UP);
		assertEquals(-352, get(canvas, "scrollY"));
		repeat(UP, 30);
		assertEquals(0, get(canvas, "scrollY"));
		key(SOFT_RIGHT);
		assertEquals(1, canvas.screenState);
		// Leaving help sets scrollY to 16, not 0.
		assertEquals(16, get(canvas, "scrollY"));
	}

	@Test
	public void aboutShowsCreditsUntilRightSoftKey() throws Exception {
		menu("关于");
		assertEquals(3, canvas.screenState);
		assertTrue(text().contains("游戏版本V1.0.0"));
		key(OK);
		// OK stays on the about screen, while SOFT_RIGHT returns to the menu.
		assertEquals(3, canvas.screenState);
		key(SOFT_RIGHT);
		assertEquals(1, canvas.screenState);
	}

	@Test
	public void intRecordsAreFourBigEndianBytes() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("ints", true);
		int id = MainGameCanvas.appendIntRecord(rs, 6500);
		// 6500 is 0x1964, stored as four big-endian bytes.
		assertArrayEquals(new byte[] {0, 0, 0x19, 0x64}, rs.getRecord(id));
		assertEquals(6500, MainGameCanvas.readIntRecord(rs, id));
		MainGameCanvas.writeIntRecord(rs, -2, id);
		assertEquals(-2, MainGameCanvas.readIntRecord(rs, id));
		// Reading a record id that does not exist gives 0 instead of throwing.
		assertEquals(0, MainGameCanvas.readIntRecord(rs, id + 1));
		rs.closeRecordStore();
		// Appending to a closed store returns -1.
		assertEquals(-1, MainGameCanvas.appendIntRecord(rs, 1));
	}
}
