/*
 * One case saves every field and reads it back through a new SaveData. The other replaces the
 * store with a 10-byte record and expects construction to delete the store and fall back to
 * defaults.
 */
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
    // Built from the store first, then each field is changed to a value unlike its default before
    // a single save.
    SaveData a = new SaveData(game);
    a.soundOn = false;
    a.hasSavedGame = true;
    a.showTips = false;
    a.location = 6;
    a.playerName = "千代";
    a.birthYear = 7;
    a.birthMonth = 3;
    a.birthDay = 9;
    a.skill = 2;
    a.birthplace = 4;
    a.eloquence = 61;
    a.dayNumber = 14;
    a.trainingCount = 2;
    a.chapter = 0;
    a.entry = 29;
    a.save();
    // A second instance reads only the store, so each equal field made a round trip.
    SaveData b = new SaveData(game);
    assertEquals(a.soundOn, b.soundOn);
    assertEquals(a.hasSavedGame, b.hasSavedGame);
    assertEquals(a.showTips, b.showTips);
    assertEquals(a.location, b.location);
    assertEquals(a.playerName, b.playerName);
    assertEquals(a.birthYear, b.birthYear);
    assertEquals(a.birthMonth, b.birthMonth);
    assertEquals(a.birthDay, b.birthDay);
    assertEquals(a.skill, b.skill);
    assertEquals(a.birthplace, b.birthplace);
    assertEquals(a.eloquence, b.eloquence);
    assertEquals(a.dayNumber, b.dayNumber);
    assertEquals(a.trainingCount, b.trainingCount);
    assertEquals(a.chapter, b.chapter);
    assertEquals(a.entry, b.entry);
  }

  @Test
  public void aTooShortRecordIsDeletedAndTheDefaultsStand() throws Exception {
    mainMenu();
    // The store is rebuilt to hold one zeroed record of 10 bytes.
    RecordStore.deleteRecordStore("MET_NURT_RMS");
    RecordStore store = RecordStore.openRecordStore("MET_NURT_RMS", true);
    store.addRecord(new byte[10], 0, 10);
    store.closeRecordStore();
    new SaveData(game);
    // Constructing SaveData over that short record must remove the whole store.
    String[] stores = RecordStore.listRecordStores();
    assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("MET_NURT_RMS"));
    SaveData d = new SaveData(game);
    Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    assertEquals("百合", d.playerName);
    assertFalse(d.hasSavedGame);
    assertEquals(today.get(Calendar.MONTH) + 1, d.birthMonth);
    // The defaults include today's GMT month and date as the birthday.
    assertEquals(today.get(Calendar.DATE), d.birthDay);
  }
}
