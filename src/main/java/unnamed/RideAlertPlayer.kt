/*
 * Plays ride alert sounds and a repeating vibration from one shared object. Each play call stops
 * and releases the stored player, raises the music stream volume, loads an asset MP3 and stores
 * the started player so stopPlayer can end it. The new-trip sound plays once, while the request
 * tone loops until stopPlayer is called. Vibration is separate: startVibration loops a pattern
 * until cancelVibration is called.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import java.io.IOException

object RideAlertPlayer {
    private var ringtonePlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    /**
     * Zero ms delay, 500 ms buzz, then a 3000 ms pause; with repeat index 0 the whole pattern
     * repeats.
     */
    private val VIBRATION_PATTERN = longArrayOf(0, 500, 3000)

    private fun raiseVolume(context: Context) {
        val audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Volume is only ever raised: with max 15 the target is 12, so volume 5 becomes 12, while
        // 12 or 13 stay as they are.
        val target = (max * 0.8f).toInt()
        if (current in 0 until target) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0)
        }
    }

    fun playNewTripSound(context: Context) {
        val player = MediaPlayer()
        try {
            stopPlayer() // Stop current sound
            raiseVolume(context)
            context.assets.openFd("new_trips.mp3").use { afd ->
                player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            }
            player.setVolume(1f, 1f)
            player.isLooping = false
            player.prepare()
            player.start()
            // Stored only after start succeeds, so a failed load leaves no player stored.
            ringtonePlayer = player
        } catch (e: IOException) {
            // Only the new player is released here, because the earlier one was already stopped.
            player.release()
            e.printStackTrace()
        }
    }

    fun playRequestTone(context: Context) {
        val player = MediaPlayer()
        try {
            stopPlayer() // stop any previously playing tone
            raiseVolume(context)
            val afd = context.assets.openFd("new_request_tone.mp3")
            player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            player.setVolume(1f, 1f)
            player.isLooping = true // KEEP ringing continuously until stopped
            player.prepare()
            player.start()
            ringtonePlayer = player
        } catch (e: IOException) {
            player.release()
            e.printStackTrace()
        }
    }

    fun stopPlayer() {
        // The field is cleared before stopping, so the player is dropped even if stop or release
        // throws, and a second call does nothing.
        val p = ringtonePlayer
        ringtonePlayer = null
        if (p != null) {
            try {
                if (p.isPlaying) {
                    p.stop()
                }
                p.release()
            } catch (ignored: Throwable) {
            }
        }
    }


    fun cancelVibration() {
        vibrator?.cancel()
    }

    fun startVibration(context: Context) {
        try {
            cancelVibration()
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Nothing vibrates when the device has no vibrator or the ringer is silent.
            if (vibrator!!.hasVibrator()) {
                // Check if we should vibrate based on ringer mode
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val ringerMode = audioManager.ringerMode

                // Vibrate if mode is RINGER_MODE_VIBRATE or RINGER_MODE_NORMAL
                if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    vibrator!!.vibrate(VIBRATION_PATTERN, 0) // 0 means loop indefinitely
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

}
