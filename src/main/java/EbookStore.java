/*
 * Holds the current case as static fields and persists it as record 1 of the "ebook" record store.
 * reset sets the defaults and marks the status text for recomputation. toBytes and load convert
 * the ten int fields to and from a 40-byte record in one fixed order, and save writes that record.
 * statusText and dirty are not persisted.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class EbookStore {

	public static int caseNo;
	public static int target;
	public static int casePlace;
	public static String statusText;
	public static int gender;
	public static int nationality;
	public static int car;
	public static int hair;
	public static int skin;
	public static int clothes;
	public static int suspect;
	public static boolean dirty;
	
	public static final void reset(){
		dirty = true;
		caseNo = 0;
		target = 0;
		casePlace = 0;
		suspect = 0;
		statusText = "剩56人";
		gender = 2;
		nationality = 0;
		car = 0;
		hair = 0;
		skin = 0;
		clothes = 0;
	}
	
	public static final void save(){
		try {
			// The store is opened without being created, so saving only works once the store and
			// its record 1 exist; failures are only printed.
			RecordStore RS = RecordStore.openRecordStore("ebook", false);
				try {
					RS.setRecord(1, toBytes(), 0, toBytes().length);
				} finally {
					RS.closeRecordStore();
				}
				RS = null;
		} catch (RecordStoreException e) { System.out.println("EntrustBook Error 01"); }
	}
	
	public static final byte[] toBytes(){
		byte [] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bos);
				// The write order here must match the read order in load; changing it on one side
				// breaks records already saved.
				os.writeInt(caseNo);
				os.writeInt(target);
				os.writeInt(casePlace);
				os.writeInt(gender);
				os.writeInt(nationality);
				os.writeInt(car);
				os.writeInt(hair);
				os.writeInt(skin);
				os.writeInt(clothes);
				os.writeInt(suspect);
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
	
	public static final void load(byte [] b){
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			DataInputStream is = new DataInputStream(bis);
				// A short record stops at the first failed read; fields read before that keep
				// their new values, and the rest keep their old ones.
				caseNo = is.readInt();
				target = is.readInt();
				casePlace = is.readInt();
				gender = is.readInt();
				nationality = is.readInt();
				car = is.readInt();
				hair = is.readInt();
				skin = is.readInt();
				clothes = is.readInt();
				suspect = is.readInt();
				is.close();
				bis.close();
				is = null;
				bis = null;
		} catch (Exception e) {
			System.out.println("EntrustBook Error 03");
		}
	}
	
	public static final String getStatusText() {
		// The query runs once after each reset; later calls return statusText as it stands until
		// reset sets dirty again.
		if (dirty) {
			MainGameCanvas.queryPerson(gender, nationality, car, skin, hair, clothes);	
			dirty = false;
		}
		return statusText;
	}
}
