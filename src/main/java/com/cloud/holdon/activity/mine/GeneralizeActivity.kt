/*
 * Shows a list of promotional items passed in through the intent's "data" extra and lets a
 * long-press download an item's image. A confirmed long-press stores that item's image URL in link
 * and then asks for storage read and write permissions. Once they are granted, it builds a
 * timestamped file name and starts DownloadService with the URL and the name. The activity is
 * added to MyActivityManager in onCreate and removed in onDestroy.
 */
package com.cloud.holdon.activity.mine

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cloud.holdon.R
import com.cloud.holdon.activity.MyActivityManager
import com.cloud.holdon.adapter.GeneralizeAdapter
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.download.DownloadService
import com.cloud.holdon.entity.MineGeneralizeBean
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_generalize.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startService
import org.jetbrains.anko.toast

class GeneralizeActivity : BaseActivity() {
    val mAdapter: GeneralizeAdapter by lazy { GeneralizeAdapter() }
    lateinit var datas: ArrayList<MineGeneralizeBean>
    /**
     * Set in the dialog's confirm handler just before getPermissions runs, because the granted
     * branch reads it; reading it before any confirm would throw, as it is lateinit.
     */
    lateinit var link: String
    val mRxPermissions: RxPermissions by lazy { RxPermissions(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generalize)
        initToolBar("推广素材")
        MyActivityManager.addActivity(this)
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        // With isFirstOnly(true), the fade-in plays only the first time each row appears, not on
        // every scroll back.
        mAdapter.isFirstOnly(true)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        datas= intent.getSerializableExtra("data") as ArrayList<MineGeneralizeBean>
        // The loading view is inflated against the list's parent for layout params but not
        // attached; the adapter shows it only while it holds no items.
        mAdapter.setEmptyView(layoutInflater.inflate(R.layout.loading_view, recyclerView.parent as ViewGroup, false))
        mAdapter.addData(datas)
        mAdapter.setOnItemLongClickListener { _, _, position ->
            alert("确定要下载该图片吗?") {
                title = "下载视频"
                positiveButton("确定") {
                    toast("下载图片")
                    // position indexes datas directly, which matches the adapter rows because the
                    // adapter was filled only from datas.
                    link= datas[position].materialImg
                    getPermissions()
                    it.dismiss()
                }
                negativeButton("取消") {
                    it.dismiss()
                }
            }.show()
            // Returning true marks the long-press as handled.
            true
        }
    }
    fun getPermissions(){
        // The request emits one boolean, which is true only when both permissions are granted.
        mRxPermissions.request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe { granted ->
                if (!granted) {
                    alert("拒绝读写权限," + resources.getString(R.string.app_name) + "将无法为您进行下载服务") {
                        positiveButton("重新获取") {
                            // Retrying asks again with the same link, so the chosen image is kept.
                            getPermissions()
                            it.dismiss()
                        }
                        negativeButton("取消") {
                            it.dismiss()
                        }
                    }.show()
                } else {
                    //以时间戳加原后缀作为文件名，与下载地址一起传给下载服务
                    val index = link.lastIndexOf(".")
                    val time = System.currentTimeMillis()
                    // Keeps the dot and everything after the last one in the path's last segment,
                    // e.g. ".../a.jpg" at 1700000000000 gives "1700000000000.jpg"; a last segment
                    // with no dot gives no suffix.
                    val suffix=if (index > link.lastIndexOf("/")) link.substring(index,link.length) else ""
                    val fileName = time.toString()+suffix
                    // The two pairs are passed to DownloadService as the intent extras "url" and
                    // "name".
                    startService<DownloadService>("url" to link,"name" to fileName)
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        MyActivityManager.removeActivity(this)

    }
}
