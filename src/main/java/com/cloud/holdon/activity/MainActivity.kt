/*
 * Hosts the main screen: it binds to DaemonService with the WorkInfo passed in by the splash
 * screen, registers a screen-state receiver once per process, and switches between three fragments
 * from the bottom navigation. onCreate must run first, because it sets powerManager, which
 * registerReceiver and onResume dereference with !!, and it starts the binding that later fills
 * mService. The registration flag lives in App and is shared by all instances, so only the first
 * instance registers, and only the instance holding trackReceiver clears the flag in onDestroy.
 * Fragment switching hides the visible fragment and shows the chosen one rather than replacing it,
 * so each fragment keeps its state.
 */
package com.cloud.holdon.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.MenuItem

import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.fragment.DrawerFragment
import com.cloud.holdon.fragment.HomeFragment
import com.cloud.holdon.fragment.MineFragment
import com.cloud.holdon.fragment.OperationFragment
import com.cloud.holdon.function.addFragment
import com.cloud.holdon.service.DaemonService
import com.cloud.holdon.service.TrackReceiver

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.info
import org.jetbrains.anko.toast

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener
        , HomeFragment.OnFragmentInteractionListener
        , MineFragment.OnFragmentInteractionListener
        , OperationFragment.OnFragmentInteractionListener
        , DrawerFragment.OnFragmentInteractionListener{

    // Stays null in any instance that found the receiver already registered, which is what stops
    // that instance from unregistering it.
    private var trackReceiver : TrackReceiver? = null
    // A partial wake lock handed to TrackReceiver; it is created only in registerReceiver, and
    // only when powerManager is already set.
    private var wakeLock : PowerManager.WakeLock? = null
    private var powerManager : PowerManager? = null
    private val homeFragment = HomeFragment.newInstance("","")
    private val operationFragment = OperationFragment.newInstance("","")
    // The equality check in onNavigationItemSelected reads this property, so that check alone
    // creates the fragment.
    private val mineFragment by lazy { MineFragment.newInstance("","")}
    // Starts as homeFragment because onCreate adds only that fragment; changeFragment hides
    // whatever this points to.
    private var currentFragment : Fragment = homeFragment
    // onServiceConnected casts the binder to DaemonService.MyBinder, so a binder of any other type
    // throws ClassCastException.
    private val serviceConnection = object : ServiceConnection{
        override fun onServiceDisconnected(name: ComponentName?) {
            toast("服务链接中断")
        }
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mService = (service as DaemonService.MyBinder).service
        }
    }
    // Binding is asynchronous, so this is not yet set during onCreate; reading it before
    // onServiceConnected throws UninitializedPropertyAccessException.
    lateinit var mService: DaemonService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initToolBar("首页",false)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener(this)
        // This must come before registerReceiver, which calls powerManager!!.newWakeLock.
        powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        MyActivityManager.addActivity(this)
        registerReceiver()//注册锁屏广播接收者
        info("执行BindService")
        // If the "workInfo" extra is missing, the cast of null to the non-null type throws and
        // onCreate fails.
        val workInfo = intent.getSerializableExtra("workInfo") as WorkInfo
        val serviceIntent = Intent(this, DaemonService::class.java)
        serviceIntent.putExtra("workInfo", workInfo )
        // BIND_AUTO_CREATE starts the service if it is not running; mService is filled later
        // through serviceConnection.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        addFragment(homeFragment,false,R.id.container)
        // The drawer cannot be swiped open; onBackPressed still closes it if it is open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * 注册息屏/亮屏广播接收器
     */
    private fun registerReceiver() {
        // When another instance has already registered, nothing is created here and trackReceiver
        // stays null.
        if(!App.isRegisterReceiver){
            if (wakeLock == null) {
                wakeLock = powerManager!!.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "hold on service")
            }
            if (trackReceiver == null) {
                trackReceiver = TrackReceiver(wakeLock)
            }
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)//点击power按钮，出现全局系统dialog时。（就是关机dialog）
            filter.addAction(Intent.ACTION_SCREEN_OFF)//用户按下电源键 熄屏时发送，不能通过常驻广播接收
            filter.addAction(Intent.ACTION_SCREEN_ON) //亮屏
            filter.addAction(Intent.ACTION_USER_PRESENT)//解锁后发送
            // The receiver is registered on the application, not the activity, so it must be
            // unregistered through the application context, as unregisterPowerReceiver does.
            application.registerReceiver(trackReceiver, filter)
            App.isRegisterReceiver = true
        }
    }

    /**
     * 注销息屏/亮屏广播接收器
     */
    private fun unregisterPowerReceiver(){
        if(App.isRegisterReceiver){
            // Only an instance that created trackReceiver can unregister it, and only that one
            // clears the shared flag.
            trackReceiver?.let {
                applicationContext.unregisterReceiver(it)
                App.isRegisterReceiver = false
            }
        }
    }

    @SuppressLint("BatteryLife")
    override fun onResume() {
        super.onResume()
        // The battery-optimization exemption API exists from API 23.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            val packageName = application.packageName
            // This is checked again on every resume, so the settings prompt reappears each time
            // until the user grants the exemption.
            if(!powerManager!!.isIgnoringBatteryOptimizations(packageName)){//是否处于忽略电池优化
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:$packageName")
                // If no activity handles the intent, startActivity throws; the error is logged and
                // the screen stays as it is.
                try {
                    startActivity(intent)
                }catch (ex : Exception){
                    ex.printStackTrace()
                }
            }
        }
    }

    // Returns true for the three known ids so the item shows as selected; any other id returns
    // false and leaves the selection unchanged. The title is set even when the fragment is already
    // shown.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.navigation_home ->{
                if (currentFragment != homeFragment) {
                    changeFragment(homeFragment)
                }
                toolBarTitle!!.text = "首页"
                return true
            }
            R.id.navigation_dashboard ->{
                if (currentFragment != operationFragment) {
                    changeFragment(operationFragment)
                }
                toolBarTitle!!.text = "运行"
                return true
            }
            R.id.navigation_notifications ->{
                if (currentFragment != mineFragment) {
                    changeFragment(mineFragment)
                }
                toolBarTitle!!.text = "我的"
                return true
            }
        }
        return false
    }

    // Example: from home to dashboard, home is hidden, operationFragment is added on first use and
    // then shown, and currentFragment becomes operationFragment so the next switch hides it.
    private fun changeFragment(fragment : Fragment){
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(currentFragment)
        if (!fragment.isAdded) {
            addFragment(fragment,false,R.id.container)
        }
        transaction.show(fragment)
        transaction.commit()
        // This must be updated after the switch so the next call hides the fragment now visible.
        currentFragment = fragment
    }

    // Back closes an open drawer first and leaves the activity only when the drawer is already
    // closed.
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onFragmentInteraction(uri: Uri) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Order: unbind the service, release the screen receiver if this instance owns it, then
        // drop this activity from the registry.
        unbindService(serviceConnection)
        unregisterPowerReceiver()
        MyActivityManager.removeActivity(this)
    }
}
