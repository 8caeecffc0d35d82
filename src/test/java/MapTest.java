/*
 * Drives the map screen, state 6, on a new case: the walk from the briefing, the place dialog,
 * questioning, searching, moving, the analysis, leaving and resuming, and the pause on reaching
 * the suspect. Tests read the map's private fields through Game.get and compare them with CaseData
 * and with the persons and places tables of MainGameCanvas. The energy checks show that the first
 * paid action of a case costs nothing, and that later a search or a question costs one hour and a
 * move costs four.
 */
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** J5 depart, J6 place dialog, J7 witness, J8 search, J9 move, J10 analysis, J15 leave and resume, J22 case-solved pause. */
public class MapTest extends Game {

	/** The walk has ended on the place's spot of the map. */
	static void standsAt(int place) throws Exception {
		assertEquals(place, here()[0]);
		assertEquals(CaseData.placeAttributes[place - 1][0], get(MapScreen.class, "positionX"));
		assertEquals(CaseData.placeAttributes[place - 1][1], get(MapScreen.class, "positionY"));
	}

	@Test
	public void departWalksToTheCasePlace() throws Exception {
		menu("新游戏");
		String place = name(EbookStore.casePlace);
		key(OK);
		assertEquals(6, canvas.screenState);
		// During the walk only the clock, 移动 and the destination are drawn, and the map menu,
		// panel 1, appears on arrival.
		assertEquals("[24:00, 移动, " + place + "]", screen().toString());
		until(new Check() { public boolean ok() { return MapScreen.panel == 1; }});
		assertEquals(place, screen().get(1));
		standsAt(EbookStore.casePlace);
	}

	@Test
	public void placeDialogPagesThroughTheSixTexts() throws Exception {
		newCaseOnMap();
		String[] texts = CaseData.locations[EbookStore.casePlace - 1];
		key(OK);
		// Index 0 of a locations row is the place's name, so the dialog text must be one of
		// entries 1 to 6.
		int first = java.util.Arrays.asList(texts).lastIndexOf(screen().get(2));
		assertTrue(first >= 1);
		// A second OK closes the dialog and leaves two strings on screen.
		key(OK);
		assertEquals(2, screen().size());
		for (int i = 1; i < 7; i++) {
			key(OK);
			// Each reopening shows the next text and wraps from entry 6 back to 1; with first = 5,
			// i = 1 gives (4+1)%6+1 = 6 and i = 2 gives (4+2)%6+1 = 1.
			assertEquals(texts[(first - 1 + i) % 6 + 1], screen().get(2));
			key(OK);
		}
	}

	@Test
	public void witnessTellsWhereTheSuspectWasAndTheSuspectMovesOn() throws Exception {
		newCaseOnMap();
		int start = EbookStore.casePlace;
		int suspect = MainGameCanvas.findSelectedPerson()[0];
		String s = report("询问");
		int[] here = here();
		assertTrue(s.contains("证人:" + CaseData.witnessNames[here[1] - 1]));
		assertTrue(s.contains(MainGameCanvas.getClueText()));
		// The rumor appears only when the clue template's second field is not "1".
		assertEquals(!"1".equals(CaseData.clueTemplates[here[2] - 1][1]), s.contains(MainGameCanvas.getRumorText()));
		assertEquals(24, SpyStore.energy);

		// After questioning, the old place loses its flag in element 3 and stores suspect % 56 + 1
		// in element 1, so 56 becomes 1; the new place gets the flag and the suspect's number.
		int now = MainGameCanvas.findSelectedPerson()[7];
		assertTrue(now != start);
		assertEquals(0, MainGameCanvas.places[start - 1][3]);
		assertEquals(suspect % 56 + 1, MainGameCanvas.places[start - 1][1]);
		assertTrue(here[2] >= 1 && here[2] <= 8);
		assertEquals(1, MainGameCanvas.places[now - 1][3]);
		assertEquals(suspect, MainGameCanvas.places[now - 1][1]);
		dismiss();

		// This place is neither the start nor the suspect's new place, so the witness knows
		// nothing; energy went 24 to 20 for the move and to 19 for this question.
		moveTo(elsewhere(openMoves(), start, now));
		assertTrue(report("询问").contains("我什么也不知道!"));
		assertEquals(19, SpyStore.energy);
	}

	@Test
	public void searchShowsTheEvidence() throws Exception {
		newCaseOnMap();
		String s = report("搜索");
		int clue = here()[2];
		// The evidence line joins the clue template's first field with the event text.
		assertTrue(s.contains("证物:" + CaseData.clueTemplates[clue - 1][0] + MainGameCanvas.getEventText()));
		assertTrue(MainGameCanvas.getEventText().length() > 0);
		assertEquals(24, SpyStore.energy);
		dismiss();
		report("搜索");
		// The first search used the free action, so the second costs one hour.
		assertEquals(23, SpyStore.energy);
	}

	@Test
	public void moveListsFivePlacesWithTheSuspectsAndWalksThere() throws Exception {
		newCaseOnMap();
		List<String> places = openMoves();
		assertEquals(5, places.size());
		// The suspect's current place must be among the five offered.
		assertTrue(places.contains(name(MainGameCanvas.findSelectedPerson()[7])));
		assertEquals("取消", screen().get(7));
		// OK on the first entry walks there without spending the free action, since the next move
		// still costs nothing.
		key(OK);
		until(new Check() { public boolean ok() { return MapScreen.panel == 1; }});
		assertEquals("[24:00, " + name(here()[0]) + "]", screen().toString());
		assertEquals(24, SpyStore.energy);

		String to = elsewhere(openMoves(), here()[0]);
		moveTo(to);
		assertEquals(24, SpyStore.energy);
		standsAt(here()[0]);
		assertEquals(to, name(here()[0]));
		moveTo(elsewhere(openMoves(), here()[0]));
		// Only the move after the free one costs its four hours.
		assertEquals(20, SpyStore.energy);
		standsAt(here()[0]);
	}

	@Test
	public void analysisNarrowsDownTheSuspect() throws Exception {
		newCaseOnMap();
		int[] p = MainGameCanvas.findSelectedPerson();
		choose("案件分析");
		untilShows("汽 车：");
		// With no row set, all 56 persons remain.
		assertEquals("剩56人", after("疑 犯："));
		String sex = CaseData.gender[p[0] - 1] == 1 ? "女" : "男";
		setRow("性 别：", sex);
		int same = 0;
		for (int g : CaseData.gender) if (g == CaseData.gender[p[0] - 1]) same++;
		assertEquals("剩" + same + "人", after("疑 犯："));
		setRow("国 籍：", name(p[1]));
		setRow("汽 车：", CaseData.cars[p[2] - 1][0]);
		setRow("肤 色：", CaseData.skinTones[p[4] - 1][0]);
		// Gender, nationality, car and skin tone already single out this person.
		assertEquals(CaseData.witnessNames[p[0] - 1], after("疑 犯："));
		setRow("服 装：", CaseData.clothes[p[5] - 1][0]);
		// The person's own hair is index p[3] - 1, so p[3] % 4 picks the next hair in a four-entry
		// cycle (p[3] = 4 gives index 0), and the profile then matches nobody.
		setRow("发 型：", CaseData.hairs[p[3] % 4][0]);
		assertEquals("无此人", after("疑 犯："));
		// RIGHT steps the hair row back to the person's own value within five presses.
		for (int i = 0; i < 5 && !CaseData.hairs[p[3] - 1][0].equals(after("发 型：")); i++) {
			key(RIGHT);
		}
		assertEquals(CaseData.witnessNames[p[0] - 1], after("疑 犯："));
		key(OK);
		until(new Check() { public boolean ok() { return MapScreen.panel == 1; }});
		// After OK the map menu comes back with 案件分析 still selected.
		assertEquals("案件分析", screen().get(1));
	}

	@Test
	public void leavingSavesAndContinueResumesTheCase() throws Exception {
		newCaseOnMap();
		moveTo(elsewhere(openMoves(), here()[0]));
		int place = here()[0];
		String target = CaseData.targetNames[EbookStore.target - 1];
		// SOFT_RIGHT leaves the map for the main menu and saves both stores.
		key(SOFT_RIGHT);
		assertEquals(1, canvas.screenState);
		assertArrayEquals(SpyStore.toBytes(), record("spy"));
		assertArrayEquals(EbookStore.toBytes(), record("ebook"));
		menu("继续");
		assertTrue(text().contains(target));
		// OK on the restored briefing returns to the map at the place that was left, not at the
		// case's start.
		key(OK);
		assertEquals(6, canvas.screenState);
		assertEquals(place, here()[0]);
		assertTrue(text().contains(name(place)));
	}

	@Test
	public void reachingTheSuspectAfterThreeArrivalsPausesTheMapMenu() throws Exception {
		newCaseOnMap();
		final int suspectAt = EbookStore.casePlace;
		// Without questioning the suspect stays at the start place, so the third arrival, made
		// there, reaches them.
		moveTo(elsewhere(openMoves(), suspectAt));
		moveTo(elsewhere(openMoves(), suspectAt, here()[0]));
		assertFalse(MapScreen.caseSolved);
		openMoves();
		pick(name(suspectAt));
		until(new Check() { public boolean ok() { return MapScreen.caseSolved; }});
		// While caseSolved holds, panel is 0 and one string is drawn; the flag then clears by
		// itself and the map menu returns.
		assertEquals(0, MapScreen.panel);
		assertEquals(1, screen().size());
		until(new Check() { public boolean ok() { return !MapScreen.caseSolved; }});
		assertEquals(1, MapScreen.panel);
		assertEquals(suspectAt, here()[0]);
	}
}
