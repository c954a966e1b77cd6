package sollevan;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

/**
 * Persists settings and game state as one RMS record. Fields are packed in a fixed order into a
 * 4096-byte buffer, and the whole buffer is stored as record 1.
 */
public class SaveData {
  GameView game;
  private byte[] buffer;
  private int position;

  private static final String storeName = "MET_NURT_RMS";
  private static final byte version = 1;
  private static final int bufferSize = 4096;

  boolean soundOn            = true;
  boolean hasSavedGame;
  boolean showTips;
  boolean autoSave;
  boolean vibrate;
  boolean firstRun;

  int rank;

  String playerName;

  int age;
  int month;
  int day;
  byte mood;
  byte energy;
  byte gender;
  byte difficulty;

  int talent;
  int charm;
  int fame;
  int health;

  int year;
  int birthMonth;
  int birthDay;

  private RecordStore store;

  int level;
  int fights;
  int gamesPlayed;
  int saveSlot;

  public SaveData(GameView game) {
    this.game = game;
    buffer = new byte[bufferSize];
    try {
      // A record that is too short or malformed makes a read throw (e.g. index out of bounds or a
      // negative string length). The store is then deleted, and fields keep whatever was read
      // before the failure.
      load();
    }
    catch (Exception e) {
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
    // Two bytes, low byte first, matching writeChar. The masks drop the sign extension of negative
    // bytes.
    return (char) ( ( (char) readByte() & 0x00ff | ( ( (char) readByte() << 8) & 0xff00)));
  }

  /**
   * The read order must match the write order in save() exactly. Reading starts at the current
   * position.
   */
  public void load() {
    if (this.loadRecord()) {
      this.soundOn       = readBoolean();
      this.hasSavedGame           = readBoolean();
      this.showTips               = readBoolean();
      this.autoSave               = readBoolean();
      this.vibrate                = readBoolean();
      this.firstRun               = readBoolean();
      this.rank                   = readInt();
      this.playerName             = readString();
      this.age                    = readInt();
      this.month                  = readInt();
      this.day                    = readInt();
      this.mood                   = readByte();
      this.energy                 = readByte();
      this.gender                 = readByte();
      this.difficulty             = readByte();
      this.talent                 = readInt();
      this.charm                  = readInt();
      this.fame                   = readInt();
      this.health                 = readInt();
      this.year                   = readInt();
      this.birthMonth             = readInt();
      this.birthDay               = readInt();
      this.level                  = readInt();
      this.fights                 = readInt();
      this.gamesPlayed            = readInt();
      this.saveSlot               = readInt();
    }
  }

  /**
   * Little-endian, matching writeInt: bytes 0x2C, 0x01, 0x00, 0x00 give 300. Each shifted byte is
   * masked so sign extension cannot leak into higher bits.
   */
  private int readInt() {
    int a = (int) ( (readByte() & 0x000000ff) | ( ( (readByte() << 8) & 0x0000ff00)) | ( ( (readByte() << 16) & 0x00ff0000))
                   | ( ( (readByte() << 24) & 0xff000000)));
    return a;
  }


  private boolean loadRecord() {
    try {
      store = RecordStore.openRecordStore(storeName, false);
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
      // With no readable store, defaults are written so a record exists next time. position is
      // rewound because save() leaves it past the last field. Returning false makes load() keep
      // the defaults.
      setDefaults();
      save();
      position = 0;
      return false;
    }
  }

  private String readString() {
    // A 4-byte length prefix, then that many UTF-8 bytes. Returns null if decoding fails.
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
    rank            = 1;
    playerName      = "百合";

    age             = 28;
    month           = 1;
    day             = 1;
    mood            = 0;
    energy          = 0;
    gender          = 2;
    difficulty      = 0;
    talent          = 20;
    charm           = 50;
    fame            = 50;
    health          = 50;

    // month and day are first set to 1, then overwritten here with today's GMT date.
    // Calendar.MONTH is zero-based, so 1 is added to give 1-12.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    year            = calendar.get(Calendar.YEAR);
    month       = birthMonth = calendar.get(Calendar.MONTH) + 1;
    day         = birthDay = calendar.get(Calendar.DATE);

    level           = 0;
    fights          = 1;
    gamesPlayed     = 1;
    saveSlot        = 1;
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

  /**
   * The field order here defines the record layout read by load(). A string long enough to pass
   * the 4096-byte buffer makes writeByte throw.
   */
  public void save() {
    position = 0;


    this.writeBoolean((boolean) soundOn);
    this.writeBoolean((boolean) hasSavedGame);
    this.writeBoolean((boolean) showTips);
    this.writeBoolean((boolean) autoSave);

    this.writeBoolean((boolean) vibrate);
    this.writeBoolean((boolean) firstRun);
    this.writeInt( (int) rank);
    this.writeString(playerName);

    this.writeInt( (int) age);
    this.writeInt( (int) month);
    this.writeInt( (int) day);
    this.writeByte( (byte) mood);
    this.writeByte( (byte) energy);
    this.writeByte( (byte) gender);
    this.writeByte( (byte) difficulty);

    this.writeInt( (int) talent);
    this.writeInt( (int) charm);
    this.writeInt( (int) fame);
    this.writeInt( (int) health);
    this.writeInt( (int) year);
    this.writeInt( (int) birthMonth);
    this.writeInt( (int) birthDay);
    this.writeInt( (int) level);
    this.writeInt( (int) fights);
    this.writeInt( (int) gamesPlayed);
    this.writeInt( (int) saveSlot);

    saveRecord();
  }

  /**
   * Low byte first: 300 is written as 0x2C, 0x01, 0x00, 0x00.
   */
  private void writeInt(int i) {
    writeByte( (byte) (i & 0x000000ff));
    writeByte( (byte) ( (i & 0x0000ff00) >> 8));
    writeByte( (byte) ( (i & 0x00ff0000) >> 16));
    writeByte( (byte) ( (i & 0xff000000) >> 24));
  }

  private void saveRecord() {
    try {
      // Deleting first gives the freshly added record id 1, which loadRecord reads. When no store
      // exists yet, the delete fails and is only logged.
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

    // The prefix counts UTF-8 bytes, not characters: the two-character default name takes 6 bytes.
    writeInt(b.length);
    for (int i = 0; i < b.length; i++)
      writeByte(b[i]);
  }
}
