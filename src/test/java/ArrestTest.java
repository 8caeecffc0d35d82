/*
 * Plays arrests on a freshly drawn case and checks the outcome: naming nobody, naming the suspect
 * after questioning has moved them on, naming the suspect where they stand, and naming someone
 * else. Each test starts with newCaseOnMap and then drives the map menu through choose, report and
 * identify from Game. someoneElse reads the analysis rows through reflection and returns a person
 * who is not the suspect but matches an offered place and clothes. The last test keeps moving
 * until the game leaves the map screen, state 6, because time has run out.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J11 arrest, J12 time running out, J13 result screen. */
public class ArrestTest extends Game {

	@Test
	public void arrestNeedsANamedSuspectWhoIsStillThere() throws Exception {
		newCaseOnMap();
		assertTrue(report("逮捕").contains("你让我们抓谁啊"));
		dismiss();
		int[] p = MainGameCanvas.findSelectedPerson();
		report("询问");
		dismiss();
		assertEquals(CaseData.witnessNames[p[0] - 1], identify(p));
		// Questioning moved the suspect on, as MapTest checks, so even the right name finds nobody
		// here.
		assertTrue(report("逮捕").contains("人早就跑光了"));
		dismiss();
		// A failed arrest leaves the player on the map, state 6, rather than ending the case.
		assertEquals(6, canvas.screenState);
	}

	@Test
	public void arrestingTheSuspectSolvesTheCase() throws Exception {
		newCaseOnMap();
		int[] p = MainGameCanvas.findSelectedPerson();
		assertEquals(CaseData.witnessNames[p[0] - 1], identify(p));
		int solved = SpyStore.levelProgress;
		assertTrue(report("逮捕").contains("抓捕成功"));
		key(OK);
		assertEquals(5, canvas.screenState);
		assertEquals(solved + 1, SpyStore.levelProgress);
		// The career that SpyStore holds after the win must equal record 1 of the spy store.
		assertArrayEquals(SpyStore.toBytes(), record("spy"));
		// A new case is drawn at once, and element 7 of the selected person is its place.
		assertEquals(EbookStore.casePlace, MainGameCanvas.findSelectedPerson()[7]);
		assertEquals("出发", screen().get(0));
	}

	/** Names a person other than the suspect, from what the analysis rows offer. */
	static int[] someoneElse() throws Exception {
		choose("案件分析");
		untilShows("汽 车：");
		key(OK);
		until(new Check() { public boolean ok() { return MapScreen.panel == 1; }});
		// The rows offer place ids that are compared with a person's element 1, and clothes ids
		// that are compared with element 5.
		int[][] places = (int[][]) get(MapScreen.class, "locations");
		int[] clothes = (int[]) get(MapScreen.class, "clothesIndex");
		int suspect = MainGameCanvas.findSelectedPerson()[0];
		for (int[] w : MainGameCanvas.persons) {
			for (int[] place : places) {
				for (int c : clothes) {
					// The first match in persons order wins, and element 0, the person's number,
					// skips the suspect.
					if (w[0] != suspect && w[1] == place[0] && w[5] == c) return w;
				}
			}
		}
		fail("nobody else to name");
		return null;
	}

	@Test
	public void arrestingSomeoneElseLosesTheCase() throws Exception {
		newCaseOnMap();
		int[] w = someoneElse();
		assertEquals(CaseData.witnessNames[w[0] - 1], identify(w));
		choose("逮捕");
		until(new Check() { public boolean ok() { return canvas.screenState == 7; }});
		// A gameResult of 1 marks a wrong arrest, and the time-out test below sees 0.
		assertEquals(1, MainGameCanvas.gameResult);
		assertTrue(text().contains("抓错人了"));
	}

	@Test
	public void resultScreenStartsTheNextCase() throws Exception {
		newCaseOnMap();
		identify(someoneElse());
		choose("逮捕");
		until(new Check() { public boolean ok() { return canvas.screenState == 7; }});
		int turns = SpyStore.turns;
		key(SOFT_LEFT);
		assertEquals(5, canvas.screenState);
		assertEquals(turns + 1, SpyStore.turns);
		assertArrayEquals(SpyStore.toBytes(), record("spy"));
		// SOFT_LEFT on the result screen starts the next case with a full 24 hours and the free
		// first action unused.
		assertEquals(24, SpyStore.energy);
		assertFalse(SpyStore.acted);
		assertEquals("出发", screen().get(0));
	}

	@Test
	public void timeRunsOutAfterSixPaidMoves() throws Exception {
		newCaseOnMap();
		// The first move is free and each later one costs four hours, so six paid moves drain 24
		// to 0 and end the map screen.
		while (canvas.screenState == 6) {
			moveTo(elsewhere(openMoves(), here()[0]));
		}
		assertEquals(0, SpyStore.energy);
		assertEquals(0, MainGameCanvas.gameResult);
		assertTrue(text().contains("时间到了"));
		assertArrayEquals(SpyStore.toBytes(), record("spy"));
		assertArrayEquals(EbookStore.toBytes(), record("ebook"));
		key(OK);
		assertEquals(5, canvas.screenState);
		assertEquals(24, SpyStore.energy);
	}
}
