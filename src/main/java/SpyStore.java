/*
 * Keeps the player's career in static fields: level, progress toward the next level, turns, and an
 * energy budget of 24 per outing. Only level, missions, levelProgress and turns are stored, as the
 * 16-byte record 1 of the "spy" record store. advance, restart and tick each save right after
 * changing them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SpyStore {
	
  public static int level;
  public static int missions;
  /**
   * Energy for the current outing; reset, restart and departing restore it to 24, and it is never
   * saved.
   */
  public static byte energy = 24;
  public static int levelProgress;
  public static int turns;
  public static boolean active;
  public static boolean ready;
  /**
   * Whether an action has been taken this outing; consumeEnergy only deducts once this is true.
   */
  public static boolean acted;

  /**
   * These are static fields, so constructing an instance sets level back to 1 for the whole
   * program.
   */
  public SpyStore()
  {
     level = 1;
     ready = true;
     active = true;
  }

  public static final void reset()
  {
     active = true;
     level = 1;
     energy = 24;
     
     levelProgress = 0;
     turns = 0;
     acted = false;
  }

  /**
   * Levels 1..5 have names, and higher levels, such as 6 after the last promotion, keep the name
   * of 5; lower values get the default name.
   */
  public static final String getLevelName()
  {
     if (level == 1) {
        return "刑警";
     } else if (level == 2) {
        return "便衣";
     } else if (level == 3) {
        return "卧底";
     } else if (level == 4) {
        return "副警长";
     } else if (level >= 5) {
        return "警长";
     }else
     {
    	 return "实习刑警";
     }
  }

  public static final void consumeEnergy(int amount)
  {
     // The first call after acted is cleared costs nothing: from 24, consumeEnergy(5) leaves 24
     // and a second call leaves 19. Results below zero become 0.
     if (acted == true)
     {
    	 energy -= amount;
     
       if (energy < 0)
       {
          energy = 0;
       }
     }
     acted=true;
  }

  public static final void advance(int amount)
  {
	  // Each call adds a turn and one progress point. At the level's threshold (30, 40, 50, 60 or
	  // 70 for levels 1 to 5) the level rises and progress restarts at 0; for example, level 1 at
	  // 29 becomes level 2 at 0.
	  turns++;
	  
      levelProgress++;
      
      if (level == 1)
      {
         if (levelProgress >= 30) {
            level = 2;
            levelProgress = 0;
         }
      }
      else
      {
      if(level==2)
      {
         if (levelProgress >= 40) {
            level = 3;
            levelProgress = 0;
         }
      }else if(level==3)
      {
         if (levelProgress >= 50) {
            level = 4;
            levelProgress = 0;
         }
      }else if(level==4)
      {
    	  if (levelProgress >= 60) {
              level = 5;
              levelProgress = 0;
         }
      }else if(level==5)
      {
    	  // Level 6 has no branch, so its progress keeps counting with no further promotion.
    	  if (levelProgress >= 70) {
              level = 6;
              levelProgress = 0;
         }
      }
      }
      
      SpyStore.save();
  }
  
  
  

  public static final void restart()
  {
     turns++;
     energy = 24;
     acted = false;
     SpyStore.save();
  }

  public static final void tick()
  {
     turns++;
     SpyStore.save();
  }

  public static final void save()
  {
     RecordStore RS = null;
     try {
        // The store is opened without being created, so it and its record 1 must already exist;
        // errors are dropped silently.
        RS = RecordStore.openRecordStore("spy", false);
        try {
           RS.setRecord(1, SpyStore.toBytes(), 0, (SpyStore.toBytes()).length);
        } finally {
           RS.closeRecordStore();
        }
        RS = null;
     } catch (RecordStoreException e) {}
  }

  public static final int getScore()
  {
     // The score depends only on level, for example 3000 at level 3.
     return level * 1000;
  }

  public static final byte[] toBytes()
  {
     byte [] b = null;
     try
     {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bos);
        // This write order must match the read order in load.
        os.writeInt(level);
        os.writeInt(missions);
        os.writeInt(levelProgress);
        os.writeInt(turns);
        b = bos.toByteArray();
        os.close();
        bos.close();
        os = null;
        bos = null;
     }
     catch (Exception e)
     {
        System.out.println("encodespy");
     }
     return b;
  }

  public static final void load(byte [] b)
  {
     try
     {
        ByteArrayInputStream bis = new ByteArrayInputStream(b);
        DataInputStream is = new DataInputStream(bis);
        // A short record stops at the first failed read and leaves the later fields unchanged.
        level = is.readInt();
        missions = is.readInt();
        levelProgress = is.readInt();
        turns = is.readInt();
        is.close();
        bis.close();
        is = null;
        bis = null;
     }
     catch (Exception e)
     {
        System.out.println("decodespy");
     }
  }
  
  
  
}
