/*
 * Runs the home screen: it shows balance and per-level earnings, gates the withdrawal and
 * verification buttons, and drives the in-app update download. HomeFragmentPresenter does the
 * requests and calls back into checkVersionSuccess, getHomeInfoSuccess, getCarouselSuccess and
 * getUserBindWechatSuccess. onCreate subscribes to RxBus for earning and download-progress events,
 * and onCreateView binds the views and then fires the presenter requests. nowMoney and allMoney
 * are shared state, set from the server, raised by STEP7 bus events and lowered by a successful
 * withdrawal result.
 */
package com.cloud.holdon.fragment

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.RxBus
import com.cloud.holdon.activity.AttestationActivity
import com.cloud.holdon.activity.BindWechatActivity
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.TransactionTakeOutActivity
import com.cloud.holdon.base.BaseFragment
import com.cloud.holdon.download.Download
import com.cloud.holdon.download.DownloadService
import com.cloud.holdon.entity.CarouselBean
import com.cloud.holdon.entity.HomeInfo
import com.cloud.holdon.entity.UpdateInfo
import com.cloud.holdon.event.WorkEvent
import com.cloud.holdon.event.WorkEventType
import com.cloud.holdon.function.FileUtils
import com.cloud.holdon.function.moneyFormat
import com.cloud.holdon.presenter.HomeFragmentContract
import com.cloud.holdon.presenter.HomeFragmentPresenter
import com.cloud.holdon.view.CarouselTextView
import com.cloud.holdon.view.RoundProgressBar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.paperdb.Paper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.toast
import org.jetbrains.anko.textColor

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [HomeFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class HomeFragment : BaseFragment(), HomeFragmentContract.View {

    /**
     * The cast runs on first access, so hosting this fragment in another activity fails only when
     * this property is read.
     */
    private val mainActivity by lazy {
        context as MainActivity
    }

    override fun showError(message: String?) {
        // The message must be non-null; the !! throws NullPointerException instead of showing a
        // toast.
        toast(message!!)
    }

    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }

    /**
     * Filled from the arguments bundle in onCreate when arguments were supplied through
     * newInstance.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null

    /**
     * These views are assigned in onCreateView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textMoney: AppCompatTextView       //当前账户余额

    lateinit var textAllMoney: AppCompatTextView    //累计到账金额

    lateinit var oneLevelText: AppCompatTextView    //一级有效

    lateinit var secondLevelText: AppCompatTextView //二级有效

    lateinit var threeLevelText: AppCompatTextView  //三级有效

    lateinit var yesterdayText: AppCompatTextView  //昨日金额

    lateinit var outPriceButton: AppCompatButton    //提现按钮

    lateinit var identificationButton: AppCompatButton    //认证按钮

    lateinit var carouselTextView: CarouselTextView     //轮播文本

    /**
     * Lazy so that activity is read only once the fragment is attached, at the first permission
     * request.
     */
    val mRxPermissions: RxPermissions by lazy { RxPermissions(activity) }

    /**
     * Built with the fragment itself as the view so results come back through the contract
     * callbacks; unsubscribed in onDestroy.
     */
    val mPresenter = HomeFragmentPresenter(this)

    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Rebuilt from scratch on each getCarouselSuccess call.
     */
    var carouses: MutableList<String> = ArrayList()

    /**
     * Withdrawable balance in integer units where 100 equals one yuan, going by the withdrawal
     * check and its alert text.
     */
    var nowMoney = 0

    var allMoney = 0

    /**
     * Set only on the forced-update path; the Download subscriber writes progress only while both
     * this and downLoadProgress are non-null.
     */
    var mDownloadDialog: AlertDialog? = null

    var downLoadProgress: RoundProgressBar? = null

    override fun checkVersionSuccess(data: UpdateInfo) {
        // Runs before either dialog so that file storage is prepared before any download starts.
        FileUtils.init()
        if (data.forced) {
            // Forced updates get no cancel button and cannot be dismissed by back, so the user can
            // only download; updateTime must have at least 10 characters, since substring(0, 10)
            // keeps exactly the first ten and throws on shorter strings.
            AlertDialog.Builder(context)
                    .setTitle("版本更新")
                    .setMessage("更新版本:"
                            + data.versionName
                            + "\n"
                            + "更新时间:"
                            + data.updateTime.substring(0, 10)
                            + "\n"
                            + "更新内容:"
                            + data.content
                            + "\n为了为您提供更好的服务,当前版本已停用,请下载新版本")
                    .setPositiveButton("下载") { dialog, which ->
                        dialog.dismiss()
                        getPermissions(data)
                    }
                    .setCancelable(false)
                    .create()
                    .show()
        } else {
            // Optional update: the user may cancel, and choosing download starts it without the
            // progress dialog.
            AlertDialog.Builder(context)
                    .setTitle("版本更新")
                    .setMessage("更新版本:"
                            + data.versionName
                            + "\n"
                            + "更新时间:"
                            + data.updateTime.substring(0, 10)
                            + "\n"
                            + "更新内容:"
                            + data.content)
                    .setPositiveButton("下载") { dialog, which ->
                        getPermissions(data)
                        dialog.dismiss()
                    }
                    .setNegativeButton("取消") { dialog, which ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
        }
    }

    /**
     * 获取文件读写权限
     */
    fun getPermissions(data: UpdateInfo) {
        // RxPermissions emits true only when both permissions are granted.
        mRxPermissions.request(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (!granted) {
                        // On denial, a non-cancelable dialog offers only a retry, which calls this
                        // method again, so the flow loops until access is granted.
                        AlertDialog.Builder(context).setMessage("拒绝读写权限,"
                                + resources.getString(R.string.app_name)
                                + "将无法为您进行下载服务")
                                .setCancelable(false)
                                .setPositiveButton("重新获取") { dialog, which ->
                                    getPermissions(data)
                                    dialog.dismiss()
                                }.create().show()
                    } else {
                        if (data.forced){
                            showDownLoadDialog()
                        }
                        // File name is built from the version name, e.g. versionName 2.1 gives
                        // apk_2.1.apk.
                        startDownloadApk(data.downUrl, "apk_${data.versionName}.apk")
                    }
                }
    }

    internal fun showDownLoadDialog() {
        val builder = AlertDialog.Builder(context)
        // The inflated progress bar is kept in downLoadProgress so Download bus events can update
        // it while this non-cancelable dialog is open.
        val v = LayoutInflater.from(context).inflate(R.layout.softupdate_progreess, null)
        downLoadProgress = v.findViewById(R.id.update_progress)
        builder.setView(v)
        builder.setTitle("软件更新")
        builder.setCancelable(false)
        mDownloadDialog = builder.create()
        if (mDownloadDialog != null && !mDownloadDialog!!.isShowing) {
            mDownloadDialog!!.show()
        }
    }

    /**
     * 下载apk文件
     */
    internal fun startDownloadApk(downUrl: String, name: String) {
        // The DownloadService reads the url and name extras; the key strings here must match the
        // ones it looks up.
        val intent = Intent(context, DownloadService::class.java)
        intent.putExtra("url", downUrl)
        intent.putExtra("name", name)
        context!!.startService(intent)

    }

    override fun getUserBindWechatSuccess(data: Int) {
        // A value of 1 means WeChat is bound; request code 8080 is matched in onActivityResult to
        // apply the withdrawn amount.
        if (data == 1){
            startActivityForResult<TransactionTakeOutActivity>(8080,"money" to nowMoney)
        }else{
            // Otherwise the user is offered the WeChat binding screen, because withdrawal needs a
            // bound account.
            alert("您还没有绑定微信,绑定微信账户才能提现") {
                title = "提示"
                positiveButton("去提现") {startActivity<BindWechatActivity>();it.dismiss()}
                negativeButton("取消") {it.dismiss()}
            }.show()
        }
    }

    override fun getCarouselSuccess(data: List<CarouselBean>) {
        carouses.clear()
        data.forEach {
            it.apply {
                // Masks the middle four of eleven digits, e.g. 12345678901 becomes 123****8901;
                // numbers not matching the pattern are shown unchanged.
                val tel = phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
                val str = "$tel 成功提现到微信 ¥${moneyFormat(amount)}元"
                carouses.add(str)

            }
        }
        carouselTextView.setData(carouses)
    }

    companion object {
        // the fragment initialization parameters
        private  var ARG_PARAM1 = "param1"
        private  var ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeFragment.
         */
        fun newInstance(param1: String, param2: String): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Subscribing here rather than in onCreateView keeps the bus subscriptions alive until
     * DESTROY, across view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = arguments!!.getString(ARG_PARAM1)
            mParam2 = arguments!!.getString(ARG_PARAM2)
        }
        initRxBus()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater!!.inflate(R.layout.fragment_home, container, false)

        textMoney = view.findViewById(R.id.textMoney)
        textAllMoney = view.findViewById(R.id.allMoney)
        yesterdayText = view.findViewById(R.id.yesterdayText)
        oneLevelText = view.findViewById(R.id.oneLevelText)
        secondLevelText = view.findViewById(R.id.secondLevelText)
        threeLevelText = view.findViewById(R.id.threeLevelText)
        outPriceButton = view.findViewById(R.id.outPriceButton)
        identificationButton = view.findViewById(R.id.identificationButton)
        carouselTextView = view.findViewById(R.id.carouselTextView)

        // The version check runs on every view creation; getVerCode passes -1 when the package
        // lookup fails.
        mPresenter.checkVersion(getVerCode(context!!))

        // 认证只在 6:00 - 23:00 之间开放
        identificationButton.onClick {
            // Compares the hour in the device time zone: hour 6 through 22 passes, so 05:59 (5)
            // and 23:00 (23) are both refused.
            val sdf = SimpleDateFormat("HH")
            val date = sdf.format(System.currentTimeMillis())
            if (date.toInt() < 23 && date.toInt() >= 6) {
                startActivity<AttestationActivity>()
            } else {
                toast("认证时间为 6:00 - 23:00")
            }
        }

        outPriceButton.onClick {
            // Integer division: 99 gives 0 and is refused, 100 gives 1 and goes on to the WeChat
            // binding check.
            if (nowMoney/100 >= 1){
                mPresenter.getUserBindWechat(App.userInfo.phone)
            }else{
                alert("未满1元不可提现,快去挂机赚钱吧") {
                    title = "提示"
                    positiveButton(android.R.string.ok) {it.dismiss()}
                }.show()
            }
        }

        // Home figures and the carousel are re-requested each time the view is created.
        mPresenter.getHomeInfo(App.userInfo.phone)

        mPresenter.getCarousel()

        return view
    }

    private fun initRxBus() {
        // Only STEP7 events count as earnings and add to both totals; results are observed on the
        // main thread because they touch views.
        RxBus.get().toFlowable(WorkEvent::class.java)
                .bindUntilEvent(this, FragmentEvent.DESTROY)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.type == WorkEventType.STEP7){
                        allMoney += it.money
                        nowMoney += it.money
                        textMoney.text = moneyFormat(nowMoney)
                        textAllMoney.text = moneyFormat(allMoney)
                    }
                }
        // Progress is applied only after showDownLoadDialog has run, so optional updates download
        // without visible progress.
        RxBus.get().toFlowable(Download::class.java)
                .bindUntilEvent(this, FragmentEvent.DESTROY)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (mDownloadDialog != null && downLoadProgress != null) {
                        downLoadProgress!!.progress = it.progress
                    }
                }
    }

    override fun onResume() {
        super.onResume()
    }

    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement the listener, otherwise attaching throws.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops presenter requests so callbacks do not reach a destroyed fragment.
        mPresenter.unSubscribe()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * A null result leaves the screen unchanged.
     */
    override fun getHomeInfoSuccess(data: HomeInfo?) {
        data?.apply {
            // The qualified name is needed because inside apply the bare allMoney resolves to the
            // HomeInfo field; null totals become 0.
            this@HomeFragment.allMoney = this.allMoney ?: 0
            nowMoney = nowAllMoney ?: 0

            yesterdayText.text = moneyFormat(yesMoney)

            oneLevelText.text = moneyFormat(firMoney)

            secondLevelText.text = moneyFormat(secMoney)

            threeLevelText.text = moneyFormat(thrMoney)

            textAllMoney.text = moneyFormat(this.allMoney)

            textMoney.text = moneyFormat(nowAllMoney)
            // is_member must be non-null; the updated user info is persisted with Paper under
            // userInfo so the member flag survives restarts.
            App.userInfo.member = is_member!!
            Paper.book().write("userInfo", App.userInfo)

            identificationButton.apply {
                // A member sees a dimmed, non-clickable button labelled as verified; everyone else
                // gets the normal clickable button.
                if (App.userInfo.member==1){
                    textColor = ContextCompat.getColor(context, R.color.white_50)
                    isClickable = false
                    App.userInfo.member=1
                    text = "已认证"
                }else{
                    textColor = ContextCompat.getColor(context, R.color.white)
                    isClickable = true
                    text = "认证"
                }
            }
        }
    }




    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Only request 8080 with RESULT_OK changes state: for example, nowMoney 500 with outMoney 300
     * leaves 200, and a missing extra subtracts 0; allMoney is left as is because it is
     * cumulative.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            8080->{
                if (resultCode == Activity.RESULT_OK){
                    data?.apply {
                        val outMoney = this.getIntExtra("outMoney",0)
                        nowMoney -= outMoney
                        textMoney.text = moneyFormat(nowMoney)
                    }
                }
            }
        }
    }

    /**
     * @param context
     * @return 当前应用的版本号
     */
    fun getVerCode(context: Context): Int {
        // -1 remains when the package lookup throws NameNotFoundException.
        var verCode = -1
        try {
            verCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("TAG", e.message)
        }

        return verCode
    }
}
