/*
 * Wraps a SoundPool that plays up to four streams at once on the music stream. initSounds must run
 * first, because it creates the pool, the index map and the AudioManager that the other two
 * methods use. addSound maps an index chosen by the caller to the pool's sample ID, and playSound
 * looks that index up.
 */
package com.Selnedor.DetectorGO;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * The app's sounds on a SoundPool. Each raw resource is loaded once under its index and played by
 * that index at the device's music volume.
 */
public class SoundManager {

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;

	public void initSounds(Context theContext) {
		mContext = theContext;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int index, int soundID) {
		// SoundPool.load returns at once and decodes in the background, so a sound played right
		// after it is added may be silent.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
	}

	public void playSound(int index) {
		// The volume is the music stream's current level divided by its maximum; for example,
		// level 6 of 15 gives 0.4 on both channels.
		float streamVolume = (float) mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// An index that was never added gives null from the map, and unboxing that null throws
		// NullPointerException.
		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume,
				1, 0, 1f);
	}
}
