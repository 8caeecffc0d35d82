import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J16: 继续 on a fresh start restores the career and the case saved by an earlier session, or draws a new case when the saved one cannot be read. */
public class SavedGameTest extends Game {

	static void save(String store, int... values) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		for (int v : values) out.writeInt(v);
		RecordStore rs = RecordStore.openRecordStore(store, false);
		rs.setRecord(1, b.toByteArray(), 0, b.size());
		rs.closeRecordStore();
	}

	@Test
	public void continueRestoresTheSavedGame() throws Exception {
		save("spy", 2, 0, 7, 3);
		save("ebook", 3, 5, 12, 2, 0, 0, 0, 0, 0, 0);
		menu("继续");
		assertEquals(5, canvas.screenState);
		String s = text();
		assertTrue(s.contains(CaseData.targetNames[4]));
		assertTrue(s.contains("地点：" + CaseData.locations[11][0]));
		assertEquals(12, MainGameCanvas.findSelectedPerson()[7]);
		key(RIGHT, RIGHT);
		s = text();
		assertTrue(s.contains("级别：便衣"));
		assertTrue(s.contains("破案记录：7/40"));
	}

	@Test
	public void continueWithAnUnreadableCaseStartsANewOne() throws Exception {
		save("ebook", 3, 5);
		menu("继续");
		assertEquals(5, canvas.screenState);
		assertTrue(text().contains("地点：" + CaseData.locations[EbookStore.casePlace - 1][0]));
		assertEquals(EbookStore.casePlace, MainGameCanvas.findSelectedPerson()[7]);
	}
}
