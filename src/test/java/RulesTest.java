/*
 * Calls the rules of SpyStore, EbookStore and MainGameCanvas directly, without keys, after
 * resetting the stores. It covers promotion through the five level names, energy use, the saved
 * byte form of both stores, and how the analysis query counts or names the persons who match.
 * record reads what the stores wrote to the emulator's record stores.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J14 career, and the rules of SpyStore, EbookStore and the case analysis. */
public class RulesTest extends Game {

	@Test
	public void careerPromotesAt30To70SolvedCases() throws Exception {
		SpyStore.reset();
		String[] names = {"刑警", "便衣", "卧底", "副警长", "警长"};
		for (int level = 1; level <= 5; level++) {
			assertEquals(names[level - 1], SpyStore.getLevelName());
			assertEquals(level * 1000, SpyStore.getScore());
			// Level n needs 20 + 10n solved cases; the loop gives one fewer (29 at level 1), and
			// the advance that follows promotes and clears levelProgress.
			for (int i = 1; i < 20 + level * 10; i++) SpyStore.advance(SpyStore.getScore());
			assertEquals(level, SpyStore.level);
			SpyStore.advance(SpyStore.getScore());
			assertEquals(level + 1, SpyStore.level);
			assertEquals(0, SpyStore.levelProgress);
		}
		assertEquals("警长", SpyStore.getLevelName());
		// At the top level, advance still counts progress.
		SpyStore.advance(0);
		assertEquals(1, SpyStore.levelProgress);
		assertArrayEquals(SpyStore.toBytes(), record("spy"));
		// Byte 3 is the low byte of the first big-endian int, the level, which reached 6 although
		// the name stays 警长.
		assertEquals(6, record("spy")[3]);
	}

	@Test
	public void firstActionIsFreeAndEnergyStopsAtZero() {
		SpyStore.reset();
		// The first consumption of a case is free, and the second subtracts.
		SpyStore.consumeEnergy(4);
		assertEquals(24, SpyStore.energy);
		SpyStore.consumeEnergy(4);
		assertEquals(20, SpyStore.energy);
		// Spending more than remains stops at 0 instead of going negative.
		SpyStore.consumeEnergy(30);
		assertEquals(0, SpyStore.energy);
	}

	@Test
	public void storesRoundTripTheirSavedFields() {
		SpyStore.level = 3;
		SpyStore.missions = 4;
		SpyStore.levelProgress = 5;
		SpyStore.turns = 6;
		byte[] spy = SpyStore.toBytes();
		SpyStore.reset();
		// All four fields differ from the saved values before load, so the check proves that load
		// restores each of them.
		SpyStore.missions = 0;
		SpyStore.load(spy);
		assertEquals("[3, 4, 5, 6]", java.util.Arrays.toString(
				new int[] {SpyStore.level, SpyStore.missions, SpyStore.levelProgress, SpyStore.turns}));

		EbookStore.reset();
		EbookStore.casePlace = 12;
		EbookStore.target = 5;
		EbookStore.clothes = 3;
		EbookStore.suspect = 9;
		byte[] ebook = EbookStore.toBytes();
		// Ten four-byte ints make up the 40-byte ebook record.
		assertEquals(40, ebook.length);
		EbookStore.reset();
		// statusText is set after reset and survives load, so it is not part of the saved bytes.
		EbookStore.statusText = "x";
		EbookStore.load(ebook);
		assertEquals(12, EbookStore.casePlace);
		assertEquals(5, EbookStore.target);
		assertEquals(3, EbookStore.clothes);
		assertEquals(9, EbookStore.suspect);
		assertEquals("x", EbookStore.statusText);
	}

	/** Asks the analysis with the rows given, 0 (2 for gender) meaning not given. */
	static String query(int gender, int place, int car, int skin, int hair, int clothes) {
		// queryPerson leaves its answer in EbookStore.statusText and the matched person's number
		// in EbookStore.suspect.
		MainGameCanvas.queryPerson(gender, place, car, skin, hair, clothes);
		return EbookStore.statusText;
	}

	@Test
	public void partialProfilesCountMatchesAndNameByLevel() throws Exception {
		SpyStore.reset();
		int women = 0;
		for (int g : CaseData.gender) women += g;
		// Gender 2 means any, so all 56 persons count; gender values sum to the number of women.
		assertEquals("剩56人", query(2, 0, 0, 0, 0, 0));
		assertEquals("剩" + women + "人", query(1, 0, 0, 0, 0, 0));
		int[] p = MainGameCanvas.persons[10];
		int g = CaseData.gender[10];
		String name = CaseData.witnessNames[10];
		assertEquals("剩" + women + "人", query(g, p[1], p[2], 0, 0, 0));
		// The hair row singles out persons[10], which is stored as suspect 11, one-based.
		assertEquals(name, query(g, p[1], p[2], 0, p[3], 0));
		assertEquals(11, EbookStore.suspect);
		assertEquals(name, query(g, p[1], p[2], p[4], p[3], p[5]));
		// p[3] % 4 + 1 is a different hair id (4 becomes 1), so nobody matches and suspect returns
		// to 0.
		assertEquals("无此人", query(g, p[1], p[2], p[4], p[3] % 4 + 1, p[5]));
		assertEquals("无此人", query(g, p[1], p[2] % 14 + 1, 0, 0, 0));
		assertEquals(0, EbookStore.suspect);

		for (int i = 0; i < 30; i++) SpyStore.advance(0);
		assertEquals(2, SpyStore.level);
		// At level 2 the same four rows no longer name the person, while adding skin tone does.
		assertFalse(name.equals(query(g, p[1], p[2], 0, p[3], 0)));
		assertEquals(name, query(g, p[1], p[2], p[4], p[3], 0));
	}
}
