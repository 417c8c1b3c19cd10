/*
 * Shows the user's "mine" page: a three-column grid of six tiles, the user's phone number, a level
 * badge with a progress bar, and rows that open other screens. Every request goes through a lazily
 * created presenter, and its results come back through the MineFragmentContract.View callbacks
 * below, which fill in the views. onAttach must run first, because it stores the MainActivity host
 * and its DaemonService, which logout and sharing use. Tile taps send a material type of 1, 2 or
 * 3, and getMineGeneralizeSuccess reads that type back from the first item it receives to choose
 * which screen to open.
 */
package com.cloud.holdon.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.activity.BindWechatActivity
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.login.ChangePasswordActivity
import com.cloud.holdon.activity.login.LoginActivity
import com.cloud.holdon.activity.mine.GeneralizeActivity
import com.cloud.holdon.activity.mine.HelpCenterActivity
import com.cloud.holdon.activity.mine.InviteFriendsActivity
import com.cloud.holdon.activity.mine.VideoListActivity
import com.cloud.holdon.activity.mine.WithdrawListActivity
import com.cloud.holdon.adapter.MineGridAdapter
import com.cloud.holdon.base.BaseFragment
import com.cloud.holdon.entity.MineGeneralizeBean
import com.cloud.holdon.entity.MineGridBean
import com.cloud.holdon.entity.MineInfo
import com.cloud.holdon.presenter.MineFragmentContract
import com.cloud.holdon.presenter.MineFragmentPresenter
import com.cloud.holdon.service.DaemonService
import com.cloud.holdon.view.MyGridItemDecoration
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.paperdb.Paper

import org.jetbrains.anko.info
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

/**
 * Implements the contract's View so the presenter can drive the progress dialog, toasts, the share
 * board and the page contents.
 */
class MineFragment : BaseFragment(), MineFragmentContract.View {

    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }

    override fun applyMoneyOutSuccess(message: String) {
        toast(message)
    }

    override fun showError(message: String?) {
        toast(message!!)
    }

    /**
     * Lazy, so the presenter is built on first use, which is the getMineInfo call at the start of
     * onCreateView; onDestroy unsubscribes it.
     */
    val mPresenter: MineFragmentContract.Presenter by lazy { MineFragmentPresenter(this) }

    private var mParam1: String? = null
    private var mParam2: String? = null
    private var mListener: OnFragmentInteractionListener? = null
    private val mAdapter: MineGridAdapter by lazy { MineGridAdapter() }
    /**
     * Six tiles: indexes 0 to 2 start with empty text and later show friend counts, and indexes 3
     * to 5 carry the fixed labels that the item click handler compares against.
     */
    private lateinit var gridBeans: List<MineGridBean>
    private lateinit var recyclerView: RecyclerView
    private lateinit var changePwdLayout: RelativeLayout
    private lateinit var nameText: AppCompatTextView
    private lateinit var logoutText: AppCompatTextView
    private lateinit var withDrawListLayout: RelativeLayout
    private lateinit var myOutMoneyLayout: RelativeLayout
    private lateinit var bindWechatLayout: RelativeLayout
    private lateinit var levelImage: AppCompatImageView
    private lateinit var levelRightImage: AppCompatImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var inviteFriendLayout: RelativeLayout
    /**
     * Both fields are assigned in onAttach, which Android calls before onCreateView, so the logout
     * handler and getShareUrlSuccess can read them.
     */
    lateinit var mService: DaemonService
    lateinit var activity: MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The request goes out before the views below are bound, and getMineInfoSuccess writes to
        // those views, so that result has to arrive after this method returns.
        mPresenter.getMineInfo(App.userInfo.phone)
        val view = inflater!!.inflate(R.layout.fragment_mine, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        changePwdLayout = view.findViewById(R.id.changePwdLayout)
        nameText = view.findViewById(R.id.nameText)
        logoutText = view.findViewById(R.id.logoutText)
        withDrawListLayout = view.findViewById(R.id.myOutMoneyListLayout)
        myOutMoneyLayout = view.findViewById(R.id.myOutMoneyLayout)
        bindWechatLayout = view.findViewById(R.id.bindWechatLayout)
        levelImage = view.findViewById(R.id.levelImage)
        levelRightImage = view.findViewById(R.id.levelRightImage)
        progressBar = view.findViewById(R.id.progressBar)
        inviteFriendLayout = view.findViewById(R.id.inviteFriendLayout)
        // Three columns, so the six tiles form two rows: the count tiles on top and the labelled
        // tiles below.
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        val itemDecoration = MyGridItemDecoration(context)
        recyclerView.addItemDecoration(itemDecoration)
        val data0 = MineGridBean("", R.mipmap.people_img1, R.mipmap.bg_normal_mine_grid1)
        val data1 = MineGridBean("", R.mipmap.people_img2, R.mipmap.bg_normal_mine_grid2)
        val data2 = MineGridBean("", R.mipmap.people_img3, R.mipmap.bg_normal_mine_grid3)
        val data3 = MineGridBean("视频介绍", R.mipmap.people_img4, R.color.white)
        val data4 = MineGridBean("推广素材", R.mipmap.people_img5, R.color.white)
        val data5 = MineGridBean("帮助中心", R.mipmap.people_img6, R.color.white)
        gridBeans = listOf(data0, data1, data2, data3, data4, data5)
        recyclerView.adapter = mAdapter
        mAdapter.setNewData(gridBeans)
        changePwdLayout.onClick {
            startActivity<ChangePasswordActivity>()
        }
        // Logout order: stop the service's work, delete the stored "userInfo" entry from Paper,
        // open the login screen, then finish the host activity so it is not left on the back
        // stack.
        logoutText.onClick {
            mService.endWork()
            Paper.book().delete("userInfo")
            startActivity<LoginActivity>()
            activity.finish()
        }
        withDrawListLayout.onClick {
            startActivity<WithdrawListActivity>()
        }
        inviteFriendLayout.onClick {
            startActivity<InviteFriendsActivity>()
        }
        bindWechatLayout.onClick {
            startActivity<BindWechatActivity>()
        }
        // Chooses the material type by the tile's text, not by its position. For example, position
        // 4 holds "推广素材" and asks for type 2. Positions 0 to 2 never match, because their text is
        // empty or a count such as "5人".
        mAdapter.setOnItemClickListener { _, _, position ->
            if (gridBeans[position].text == "视频介绍") {
                mPresenter.getMineGeneralize(1)
            } else if (gridBeans[position].text == "推广素材") {
                mPresenter.getMineGeneralize(2)
            } else if (gridBeans[position].text == "帮助中心") {
                mPresenter.getMineGeneralize(3)
            }
        }
        // The withdrawal request uses the phone number from App.userInfo, and a success message is
        // shown as a toast through applyMoneyOutSuccess.
        myOutMoneyLayout.onClick {
            mPresenter.applyMoneyOut(App.userInfo.phone)
        }
        return view
    }

    fun onButtonPressed(uri: Uri) {
        mListener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Only MainActivity is accepted as host. It supplies the service used at logout and the
        // share board's activity in getShareUrlSuccess.
        if (context is MainActivity) {
            activity = context
            mService = activity.mService
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        /**
         * Stores the two strings under the keys that onCreate reads back into mParam1 and mParam2.
         */
        fun newInstance(param1: String, param2: String) =
            MineFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Wraps the given URL in a web share item with a fixed title, thumbnail and description, then
     * opens the share board with umShareListener as its callback.
     */
    override fun getShareUrlSuccess(data: String) {
        val web = UMWeb(data)
        web.title = "跟我一起赚到炸裂"
        web.setThumb(UMImage(context, R.mipmap.share_logo))
        web.description =
            "每天70-80微信秒到账 开启全民躺赚时代 还在等什么快来注册吧!"
        // activity is the MainActivity that onAttach took as host. Only the three WeChat targets are
        // listed.
        ShareAction(activity).withMedia(web)
            .setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE
            )
            .setCallback(umShareListener).open()
    }

    /**
     * Fills in the page once account info arrives. Because these are lateinit views, they must
     * already be bound in onCreateView.
     */
    override fun getMineInfoSuccess(data: MineInfo) {
        nameText.text = data.phone
        // Overwrites the text of the first three tiles, then notifies the adapter so they are
        // redrawn. For example, friFriend = 5 shows "5人" on tile 0.
        gridBeans[0].text = "${data.friFriend}人"
        gridBeans[1].text = "${data.secFriend}人"
        gridBeans[2].text = "${data.thrFriend}人"
        mAdapter.notifyDataSetChanged()
        // Looks up the badge by building its resource name from stLevel; for stLevel = 2 the name
        // is "level_img2" in mipmap. getIdentifier returns 0 when no resource has that name.
        val res = context.resources.getIdentifier("level_img${data.levelSchedule.stLevel}", "mipmap", "com.cloud.holdon")
        levelImage.setImageResource(res)
        // Bar range is needPeople and position is currentPeople; for 10 and 4 the bar is 40% full.
        progressBar.max = data.levelSchedule.needPeople
        progressBar.progress = data.levelSchedule.currentPeople
        // Sets a new click handler each time info arrives, so the dialog uses the latest numbers.
        // With needPeople 10 and currentPeople 4, it asks the user to invite 6 more friends to
        // reach enLevel.
        levelRightImage.onClick {
            val s = "点击上方,邀请${data.levelSchedule.needPeople-data.levelSchedule.currentPeople}位好友,即可升级至${data.levelSchedule.enLevel}级"
            alert(s,null){
                title = "提示"
                positiveButton("确定") {it.dismiss()}
            }.show()
        }
    }

    /**
     * Only logs the share outcome, and on error also prints the stack trace; the user is not
     * notified.
     */
    private val umShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {

        }

        override fun onResult(platform: SHARE_MEDIA) {
            info("分享成功了")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            info("分享失败了")
            t.printStackTrace()
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            info("取消了分享")
        }
    }

    /**
     * An empty list only shows a toast. Otherwise the first item's materialType picks the screen:
     * 1 opens the video list, 2 opens promotion material and 3 opens the help center, and the
     * whole list is passed under the "data" extra. Any other type opens nothing.
     */
    override fun getMineGeneralizeSuccess(data: List<MineGeneralizeBean>) {
        if (data.isEmpty()) {
            toast("暂无数据")
        } else {
            if (data[0].materialType == 1) {
                startActivity<VideoListActivity>("data" to data)
            } else if (data[0].materialType == 2) {
                startActivity<GeneralizeActivity>("data" to data)
            } else if (data[0].materialType == 3) {
                startActivity<HelpCenterActivity>("data" to data)
            }
        }


    }

    /**
     * Releases the share SDK's resources for this context and unsubscribes the presenter when the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        UMShareAPI.get(context).release()
        mPresenter.unSubscribe()
    }

}
