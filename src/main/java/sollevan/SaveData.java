/*
 * Keeps game settings and player progress in memory and persists them as a single record in a MIDP
 * record store. save() serialises every field into buffer in a fixed little-endian order, and
 * saveRecord then replaces the whole store. load() reads record 1 back in the same order, so the
 * read and write sequences must change together. buffer and position are shared by all the read
 * and write helpers, and the constructor loads at once, deleting the store if reading throws.
 */
package sollevan;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

public class SaveData {
  GameView game;
  private byte[] buffer;
  /**
   * Cursor into buffer, shared by the read and write helpers; save() resets it to 0 before
   * writing.
   */
  private int position;

  private static final String storeName = "MET_NURT_RMS";
  private static final byte version = 1;
  /**
   * Initial buffer size; saveRecord stores buffer.length bytes, including the unused tail.
   */
  private static final int bufferSize = 4096;

  boolean soundOn            = true;
  boolean hasSavedGame;
  boolean showTips;
  boolean autoSave;
  boolean vibrate;
  boolean firstRun;

  int location;

  String playerName;

  int birthYear;
  int birthMonth;
  int birthDay;
  byte skill;
  byte birthplace;
  byte money;
  byte healthLevel;

  int talent;
  int dance;
  int appearance;
  int eloquence;

  int startYear;
  int startMonth;
  int startDay;

  private RecordStore store;

  int trainingCount;
  int dayNumber;
  int chapter;
  int entry;

  public SaveData(GameView game) {
    this.game = game;
    buffer = new byte[bufferSize];
    try {
      load();
    }
    catch (Exception e) {
      // Reached when load throws, for instance when a stored record is shorter than the fields
      // read from it.
      deleteStore();
    }
  }

  private void deleteStore() {
    try {
      RecordStore.deleteRecordStore(storeName);
    }
    catch (Exception e) {
    }
    System.out.println("RMS deleted successfully!");
  }


  private boolean readBoolean() {
    return readByte() == 1;
  }

  private byte readByte() {
    return buffer[position++];
  }

  private char readChar() {
    return (char) (readByte() & 0x00ff | ( (readByte() << 8) & 0xff00));
  }

  public void load() {
    // True only when record 1 was read into buffer. On failure, loadRecord has already set and
    // saved the defaults, and those stay in the fields.
    if (this.loadRecord()) {
      this.soundOn       = readBoolean();
      this.hasSavedGame           = readBoolean();
      this.showTips               = readBoolean();
      this.autoSave               = readBoolean();
      this.vibrate                = readBoolean();
      this.firstRun               = readBoolean();
      this.location               = readInt();
      this.playerName             = readString();
      this.birthYear              = readInt();
      this.birthMonth             = readInt();
      this.birthDay               = readInt();
      this.skill                  = readByte();
      this.birthplace             = readByte();
      this.money                  = readByte();
      this.healthLevel            = readByte();
      this.talent                 = readInt();
      this.dance                  = readInt();
      this.appearance             = readInt();
      this.eloquence              = readInt();
      this.startYear              = readInt();
      this.startMonth             = readInt();
      this.startDay               = readInt();
      this.trainingCount          = readInt();
      this.dayNumber              = readInt();
      this.chapter                = readInt();
      this.entry                  = readInt();
    }
  }

  private int readInt() {
    // Reads four bytes, low byte first, so bytes 0x2C, 0x01, 0, 0 give 300. Masking each shifted
    // byte undoes Java's sign extension of byte.
    return (readByte() & 0x000000ff) | ( (readByte() << 8) & 0x0000ff00) | ( (readByte() << 16) & 0x00ff0000)
        | ( (readByte() << 24) & 0xff000000);
  }


  private boolean loadRecord() {
    try {
      // Passing false makes a missing store throw instead of being created, which sends a first
      // run down the defaults path.
      store = RecordStore.openRecordStore(storeName, false);
      // The record replaces buffer, so later saves write this record's length.
      buffer = store.getRecord(1);
      store.closeRecordStore();
      store = null;
      return true;
    }
    catch (Exception e) {
      // A store that opened but could not be read is closed, so saveRecord can delete it.
      try {
        store.closeRecordStore();
      }
      catch (Exception e2) {
      }
      store = null;
      setDefaults();
      save();
      position = 0;
      return false;
    }
  }

  private String readString() {
    // Length-prefixed: an int byte count comes first, then that many UTF-8 bytes.
    byte[] b = new byte[readInt()];
    for (int i = 0; i < b.length; i++) {
      b[i] = readByte();
    }

    try {
      return new String(b, "UTF-8");
    }
    catch (Exception e) {}
    return null;
  }

  public void setDefaults() {
    soundOn       = true;

    hasSavedGame  = false;
    showTips      = true;
    autoSave      = true;
    vibrate       = true;
    firstRun      = true;
    location        = 1;
    playerName      = "百合";

    birthYear       = 28;
    birthMonth      = 1;
    birthDay        = 1;
    skill           = 0;
    birthplace      = 0;
    money           = 2;
    healthLevel     = 0;
    talent          = 20;
    dance           = 50;
    appearance      = 50;
    eloquence       = 50;

    // birthMonth and birthDay are first set to 1, then overwritten here with today's GMT date.
    // Calendar.MONTH is zero-based, so 1 is added to give 1-12.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    startYear       = calendar.get(Calendar.YEAR);
    birthMonth  = startMonth = calendar.get(Calendar.MONTH) + 1;
    birthDay    = startDay = calendar.get(Calendar.DATE);

    trainingCount   = 0;
    dayNumber       = 1;
    chapter         = 1;
    entry           = 1;
  }

  private void writeBoolean(boolean b) {
    writeByte(b ? (byte) 1 : (byte) 0);
  }

  private void writeByte(byte value) {
    buffer[position++] = value;
  }

  private void writeChar(char value) {
    writeByte( (byte) (value & 0x00ff));
    writeByte( (byte) ( (value & 0xff00) >> 8));
  }

  public void save() {
    // Resetting position makes each save overwrite the buffer from its start; the field order
    // below must mirror load().
    position = 0;


    this.writeBoolean(soundOn);
    this.writeBoolean(hasSavedGame);
    this.writeBoolean(showTips);
    this.writeBoolean(autoSave);

    this.writeBoolean(vibrate);
    this.writeBoolean(firstRun);
    this.writeInt(location);
    this.writeString(playerName);

    this.writeInt(birthYear);
    this.writeInt(birthMonth);
    this.writeInt(birthDay);
    this.writeByte(skill);
    this.writeByte(birthplace);
    this.writeByte(money);
    this.writeByte(healthLevel);

    this.writeInt(talent);
    this.writeInt(dance);
    this.writeInt(appearance);
    this.writeInt(eloquence);
    this.writeInt(startYear);
    this.writeInt(startMonth);
    this.writeInt(startDay);
    this.writeInt(trainingCount);
    this.writeInt(dayNumber);
    this.writeInt(chapter);
    this.writeInt(entry);

    saveRecord();
  }

  private void writeInt(int i) {
    // Splits i into four bytes, low byte first, matching readInt; 300 is written as 0x2C, 0x01, 0,
    // 0.
    writeByte( (byte) (i & 0x000000ff));
    writeByte( (byte) ( (i & 0x0000ff00) >> 8));
    writeByte( (byte) ( (i & 0x00ff0000) >> 16));
    writeByte( (byte) ( (i & 0xff000000) >> 24));
  }

  private void saveRecord() {
    try {
      // The store is deleted and recreated so its one record is added fresh, and loadRecord reads
      // it back as record id 1. A failed delete, such as on a first save when no store exists, is
      // only logged.
      RecordStore.deleteRecordStore(storeName);
    }
    catch (Exception e) {
      System.out.println("DELETE: " + e);
    }
    try {
      store = RecordStore.openRecordStore(storeName, true);
      store.addRecord(this.buffer, 0, this.buffer.length);
      store.closeRecordStore();
      store = null;
    }
    catch (Exception e) {
      System.out.println("SAVE: " + e);
    }
  }

  private void writeString(String s) {
    byte[] b = null;
    try {
      b = s.getBytes("UTF-8");
    }
    catch (Exception e) {}

    // A two-character CJK name encodes to 6 UTF-8 bytes, so 6 is written before them.
    writeInt(b.length);
    for (int i = 0; i < b.length; i++)
      writeByte(b[i]);
  }
}
