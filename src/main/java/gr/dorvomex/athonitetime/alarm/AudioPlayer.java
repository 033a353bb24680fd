/*
 * Plays one alarm sound, from a raw resource or a parsed URI, on the alarm stream, and reports the
 * end of playback to the alarm screen. Each play first calls stop, saves the stream's current
 * volume and sets its own scaled volume, then prepares and starts the player synchronously. The
 * audioManager and savedVolume fields link play to stop, which restores the saved volume and
 * releases the player.
 */
package gr.dorvomex.athonitetime.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.ui.alarm.AlarmScreenActivity;

public class AudioPlayer implements OnCompletionListener
{
    private static String logTag = "AudioPlayer";
	
	private MediaPlayer mediaPlayer;
	/**
	 * Alarm-stream volume read just before play changes it; stop writes it back.
	 */
	private int savedVolume = 0;
	private AudioManager audioManager = null;
	private int streamType = AudioManager.STREAM_ALARM;
	AlarmScreenActivity alarmActivity = null;
	
	public AudioPlayer(AlarmScreenActivity alarmActivity)
	{
		this.alarmActivity = alarmActivity;
	}
	
	public boolean isPlaying()
	{
		if (mediaPlayer != null)
			return mediaPlayer.isPlaying();
		
		return false;
	}

	/**
	 * Registered by play, and looping is off, so this fires at most once per started sound.
	 */
	public void onCompletion(MediaPlayer mp)
	{
		// Notify the alarm screen that playback completed
		if (alarmActivity != null)
			alarmActivity.audioCompleted();
	}
	
	public void play(Context c, int rawID, int volume, String streamUriAddress)
	{
		AssetFileDescriptor afd = null;
		try
		{
			stop();

			mediaPlayer = new MediaPlayer();

			Uri uri = null;
			Resources resourses= c.getResources();

			// A positive rawID selects a resource; zero with a non-blank address selects a URI.
			// Any other input sets no data source, so prepare fails and the catch block swallows
			// it.
			if(rawID >0)
			{
				afd = resourses.openRawResourceFd(rawID);
			}
			else
			{
				if((rawID == 0) && (streamUriAddress!= null)&&(!streamUriAddress.trim().isEmpty()))
				{
					uri = Uri.parse(streamUriAddress);
				}
			}

			audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
			savedVolume = audioManager.getStreamVolume(streamType);
			// The alarm keeps its volume in percent; the stream counts in its own steps.
			volume = volume * audioManager.getStreamMaxVolume(streamType) / 100;

			// For example, 50 percent on a stream with 7 steps gives 50*7/100 = 3 after integer
			// division.
			audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

			// Check if we are in silent mode, thus we will not play the alarm,
			// except if the user wants to anyway
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
			boolean ignoreSilence = preferences.getBoolean("pref_notifications_sound_when_mute", false);

			// In silent or vibrate ringer mode the player still runs, but at zero volume, unless
			// the preference allows sound.
			if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)&&
					!ignoreSilence)
			{
				audioManager.setStreamVolume(streamType, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			else
			{
				// Set the desired audio volume during alarm ringing.
				audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}


			mediaPlayer.reset();

			if(rawID >0)
			{
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
			else
			{
				if((rawID == 0) && (uri != null))
				{
					mediaPlayer.setDataSource(c,uri);
				}
			}

			mediaPlayer.setLooping(false);
			mediaPlayer.setAudioStreamType(streamType);
			audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN);
			mediaPlayer.setOnCompletionListener(this);
			// A failure here or earlier is only logged, and only when debug messages are on.
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch(Exception e)
		{
			if (MyApplication.showDebugMessages)
			{
				String exceptionStackTraceLogMessage = "";
				for(StackTraceElement s:e.getStackTrace())
				{
					exceptionStackTraceLogMessage += s.toString();
				}
				Log.d(logTag,exceptionStackTraceLogMessage);
			}
		}
		finally
		{
			// The descriptor is closed whether playback started or failed.
			if (afd != null)
			{
				try
				{
					afd.close();
				}
				catch (IOException e)
				{
				}
			}
		}

	}
	
	public void stop()
	{
		// A null audioManager means no volume was changed yet. Clearing it keeps a second stop
		// from restoring again.
		if (audioManager != null)
		{
			audioManager.setStreamVolume(streamType, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.abandonAudioFocus(null);
			audioManager = null;
		}
		
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
