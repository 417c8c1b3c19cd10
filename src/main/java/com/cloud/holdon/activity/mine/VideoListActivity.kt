/*
 * Lists the MineGeneralizeBean items passed as "data". A tap opens VideoActivity for that item,
 * and a long press asks whether to download it. Confirming the dialog stores the item's link in
 * the link field and then calls getPermissions, so link must be set before the permission callback
 * reads it. Once storage access is granted, DownloadService is started with the link and a
 * timestamp file name. A refusal offers a retry that calls getPermissions again.
 */
package com.cloud.holdon.activity.mine

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cloud.holdon.R
import com.cloud.holdon.activity.MyActivityManager
import com.cloud.holdon.adapter.VedioListAdapter
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.download.DownloadService
import com.cloud.holdon.entity.MineGeneralizeBean
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_video_list.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startService

class VideoListActivity : BaseActivity() {
    /**
     * Lazy, so the activity exists before it is passed to RxPermissions.
     */
    val mRxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }
    val mAdapter: VedioListAdapter by lazy {
        VedioListAdapter()
    }
    lateinit var datas: ArrayList<MineGeneralizeBean>
    lateinit var link: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        MyActivityManager.addActivity(this)
        initToolBar("视频介绍")
        // Items fade in with an alpha animation, and only the first time each one is shown.
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        mAdapter.isFirstOnly(true)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The parent is passed only for layout params and the view is not attached to it. Because
        // the data is added right after, this loading view stays visible only when the list is
        // empty.
        val mLoadView = layoutInflater.inflate(R.layout.loading_view, recyclerView.parent as ViewGroup, false)
        // Unchecked cast, and it throws if the extra is absent.
        datas = intent.getSerializableExtra("data") as ArrayList<MineGeneralizeBean>
        mAdapter.setEmptyView(mLoadView)
        mAdapter.addData(datas)
        // The position indexes datas directly, which matches the adapter because the adapter
        // received the same items in the same order.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivity<VideoActivity>("data" to datas[position])
        }
        mAdapter.setOnItemLongClickListener { _, _, position ->
            alert("确定要下载该视频吗?") {
                title = "下载视频"
                positiveButton("确定") {
                    link = datas[position].materialLink
                    getPermissions()
                    it.dismiss()
                }
                negativeButton("取消") {
                    it.dismiss()
                }
            }.show()
            // Returning true consumes the long press, so no tap follows it.
            true
        }

    }

    fun getPermissions() {
        // RxPermissions emits true only if both permissions are granted.
        mRxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({ granted ->
                    if (!granted) {
                        alert("拒绝读写权限," + resources.getString(R.string.app_name) + "将无法为您进行下载服务") {
                            positiveButton("重新获取") {
                                // Each retry sends a new request and shows this dialog again on
                                // another refusal.
                                getPermissions()
                                it.dismiss()
                            }
                            negativeButton("取消") {
                                it.dismiss()
                            }
                        }.show()
                    } else {
                        // Keeps the extension from the last "." after the last "/", e.g.
                        // ".../v.mp4" gives ".mp4" and a name like "1234567890123.mp4"; a last
                        // segment with no dot keeps no suffix.
                        val index = link.lastIndexOf(".")
                        val suffix = if (index > link.lastIndexOf("/")) link.substring(index, link.length) else ""
                        // The millisecond timestamp keeps the names of separate downloads apart.
                        val name = System.currentTimeMillis().toString() + suffix
                        startService<DownloadService>("url" to link, "name" to name)
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the addActivity call in onCreate.
        MyActivityManager.removeActivity(this)
    }
}
