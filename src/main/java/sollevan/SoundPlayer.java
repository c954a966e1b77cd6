/*
 * Plays embedded tone sequences through the Nokia Sound API, keeping one Sound object per slot in
 * an eight-entry array indexed by sound id. playSound first stops whatever is in the slot. For ids
 * 0 and 1 it then builds a new Sound from a byte array in tone format, sets gain 255 and starts
 * it; other ids are only stopped. stopSound halts a slot but keeps its object, releaseSound also
 * empties the slot, and stopAll stops slots 0 and 1 and resets currentSound to -1.
 */
package sollevan;

import com.nokia.mid.sound.Sound;

public class SoundPlayer
{
    GameView game;
    /**
     * Slot id constants; only 0 and 1 have sound data in playSound.
     */
    public static final byte SOUND_SLOT_2= 2;

    public static final byte SOUND_SLOT_5= 5;

    public static final byte SOUND_SLOT_6= 6;

    public static final byte SOUND_SLOT_7= 7;

    public static final byte SOUND_SLOT_0= 0;

    public static final byte SOUND_SLOT_3= 3;

    /**
     * Eight slots indexed by sound id; a null entry means nothing has been loaded there.
     */
    Sound[] sounds;

    public static final byte SOUND_SLOT_1= 1;

    public static final byte SOUND_SLOT_4= 4;

    public static final byte SOUND_SLOT_8= 8;

    /**
     * -1 means no current sound; the constructor and stopAll set it to that value.
     */
    public byte currentSound;

    Sound effectSound;
    Sound musicSound;

    public SoundPlayer(GameView game)
    {
        this.game = game;
        sounds = new Sound[8];
        currentSound = -1;
    }

    public void onSoundDone(byte id)
    {
    }

    public boolean isPlaying(byte id)
    {
        // A slot counts as playing only if it holds a Sound whose getState returns 0.
        if (sounds[id] != null && sounds[id].getState() == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Stops the sound and empties the slot so a later playSound starts fresh; any exception is
     * swallowed, including one from an id outside the array.
     */
    public void releaseSound(byte id)
    {
        try
        {
            if (sounds[id] != null)
            {
                sounds[id].stop();
                sounds[id] = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    public void playSound(byte id)
    {
        // A sound still playing in the slot is stopped before it is replaced.
        stopSound(id);
        switch (id)
        {
            case 0:
                byte[] data = new byte[] { 2, 74, 58, 64, 4, 0, -121, 26, -125, 81, 73, 40, -105, 105, 86, -103, 105, 86, -110, 106, 14, 49, 36, -86, -125, -107, 73, 32, 16, -127, 40, -109, -119, 88, -105, 33, 8, 25, -119, -88, -100, 65, -90, 25, 97, 118, 21, -95, 112, -112, -95, 10, 32, -44, 82, 74, 37, -38, 85, -90, -102, 85, -92, -102, -125, -116, 73, 42, -96, -27, 82, 72, 4, 32, 74, 36, -30, 92, -124, 32, 102, 38, -94, 113, -90, -104, -94, 77, 73, -58, -102, -95, -102, -105, 0, 0 };
                // Format 1 is the Nokia tone format. A new Sound object replaces the stopped one in
                // the slot.
                sounds[id] = new Sound(data, 1);
                sounds[id].init(data, 1);
                sounds[id].setGain(255);
                sounds[id].play(0);
                // Clears the local reference to the tone array once playback has started.
                data = null;
                break;
            // Slot 1 follows the same steps as slot 0 with a longer tone sequence.
            case SOUND_SLOT_1:
                data = new  byte[]{2, 74, 58, 64, 4, 1, -1, 24, 78, -91, -22, 106, -91, -22, 106, -86, 39, 82, -15, 39, 20, -102, -119, 42, -107, -87, -86, -107, -87, -86, -88, -107, 74, -60, -108, 82, 106, 36, 106, 86, -90, 42, 86, -90, 42, -94, 53, 43, 18, 49, 73, -120, -96, -59, 78, 85, 36, -22, -125, -107, 73, 58, -104, -87, -56, -104, -119, 56, -96, -67, 77, 85, 36, -86, -125, 85, 73, 42, -105, -87, -88, -105, -119, 40, -96, -75, 76, -44, -27, 76, -44, -27, 82, 78, -91, -94, 78, 40, 57, 18, -75, 49, 83, -107, 49, 83, -107, 73, 90, -104, -119, 88, -96, -28, 82, 86, 38, 34, 102, 38, -112, 65, -124, -22, 94, -90, -86, 94, -90, -86, -94, 117, 47, 18, 113, 73, -88, -110, -87, 90, -102, -87, 90, -102, -86, -119, 84, -84, 73, 69, 38, -94, 70, -91, 106, 98, -91, 106, 98, -86, 35, 82, -79, 35, 20, -104, -118, 12, 84, -27, 82, 78, -88, 57, 84, -109, -87, -118, -100, -119, -120, -109, -118, 11, -44, -43, 82, 74, -88, 53, 84, -110, -87, 122, -102, -119, 120, -110, -118, 14, 85, 37, 106, 98, -89, 24, 66, 4, -86, 86, -90, -86, -94, 76, 33, 4, -109, -119, 120, -102, -118, -119, -59, 38, -94, 94, 36, -48, 64, -120, 47, 3, 112, 73, 40, 23, -127, 40, 32, -36, 11, -64, -36, 18, 74, 5, -32, 74, 8, 55, 3, -112, 73, 56, 23, -127, -56, 23, -127, 56, 32, -28, 18, 78, 5, -32, 114, 5, -32, 78, 8, 43, 3, 48, 57, 4, -107, -126, 14, 64, -52, 10, -64, -52, 14, 65, 37, 96, -125, -112, 51, 3, 76, 73, 38, 21, 97, -92, 24, 97, 58, -105, -87, -86, -105, -87, -86, -88, -99, 75, -60, -100, 82, 106, 40, 57, 84, -109, -87, 122, -109, -87, 122, -100, -86, -119, -96, -109, 16, 94, 6, -96, -110, 80, 64, 0};
				sounds[id] = new Sound(data, 1);
                
                sounds[id].init(data,1);
													sounds[id].setGain(255);
													sounds[id].play(0);
				data=null;
				break;
        }
    }

    public void stopAll()
    {
        // Only slots 0 and 1, the ones playSound fills, are stopped; their Sound objects stay in
        // place until releaseSound or the next playSound.
        for (byte i = 0; i < 2; i++)
        {
            stopSound(i);
        }
        currentSound = -1;
    }

    /**
     * Stops playback but keeps the Sound in its slot; any exception, including one from an id
     * outside the array, is swallowed.
     */
    public void stopSound(byte id)
    {
        try
        {
            if (sounds[id] != null)
            {
                sounds[id].stop();
            }
        }
        catch (Exception e)
        {
        }
    }
}
