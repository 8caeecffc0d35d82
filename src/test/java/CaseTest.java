/*
 * Checks the briefing a new game shows, and the pages of the case screen, state 5. The first test
 * compares the briefing text and both saved records with SpyStore and EbookStore. The second walks
 * the pages with LEFT and RIGHT, which wrap around, and acts on each page with OK.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J3 new game, J4 case screen pages. */
public class CaseTest extends Game {

	@Test
	public void newGameStartsACareerAndBriefsTheCase() throws Exception {
		menu("新游戏");
		assertEquals(5, canvas.screenState);
		String s = text();
		assertTrue(s.contains("委托人：国际刑警组织"));
		assertTrue(s.contains("找到并抓获：" + CaseData.targetNames[EbookStore.target - 1]));
		assertTrue(s.contains("地点：" + CaseData.locations[EbookStore.casePlace - 1][0]));
		assertTrue(s.contains("期限：24小时"));
		assertEquals(EbookStore.casePlace, MainGameCanvas.findSelectedPerson()[7]);
		assertEquals(1, MainGameCanvas.places[EbookStore.casePlace - 1][3]);
		assertEquals(1, SpyStore.level);
		assertEquals(0, SpyStore.levelProgress);
		assertArrayEquals(SpyStore.toBytes(), record("spy"));
		assertArrayEquals(EbookStore.toBytes(), record("ebook"));
	}

	@Test
	public void casePagesCycleAndAct() throws Exception {
		menu("新游戏");
		assertEquals("出发", screen().get(0));
		key(RIGHT);
		assertEquals("新案件", screen().get(0));
		key(LEFT);
		assertEquals("出发", screen().get(0));
		key(LEFT);
		assertEquals("主菜单", screen().get(0));
		key(LEFT);
		String s = text();
		assertTrue(s.contains("级别：" + SpyStore.getLevelName()));
		assertTrue(s.contains("破案记录：0/30"));

		// LEFT from the career page wraps to 新案件, whose OK draws a new case and returns to 出发.
		key(LEFT);
		int[] before = {EbookStore.casePlace, EbookStore.target};
		// A new draw may repeat the same place and target, so the loop asks up to three times and
		// stops once either changes.
		for (int i = 0; i < 3 && before[0] == EbookStore.casePlace && before[1] == EbookStore.target; i++) {
			key(OK);
			assertEquals("出发", screen().get(0));
			key(RIGHT);
		}
		assertFalse(before[0] == EbookStore.casePlace && before[1] == EbookStore.target);

		// The loop ends on 新案件, so two RIGHT presses reach 主菜单, and OK there returns to the main
		// menu, state 1.
		key(RIGHT, RIGHT, OK);
		assertEquals(1, canvas.screenState);
		menu("新游戏");
		key(SOFT_RIGHT);
		assertEquals(1, canvas.screenState);
	}
}
