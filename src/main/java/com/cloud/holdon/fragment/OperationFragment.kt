/*
 * Runs the work screen: a map that cannot be moved, a start/stop button, a running log, and the
 * worked time and money kept by DaemonService. onAttach takes the service from MainActivity, and
 * onCreateView reads it, so attach must come first. Pressing start runs a one-second timer that
 * shows the device info and then asks OperationFragmentPresenter to start work. The presenter
 * answers through the View callbacks. After that, WorkEvent objects from RxBus drive the screen:
 * each one adds log lines, places or animates a map marker, or calls resetWork, and disposables
 * holds the start timer until work starts, resets or the fragment is destroyed.
 */
package com.cloud.holdon.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.RxBus
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.base.BaseFragment
import com.cloud.holdon.entity.CityBean
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.event.WorkEvent
import com.cloud.holdon.event.WorkEventType
import com.cloud.holdon.function.moneyFormat
import com.cloud.holdon.function.nextInt
import com.cloud.holdon.function.timeFormat
import com.cloud.holdon.presenter.OperationFragmentContract
import com.cloud.holdon.presenter.OperationFragmentPresenter
import com.cloud.holdon.service.DaemonService
import com.cloud.holdon.view.LoadingView
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.paperdb.Paper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.ResourceSubscriber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.toast

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [OperationFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [OperationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OperationFragment : BaseFragment(),
        OperationFragmentContract.View {
    private var mParam1: String? = null
    private var mParam2: String? = null

    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed is its only reader in this class.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Created with the fragment itself as its view; onDestroy calls unSubscribe on it.
     */
    val mPresenter = OperationFragmentPresenter(this)
    lateinit var mapView: MapView
    lateinit var loadingView: LoadingView
    lateinit var operationButton: AppCompatButton
    lateinit var textTop: AppCompatTextView
    lateinit var timeTextView: AppCompatTextView
    lateinit var textContent: AppCompatTextView
    lateinit var textMoney: AppCompatTextView
    lateinit var aMap: AMap
    lateinit var mapSetting: UiSettings
    lateinit var activity: MainActivity
    /**
     * Assigned in onAttach from the host activity. It is the source of isWork, workedTime,
     * workedMoney and money, so it must be set before onCreateView reads it.
     */
    lateinit var mService: DaemonService
    /**
     * Filled by getCitysSuccess after the getCitys request in onCreateView; the STEP0 branch
     * indexes into it, so it must be loaded and non-empty by then.
     */
    lateinit var citys: List<CityBean>
    /**
     * Holds the start timer subscription; resetWork, startWorkSuccess and onDestroy clear it,
     * which stops the timer.
     */
    var disposables = CompositeDisposable()
    /**
     * Log of the run with the newest entry first: every message is inserted at index 0 and the
     * whole buffer is shown in textContent. Nothing here empties it, so entries from earlier runs
     * stay below newer ones.
     */
    var stringBuilder = StringBuilder()
    /**
     * Set by STEP0 to the marker it adds. aMap.clear removes the marker from the map but leaves
     * this reference in place.
     */
    var marker: Marker? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = arguments.getString(ARG_PARAM1)
            mParam2 = arguments.getString(ARG_PARAM2)
        }
        // Subscribes in onCreate rather than onCreateView, so one subscription per fragment
        // instance lasts until DESTROY, across any recreation of the view.
        initRxBus()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_operation, container, false)
        mapView = view.findViewById(R.id.mapView)
        loadingView = view.findViewById(R.id.loadingProgress)
        operationButton = view.findViewById(R.id.operationButton)
        textTop = view.findViewById(R.id.textTop)
        textContent = view.findViewById(R.id.textContent)
        timeTextView = view.findViewById(R.id.timeTextView)
        textMoney = view.findViewById(R.id.textMoney)
        // The AMap MapView needs its onCreate call before its map is used, and initMap reads
        // mapView.map right after.
        mapView.onCreate(savedInstanceState)
        initMap()
        // The city list arrives later through getCitysSuccess; STEP0 needs it for marker
        // positions.
        mPresenter.getCitys()
        // Only is_have values 2 and 3 show the ready text; any other value sets the button not
        // clickable.
        if (App.workInfo.is_have == 2 || App.workInfo.is_have == 3) {
            textTop.text = "已准备就绪,开启新的任务进程"
        } else {
            operationButton.isClickable = false
        }

        // When the view is rebuilt while the service is already working, the device info and the
        // running look are restored from the service state.
        if (mService.isWork) {
            textTop.text = "手机型号:${deviceBrand}${systemModel}" +
                    "\n系统版本:$systemVersion"
            workUI()
        }

        // Time and money come from the service, not from fields of this fragment, so they survive
        // the view being recreated.
        timeTextView.text = timeFormat(mService.workedTime.toLong())
        textMoney.text = moneyFormat(mService.workedMoney)
        operationButton.onClick {
            // The button toggles. While working, it logs the total earned and resets. Otherwise it
            // starts the timed sequence below.
            if (mService.isWork) {
                stringBuilder.insert(0, "工作结束累计收益${moneyFormat(mService.workedMoney)} 元\n")
                resetWork()
            } else {
                textTop.text = "正在获取设备信息..."
                // Stays locked until startWorkSuccess re-enables it, or until resetWork does after
                // startWorkError.
                operationButton.isClickable = false
                workUI()
                // Ticks 0, 1, 2… once a second on the main thread. Tick 1 shows the device info
                // and tick 2 asks the presenter to start work. Tick 0 and later ticks do nothing.
                // The subscription goes into disposables, so resetWork or startWorkSuccess ends the
                // timer.
                Observable.interval(0, 1L, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<Long> {
                            override fun onComplete() {
                            }

                            override fun onSubscribe(d: Disposable) {
                                disposables.add(d)
                            }

                            override fun onNext(t: Long) {
                                if (t == 1L) {
                                    textTop.text = "手机型号:${deviceBrand}${systemModel}" +
                                            "\n系统版本:$systemVersion"
                                } else if (t == 2L) {
                                    stringBuilder.insert(0, "尝试与云服务器进行连接...\n")
                                    textContent.text = stringBuilder.toString()
                                    // The presenter answers with startWorkSuccess or
                                    // startWorkError.
                                    mPresenter.startWork()
                                }
                            }

                            override fun onError(e: Throwable) {

                            }

                        })
            }
        }
        return view
    }

    /**
     * Gives the running look (spinner, stop label, gray background). It is used both when starting
     * and when restoring a run that is already active.
     */
    fun workUI() {
        loadingView.start()
        operationButton.text = "停止运行"
        operationButton.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.bg_gray_round)
    }

    /**
     * Puts the screen back to idle. The service is told to end work, the start timer is cancelled,
     * the button is re-enabled, the log is shown, and all markers are cleared. The stop press,
     * startWorkError, TOLONG, UPDATE_ERROR and CAN_START all end here.
     */
    fun resetWork() {
        mService.endWork()
        disposables.clear()
        operationButton.isClickable = true
        operationButton.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.button_bg)
        textContent.text = stringBuilder.toString()
        loadingView.stop()
        operationButton.text = "开始运行"
        aMap.clear()
    }

    /**
     * Turns off every gesture and the zoom controls, so the map only displays. It then fixes the
     * camera and applies the custom style.
     */
    private fun initMap() {
        aMap = mapView.map
        mapSetting = aMap.uiSettings
        mapSetting.isScrollGesturesEnabled = false  //禁止移动地图
        mapSetting.isRotateGesturesEnabled = false
        mapSetting.isZoomGesturesEnabled = false
        mapSetting.isTiltGesturesEnabled = false
        mapSetting.isZoomControlsEnabled = false
        val center = LatLng(34.592312, 110.441018)
        // Arguments are target, zoom 4, tilt 0 and bearing 0.
        val cameraPosition = CameraPosition(center, 4.0f, 0f, 0f)
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        aMap.moveCamera(cameraUpdate)
        setMapCustomStyleFile(context)
    }

    /**
     * Stores the current epoch milliseconds under the Paper key "startTime" and tells the service
     * to run. Clearing disposables then stops the start timer, so ticks after 2 no longer arrive.
     */
    override fun startWorkSuccess() {
        operationButton.isClickable = true
        Paper.book().write("startTime", System.currentTimeMillis())
        toast("服务器响应成功,开始任务流")
        mService.runWork()
        disposables.clear()
    }

    /**
     * Listens for WorkEvent on the main thread until the fragment's DESTROY event. CANNOT_START
     * only toggles the ready or countdown state. Every other type may pulse the marker, adds log
     * lines by type, and then refreshes the time and log views.
     */
    private fun initRxBus() {
        RxBus.get().toFlowable(WorkEvent::class.java)
                .bindUntilEvent(this, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ResourceSubscriber<WorkEvent>() {
                    override fun onComplete() {

                    }

                    override fun onError(t: Throwable?) {
                    }

                    override fun onNext(t: WorkEvent) {
                        if (t.type == WorkEventType.CANNOT_START) {
                            // For CANNOT_START, t.time is the time left before work may start. A
                            // value above zero locks the button and shows a countdown. Zero or
                            // less restores the ready state.
                            if (t.time > 0) {
                                operationButton.isClickable = false
                                loadingView.visibility = View.GONE
                                operationButton.setBackgroundColor(ContextCompat.getColor(context, R.color.line_gray))
                                textTop.text = "开启工作倒计时 ${timeFormat(t.time)}"
                                timeTextView.visibility = View.GONE
                            } else {
                                operationButton.isClickable = true
                                loadingView.visibility = View.GONE
                                operationButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                                textTop.text = "已准备就绪,开启新的任务进程"
                                timeTextView.visibility = View.VISIBLE
                            }
                        } else {
                            /*动画*/
                            if (marker != null) {
                                // Even and odd values of t.time alternate between shrinking to
                                // half size and growing back, each over one second, so successive
                                // events make the marker pulse.
                                if (t.time % 2 == 0L) {
                                    val scaleAnimation = ScaleAnimation(1f, 0.5f, 1f, 0.5f)
                                    scaleAnimation.setDuration(1000)
                                    scaleAnimation.setInterpolator(LinearInterpolator())
                                    marker!!.setAnimation(scaleAnimation)
                                    marker!!.startAnimation()
                                } else {
                                    val scaleAnimation = ScaleAnimation(0.5f, 1f, 0.5f, 1f)
                                    scaleAnimation.setDuration(1000)
                                    scaleAnimation.setInterpolator(LinearInterpolator())
                                    marker!!.setAnimation(scaleAnimation)
                                    marker!!.startAnimation()
                                }
                                marker!!.startAnimation()
                            }
                            // STEP0 adds a marker at a random city. STEP1 to STEP5 only add log
                            // lines, STEP6 clears the map, and STEP7 reports the task's earnings.
                            when (t.type) {
                                WorkEventType.TOLONG -> {
                                    resetWork()
                                    // A member value of 1 picks the twelve-hour rest message; any
                                    // other value picks the trial-limit message.
                                    alert(if (App.userInfo.member == 1)
                                        "当前工作以满12小时,需休息10小时后方可继续工作"
                                    else
                                        "非认证用户可试用20分钟,认证后可永久使用") {
                                        title = "提示"
                                        positiveButton("确定") { it.dismiss() }
                                    }.show()
                                }
                                WorkEventType.STEP0 -> {
                                    // An index is drawn with nextInt between 0 and citys.size - 1.
                                    // With three cities, for example, the bounds passed are 0 and
                                    // 2.
                                    val currentPos = nextInt(0, citys.size - 1)
                                    val options = MarkerOptions()
                                            .position(LatLng(citys[currentPos].latitude, citys[currentPos].longitude))
                                            .title(citys[currentPos].name)
                                            .anchor(0.5f, 0.5f)
                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.maker_icon))
                                    marker = aMap.addMarker(options)
                                    // The marker title, which is the city name, goes into the log.
                                    // The elvis operator gives an empty name if no marker was
                                    // added.
                                    stringBuilder.insert(0, "与${marker?.title ?: ""}云服务器连接成功\n")
                                    textContent.text = stringBuilder.toString()
                                }
                                WorkEventType.STEP1 -> {
                                    // STEP1 to STEP5 only change stringBuilder; the shared refresh
                                    // after the when shows the change.
                                    stringBuilder.insert(0, "${marker?.title ?: ""}云服务器响应成功\n")
                                }
                                WorkEventType.STEP2 -> {
                                    stringBuilder.insert(0, "任务正在处理中……\n")
                                }
                                WorkEventType.STEP3 -> {
                                    stringBuilder.insert(0, "任务执行完毕，准备结算佣金\n")
                                }
                                WorkEventType.STEP4 -> {
                                    stringBuilder.insert(0, "佣金结算完毕，准备发放佣金\n")
                                }
                                WorkEventType.STEP5 -> {
                                    stringBuilder.insert(0, "佣金发放成功\n")
                                }
                                WorkEventType.STEP6 -> {
                                    aMap.clear()
                                    stringBuilder.insert(0, "停止任务进程，返回响应数据\n")
                                }
                                WorkEventType.STEP7 -> {
                                    // mService.money is the amount for this one task, converted to
                                    // Int before formatting. workedMoney is the running total
                                    // shown in textMoney.
                                    stringBuilder.insert(0, "本次任务所得佣金${moneyFormat(mService.money.toInt())}元\n")
                                    textMoney.text = moneyFormat(mService.workedMoney)
                                    stringBuilder.insert(0, "任务进程已结束，准备下一个任务\n")
                                }
                                WorkEventType.UPDATE_ERROR -> {
                                    stringBuilder.insert(0, "与服务器连接失败,请检查网络链接后重试\n")
                                    // The message is logged before resetWork, because resetWork
                                    // copies stringBuilder into textContent.
                                    resetWork()
                                }
                                WorkEventType.STOP_ERROR -> {
                                    // endWork failed: the run was ended and the tab reset before, so only the log tells it.
                                    stringBuilder.insert(0, "与服务器断开链接\n")
                                }
                                WorkEventType.CAN_START -> {
                                    resetWork()
                                }
                                else -> {}
                            }
                            // Runs for every event except CANNOT_START, including types the when
                            // ignores.
                            timeTextView.text = timeFormat(mService.workedTime.toLong())
                            textContent.text = stringBuilder
                        }
                    }
                })
    }

    /**
     * Logs the message, shows it in a dialog, and then resets, which makes the button clickable
     * again after the start press locked it.
     */
    override fun startWorkError(message: String) {
        stringBuilder.insert(0, message + "\n")
        alert(message) {
            title = "提示"
            positiveButton("确定") { it.dismiss() }
        }.show()
        resetWork()
    }

    override fun getCitysSuccess(citys: List<CityBean>) {
        this.citys = citys
    }

    override fun showError(message: String?) {
        toast(message!!)
    }

    /**
     * progressDialog comes from BaseFragment; the presenter drives showProgress and hideProgress.
     */
    override fun showProgress() {
        progressDialog.show()
    }

    override fun hideProgress() {
        progressDialog.hide()
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Read from android.os.Build each time. The three getters below feed the device-info text in
     * textTop.
     */
    val systemModel: String
        get() = Build.MODEL

    val deviceBrand: String
        get() = Build.BRAND

    val systemVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * Copies the mapstyle.data asset into the app's files directory and points AMap at that copy.
     * The bytes are sized with available() and read in one read call. An IOException is only
     * printed, and the style path is still set afterwards.
     */
    private fun setMapCustomStyleFile(context: Context) {
        val styleName = "mapstyle.data"
        var input: InputStream? = null
        var os: FileOutputStream? = null
        var filePath: String? = null
        try {
            input = context.assets.open(styleName)
            val b = ByteArray(input.available())
            input.read(b)
            filePath = context.filesDir.absolutePath
            val file = File(filePath + "/" + styleName)
            // Any earlier copy is deleted and the file recreated, so the written file matches the
            // bundled asset each time.
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            os = FileOutputStream(file)
            os.write(b)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Both streams are closed whether or not the copy succeeded; a failure while closing
            // is only printed.
            try {
                input?.close()
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        aMap.setCustomMapStylePath(filePath + "/" + styleName)
        aMap.isMapCustomEnable = true
    }

    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be MainActivity because mService is taken from it. It also implements
        // OnFragmentInteractionListener.
        if (context is MainActivity) {
            activity = context
            mService = activity.mService
            mListener = context
        } else {
            // Any other host throws, with the context in the message.
            throw RuntimeException("${context!!} must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Only the listener is dropped; activity and mService keep their references.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * 保存地图当前的状态
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The map state is saved into the same bundle that onCreateView later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState)
    }

    /**
     * The AMap MapView must receive the fragment's resume, pause and destroy calls. The next three
     * overrides forward them.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Cancels the start timer and the presenter's subscriptions. The RxBus subscription ends
        // on its own through bindUntilEvent at DESTROY.
        disposables.clear()
        mPresenter.unSubscribe()
    }

    /**
     * Disposes the service's current workDisposable and clears the map before the service is
     * re-initialised with the new WorkInfo.
     */
    override fun getWorkInfoSuccess(data: WorkInfo) {
        mService.workDisposable?.dispose()
        aMap.clear()
        mService.init(data)
    }

    companion object {
        private var ARG_PARAM1 = "param1"
        private var ARG_PARAM2 = "param2"
        /**
         * Packs the two strings into the arguments bundle, which onCreate reads back under the
         * same keys.
         */
        fun newInstance(param1: String, param2: String): OperationFragment {
            val fragment = OperationFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
