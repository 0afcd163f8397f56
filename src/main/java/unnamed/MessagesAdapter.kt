/*
 * Shows chat messages as sent or received rows, each with a delivery status and either an image, a
 * playable audio clip or plain text. getView binds a recycled row through its ViewHolder,
 * resetting listeners and hiding content views so nothing carries over from the previous message.
 * Audio uses one MediaPlayer per message id, kept in mediaPlayers; togglePlayback starts or pauses
 * it, records lastPlayingId and redraws the list, and getView reads lastPlayingId to choose the
 * play or pause icon. A single DurationUpdater reposts itself every 500 ms to show the remaining
 * time, and releasePlayers frees all players.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import java.util.Date

class MessagesAdapter(
    mContext: Context,
    val fragment: ChatFragment,
    private val presenter: MessagesViewModel,
    val imageClick: (ChatMessage) -> Unit
) : ArrayAdapter<ChatMessage>(mContext, 0) {

    private val requestManager: RequestManager = Glide.with(mContext)
    /**
     * Id of the message whose player was last started or paused; null after a playback error.
     */
    private var lastPlayingId: String? = null
    /**
     * Players are created lazily per message id and kept until releasePlayers, so a paused clip
     * resumes where it stopped.
     */
    private val mediaPlayers = HashMap<String?, MediaPlayer>()
    /**
     * Only one updater exists at a time; it is replaced whenever a different clip is prepared.
     */
    private var durationUpdater: DurationUpdater? = null

    /**
     * Type 1 only when isSender is explicitly false; the count of 2 below lets the list recycle
     * each layout separately.
     */
    override fun getItemViewType(position: Int) = if (getItem(position)?.isSender == false) 1 else 0

    override fun getViewTypeCount() = 2

    override fun getItemId(position: Int): Long {
        // Falls back to the position when the message has no id.
        return getItem(position)?.id?.hashCode()?.toLong() ?: position.toLong()
    }

    @Suppress("NAME_SHADOWING")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val view: View
        val message = getItem(position)!!

        if (convertView == null) {
            view = when (message.isSender) {
                true -> {
                    LayoutInflater.from(context).inflate(com.mivitra.applecabs.driver.R.layout.messages_item_send, parent, false)
                }
                else -> {
                    LayoutInflater.from(context).inflate(com.mivitra.applecabs.driver.R.layout.messages_item_receive, parent, false)
                }
            }
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
            view = convertView
        }

        // A recycled row may still hold the resend listener of an earlier failed message, so it is
        // cleared before status binding.
        viewHolder.statusIcon?.setOnClickListener(null)
        when (message.status) {
            1 -> {
                val time = DateFormatter.formatTime(DateFormatter.dateToString(Date(message.time!!.toLong())), presenter.isSynced)
                viewHolder.statusIcon?.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_chat_sent)
                viewHolder.statusText?.setTextColor(Color.parseColor("#9B9B9B")) /// 155,155,155
                viewHolder.statusText?.text = time
                viewHolder.timeText?.text = time
            }
            2 -> {
                viewHolder.statusIcon?.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_chat_loading)
                viewHolder.statusText?.setText(com.mivitra.applecabs.driver.R.string.sending)
                viewHolder.statusText?.setTextColor(Color.parseColor("#9B9B9B"))
            }
            else -> {
                viewHolder.statusIcon?.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_chat_failure)
                viewHolder.statusText?.setText(com.mivitra.applecabs.driver.R.string.not_delivery)
                viewHolder.statusText?.setTextColor(Color.parseColor("#de6c59")) /// 222, 108, 89
                viewHolder.statusIcon?.apply {
                    // The message is stored in the tag and read back on click, so the listener
                    // resends the message bound at that moment.
                    tag = message
                    makeVisible()
                    setOnClickListener {
                        val message = tag as ChatMessage
                        fragment.resendMessage(message)
                        // The icon and text switch to the sending state at once, without waiting
                        // for a redraw.
                        viewHolder.statusIcon?.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_chat_loading)
                        viewHolder.statusText?.setText(com.mivitra.applecabs.driver.R.string.sending)
                        viewHolder.statusText?.setTextColor(Color.parseColor("#9B9B9B"))
                    }
                }
            }
        }

        val msg = message.message ?: ""

        /// show image or audio view
        viewHolder.contentImage?.run {
            addOnClick { imageClick(message) }
        }
        // All three content views start hidden, and only the one matching the message type is
        // shown again below.
        viewHolder.contentImage?.gone()
        viewHolder.contentText?.gone()
        viewHolder.audioView?.gone()

        // Rows of the current clip show pause while it plays and play when paused; with no player
        // stored under that id, pause is shown.
        if (lastPlayingId == message.id) {
            mediaPlayers[lastPlayingId]?.let {
                if (it.isPlaying) viewHolder.playButton?.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_pause)
                else viewHolder.playButton?.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_play)
            } ?: kotlin.run {
                viewHolder.playButton?.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_pause)
            }
        } else {
            viewHolder.durationText?.text = DateFormatter.formatDuration(0)
            viewHolder.playButton?.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_play)
        }

        when (msg.checkPhotoUrl()) {
            0 /*photo*/ -> {
                viewHolder.contentImage?.let {
                    viewHolder.contentImage?.makeVisible()
                    requestManager.load(msg).centerCrop().into(viewHolder.contentImage)
                }
            }
            1 /*audio*/ -> {
                if (mediaPlayers[message.id] == null) mediaPlayers[message.id] = MediaPlayer()
                viewHolder.apply {
                    audioView?.let {
                        playButton?.makeVisible()
                        audioView!!.makeVisible()
                        playButton?.addOnClick {
                            // Stops any other clip first, so only one message plays at a time.
                            if (lastPlayingId != null && message.id != lastPlayingId) {
                                mediaPlayers[lastPlayingId!!]?.stop()
                            }
                            togglePlayback(mediaPlayers[message.id]!!, msg, message.id, playButton!!, durationText!!)
                        }
                    }
                }
            }
            else /*msg*/ -> {
                viewHolder.contentText?.makeVisible()
                viewHolder.contentText?.text = message.message
            }
        }
        return view
    }

    private fun togglePlayback(player: MediaPlayer, msg: String, id: String?, btnPlay: ImageView, tvDuration: TextView) {
        if (player.isPlaying.not()) {
            try {
                // A new clip, or one stopped by another message's click, is reset and prepared
                // again, since a stopped player cannot start without preparing. A clip paused
                // earlier keeps its state and existing updater.
                if (lastPlayingId != id) {
                    player.reset()
                    player.setDataSource(msg)
                    // prepare blocks until the source is ready; any failure here goes to the catch
                    // below.
                    player.prepare()
                    player.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                        override fun onCompletion(mp: MediaPlayer?) {
                            btnPlay.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_play)
                            tvDuration.text = DateFormatter.formatDuration(0)
                        }
                    })
                    tvDuration.text = DateFormatter.formatDuration(player.duration.toLong())
                    durationUpdater = DurationUpdater(player, tvDuration)
                }
                // Each start posts the updater once; it keeps reposting itself while the player
                // plays.
                tvDuration.postDelayed(durationUpdater, 500)
                btnPlay.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_pause)
                player.start()
            } catch (e: Throwable) {
                e.printStackTrace()
                // On failure no clip counts as playing, and the redraw resets the icons to play.
                lastPlayingId = null
                notifyDataSetChanged()
                return
            }
        } else {
            // Pausing removes the pending tick so the shown time freezes at the paused position.
            durationUpdater?.let { tvDuration.removeCallbacks(it) }
            player.pause()
            btnPlay.setImageResource(com.mivitra.applecabs.driver.R.drawable.ic_play)
        }
        lastPlayingId = id
        notifyDataSetChanged()
    }

    /** Releases every message's player; the chat calls it when its view is destroyed. */
    fun releasePlayers() {
        // The pending tick is removed before release so it never queries a released player.
        durationUpdater?.let { it.tvDuration.removeCallbacks(it) }
        mediaPlayers.values.forEach { it.release() }
        mediaPlayers.clear()
    }

    /**
     * Each field is null when the inflated send or receive layout has no view with that id, which
     * is why every use goes through a safe call.
     */
    inner class ViewHolder(row: View) {
        val statusIcon: ImageView?
        val contentImage: ImageView?
        val playButton: ImageView?
        val contentText: TextView?
        val statusText: TextView?
        val timeText: TextView?
        val durationText: TextView?
        val audioView: View?

        init {
            statusIcon = row.findViewById(com.mivitra.applecabs.driver.R.id.imvStatus)
            contentImage = row.findViewById(com.mivitra.applecabs.driver.R.id.imv_content)
            contentText = row.findViewById(com.mivitra.applecabs.driver.R.id.tvContent)
            statusText = row.findViewById(com.mivitra.applecabs.driver.R.id.tvStatus)
            timeText = row.findViewById(com.mivitra.applecabs.driver.R.id.tvTime)
            audioView = row.findViewById(com.mivitra.applecabs.driver.R.id.viewAudio)
            playButton = row.findViewById(com.mivitra.applecabs.driver.R.id.imvPlay)
            durationText = row.findViewById(com.mivitra.applecabs.driver.R.id.tvDuration)
        }
    }

    class DurationUpdater(
        private val media: MediaPlayer,
        val tvDuration: TextView
    ) : Runnable {
        override fun run() {
            if (media.isPlaying.not()) tvDuration.removeCallbacks(this) else {
                // Shows remaining time: a duration of 30000 ms at position 12000 ms passes 18000
                // to formatDuration.
                tvDuration.text = DateFormatter.formatDuration(media.duration.toLong() - media.currentPosition)
                tvDuration.postDelayed(this, 500)
            }
        }
    }

}
