/*
 * Shows a read-only list of items taken from the intent's "data" extra in a HelpCenterAdapter,
 * with a fade-in on first appearance and a loading view while the list is empty. There is no click
 * handling. The activity is added to MyActivityManager in onCreate and removed in onDestroy.
 */
package com.cloud.holdon.activity.mine

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cloud.holdon.R
import com.cloud.holdon.activity.MyActivityManager
import com.cloud.holdon.adapter.HelpCenterAdapter
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.entity.MineGeneralizeBean
import kotlinx.android.synthetic.main.activity_help_center.*

class HelpCenterActivity : BaseActivity() {
    val mAdapter: HelpCenterAdapter by lazy { HelpCenterAdapter() }
    lateinit var datas: ArrayList<MineGeneralizeBean>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        initToolBar("帮助中心")
        MyActivityManager.addActivity(this)
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        mAdapter.isFirstOnly(true)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        datas= intent.getSerializableExtra("data") as ArrayList<MineGeneralizeBean>
        // The empty view is shown only while the adapter holds no items, so it disappears once
        // addData adds any rows.
        mAdapter.setEmptyView(layoutInflater.inflate(R.layout.loading_view, recyclerView.parent as ViewGroup, false))
        mAdapter.addData(datas)
    }

    override fun onDestroy() {
        super.onDestroy()
        MyActivityManager.removeActivity(this)
    }
}
