// Stand-in for the Umeng share library's share action (no share service can be had here): the
// board is a plain list dialog and a share goes to Android's own share sheet as text.
package com.umeng.socialize

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

class ShareAction(private val activity: Activity) {
    private var displayList = listOf<SHARE_MEDIA>()
    private val buttons = mutableListOf<SnsPlatform>()
    private var boardListener: ShareBoardlistener? = null
    private var platform: SHARE_MEDIA? = null
    private var text: String? = null
    private var web: UMWeb? = null
    private var image: UMImage? = null
    private var listener: UMShareListener? = null

    fun setDisplayList(vararg list: SHARE_MEDIA): ShareAction {
        displayList = list.toList()
        return this
    }

    /** Adds an own entry to the board. showWord may name a string resource; the icons are not shown. */
    fun addButton(showWord: String, keyword: String, icon: String, grayIcon: String): ShareAction {
        val id = activity.resources.getIdentifier(showWord, "string", activity.packageName)
        buttons.add(SnsPlatform(if (id != 0) activity.getString(id) else showWord, keyword))
        return this
    }

    fun setShareboardclickCallback(listener: ShareBoardlistener): ShareAction {
        boardListener = listener
        return this
    }

    fun setPlatform(platform: SHARE_MEDIA): ShareAction {
        this.platform = platform
        return this
    }

    fun withText(text: String): ShareAction {
        this.text = text
        return this
    }

    fun withMedia(web: UMWeb): ShareAction {
        this.web = web
        return this
    }

    fun withMedia(image: UMImage): ShareAction {
        this.image = image
        return this
    }

    fun setCallback(listener: UMShareListener): ShareAction {
        this.listener = listener
        return this
    }

    /**
     * Shows the board: the platforms first, then the added buttons. Without a board listener a
     * picked platform is shared to at once.
     */
    fun open() {
        val words = displayList.map { it.showWord } + buttons.map { it.mShowWord }
        val dialog = AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(words.toTypedArray()) { _, which ->
                    if (which < displayList.size) {
                        val media = displayList[which]
                        val board = boardListener
                        if (board != null) board.onclick(SnsPlatform(media.showWord, media.name), media)
                        else setPlatform(media).share()
                    } else {
                        boardListener?.onclick(buttons[which - displayList.size], null)
                    }
                }
                .create()
        val boards = UMShareAPI.get(activity).openBoards
        boards.add(dialog)
        dialog.setOnDismissListener { boards.remove(dialog) }
        dialog.show()
    }

    /**
     * Hands the text, or the link with its title and description, to the share sheet as plain
     * text. An image goes as its text only.
     */
    fun share() {
        val media = checkNotNull(platform) { "setPlatform before share" }
        listener?.onStart(media)
        val body = listOfNotNull(text, web?.title, web?.description, web?.url).joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, body)
        web?.title?.let { send.putExtra(Intent.EXTRA_SUBJECT, it) }
        if (activity.packageManager.queryIntentActivities(send, 0).isEmpty()) {
            listener?.onError(media, ActivityNotFoundException("no app takes a text share"))
            return
        }
        activity.startActivity(Intent.createChooser(send, "分享到"))
        listener?.onResult(media)
    }
}
