import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class EbookStore {

	public static int caseNo;
	public static int tries;
	public static int currentCase;
	public static String statusText;
	public static int mode;
	public static int score;
	public static int hints;
	public static int stage;
	public static int bonus;
	public static int timer;
	public static int progress;
	public static boolean dirty;
	
	public static final void reset(){
		// Forces the next getStatusText call to recompute the text.
		dirty = true;
		caseNo = 0;
		tries = 0;
		currentCase = 0;
		progress = 0;
		statusText = "剩56人";
		mode = 2;
		score = 0;
		hints = 0;
		stage = 0;
		bonus = 0;
		timer = 0;
	}
	
	public static final void save(){
		try {
			RecordStore RS = RecordStore.openRecordStore("ebook", false);
				// setRecord only replaces record 1. The store and that record must already exist,
				// because openRecordStore with false does not create the store.
				try {
					RS.setRecord(1, toBytes(), 0, toBytes().length);
				} finally {
					RS.closeRecordStore();
				}
				RS = null;
		} catch (RecordStoreException e) { System.out.println("EntrustBook Error 01"); }
	}
	
	/**
	 * Write order must match load; statusText and dirty are not stored.
	 */
	public static final byte[] toBytes(){
		byte [] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bos);
				os.writeInt(caseNo);
				os.writeInt(tries);
				os.writeInt(currentCase);
				os.writeInt(mode);
				os.writeInt(score);
				os.writeInt(hints);
				os.writeInt(stage);
				os.writeInt(bonus);
				os.writeInt(timer);
				os.writeInt(progress);
				b = bos.toByteArray();
				os.close();
				bos.close();
				os = null;
				bos = null;
		} catch (Exception e) {
			System.out.println("EntrustBook Error 02");
		}
		return b;
	}
	
	/**
	 * If a read fails partway, fields already read keep their new values and the rest keep the old
	 * ones.
	 */
	public static final void load(byte [] b){
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			DataInputStream is = new DataInputStream(bis);
				caseNo = is.readInt();
				tries = is.readInt();
				currentCase = is.readInt();
				mode = is.readInt();
				score = is.readInt();
				hints = is.readInt();
				stage = is.readInt();
				bonus = is.readInt();
				timer = is.readInt();
				progress = is.readInt();
				is.close();
				bis.close();
				is = null;
				bis = null;
		} catch (Exception e) {
			System.out.println("EntrustBook Error 03");
		}
	}
	
	/**
	 * queryPerson runs at most once after each reset, on the first call.
	 */
	public static final String getStatusText() {
		if (dirty) {
			MainGameCanvas.queryPerson(mode, score, hints, bonus, stage, timer);	
			dirty = false;
		}
		return statusText;
	}
}
