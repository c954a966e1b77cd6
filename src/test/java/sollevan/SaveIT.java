package sollevan;

import static org.junit.Assert.*;
import static sollevan.Phone.*;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveIT {
  @Test
  public void whatWasSavedIsReadBackAtTheNextStart() {
    mainMenu();
    SaveData a = new SaveData(game);
    a.soundOn = false;
    a.hasSavedGame = true;
    a.showTips = false;
    a.rank = 6;
    a.playerName = "千代";
    a.age = 7;
    a.month = 3;
    a.day = 9;
    a.mood = 2;
    a.energy = 4;
    a.health = 61;
    a.fights = 14;
    a.level = 2;
    a.gamesPlayed = 0;
    a.saveSlot = 29;
    a.save();
    SaveData b = new SaveData(game);
    assertEquals(a.soundOn, b.soundOn);
    assertEquals(a.hasSavedGame, b.hasSavedGame);
    assertEquals(a.showTips, b.showTips);
    assertEquals(a.rank, b.rank);
    assertEquals(a.playerName, b.playerName);
    assertEquals(a.age, b.age);
    assertEquals(a.month, b.month);
    assertEquals(a.day, b.day);
    assertEquals(a.mood, b.mood);
    assertEquals(a.energy, b.energy);
    assertEquals(a.health, b.health);
    assertEquals(a.fights, b.fights);
    assertEquals(a.level, b.level);
    assertEquals(a.gamesPlayed, b.gamesPlayed);
    assertEquals(a.saveSlot, b.saveSlot);
  }

  @Test
  public void aTooShortRecordIsDeletedAndTheDefaultsStand() throws Exception {
    mainMenu();
    RecordStore.deleteRecordStore("MET_NURT_RMS");
    RecordStore store = RecordStore.openRecordStore("MET_NURT_RMS", true);
    store.addRecord(new byte[10], 0, 10);
    store.closeRecordStore();
    new SaveData(game);
    String[] stores = RecordStore.listRecordStores();
    assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("MET_NURT_RMS"));
    SaveData d = new SaveData(game);
    Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    assertEquals("百合", d.playerName);
    assertFalse(d.hasSavedGame);
    assertEquals(today.get(Calendar.MONTH) + 1, d.month);
    assertEquals(today.get(Calendar.DATE), d.day);
  }
}
