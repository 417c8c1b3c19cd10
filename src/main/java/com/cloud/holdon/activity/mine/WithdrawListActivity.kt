/*
 * Shows the current user's withdrawal records in a pull-to-refresh list. onCreate wires the
 * refresh listener and adapter, shows a loading view as the adapter's empty view, and asks the
 * presenter for the list keyed by the user's phone. Pulling down repeats that same request. The
 * presenter answers through getWithdrawListSuccess or showError, and both stop the spinner. The
 * activity adds itself to MyActivityManager on create and removes itself on destroy.
 */
package com.cloud.holdon.activity.mine

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cloud.holdon.App
import com.cloud.holdon.R
import com.cloud.holdon.activity.MyActivityManager
import com.cloud.holdon.adapter.WithdrawListAdapter
import com.cloud.holdon.base.BaseActivity
import com.cloud.holdon.entity.WithdrawItem
import com.cloud.holdon.presenter.WithdrawListContract
import com.cloud.holdon.presenter.WithdrawListPresenter
import kotlinx.android.synthetic.main.activity_withdraw_list.*
import org.jetbrains.anko.toast

class WithdrawListActivity : BaseActivity(), WithdrawListContract.View, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created on first use and given this activity as the view that receives results.
     */
    val mPresenter: WithdrawListContract.Presenter by lazy { WithdrawListPresenter(this) }

    private val mAdapter by lazy {
        WithdrawListAdapter()
    }

    override fun showError(message: String?) {
        refreshLayout.isRefreshing = false
        // A null message only stops the spinner, with no toast.
        message?.let { toast(message) }

    }

    /**
     * Stops the refresh spinner first. The result replaces the whole adapter list, and an empty one
     * also swaps the loading view from onCreate for the empty-state view.
     */
    override fun getWithdrawListSuccess(data: List<WithdrawItem>?) {
        refreshLayout.isRefreshing = false
        // The presenter must pass a non-null list, because the !! assertion throws on null.
        if (data!!.isEmpty()){
            val emptyView = layoutInflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
            mAdapter.setEmptyView(emptyView)
        }
        mAdapter.setNewData(data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_list)
        MyActivityManager.addActivity(this);
        initToolBar("提现记录")
        refreshLayout.setOnRefreshListener(this)
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        mAdapter.isFirstOnly(false)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The loading view stands in as the empty view until the first result replaces the data.
        val loadingView = layoutInflater.inflate(R.layout.loading_view, recyclerView.parent as ViewGroup, false)
        mAdapter.setEmptyView(loadingView)
        // Load-more is off, so each request fetches and replaces the full list.
        mAdapter.setEnableLoadMore(false)
        mPresenter.getWithdrawList( App.userInfo.phone)
    }

    override fun onRefresh() {
        mPresenter.getWithdrawList( App.userInfo.phone)
    }

    override fun onDestroy() {
        super.onDestroy()
        MyActivityManager.removeActivity(this);
    }

}
