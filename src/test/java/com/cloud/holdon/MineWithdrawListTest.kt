/*
 * Checks that the withdrawal record list first shows its empty view. After two applies made
 * straight against the server and a pull to refresh, it must list both records newest first, with
 * the id, date, amount and state formats shown.
 */
package com.cloud.holdon

import android.provider.Settings
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cloud.holdon.activity.mine.WithdrawListActivity
import com.cloud.holdon.http.ApiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MineWithdrawListTest : JobTest() {

    private fun text(item: View, id: Int) = item.findViewById<TextView>(id).text.toString()

    @Test
    fun recordsNewestFirstAfterPullToRefresh() {
        val user = signUp("13800000301")
        val main = launchMain(user)
        val link = mine(main).view!!.findViewById<View>(R.id.myOutMoneyListLayout)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedFrom(main).action)
        link.performClick()
        val records = open(startedFrom(main), WithdrawListActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // The empty state is a single item whose first child is a text view, so the check digs
        // into that view.
        idleUntil("empty view") { ((itemAt(list, 0) as? ViewGroup)?.getChildAt(0) as? TextView)?.text == "暂无数据" }

        val work = ApiManager.createReq(WorkService::class.java)
        work.startWork(user.phone).blockingFirst()
        // The two applies, of 5.00 and 12.34, produce records ending 0001 and 0002; the newer
        // 12.34 one must come first.
        for (money in listOf(500, 1234)) {
            work.updateWorkInfo(user.phone, money).blockingFirst()
            ApiManager.createReq(HomeService::class.java).applyMoneyOut(user.phone).blockingFirst()
        }
        val refresh = records.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // Setting isRefreshing in code does not call the refresh listener, so onRefresh is called
        // by hand; the spinner turning off marks the end of the reload.
        refresh.isRefreshing = true
        records.onRefresh()
        idleUntil("records") { !refresh.isRefreshing }
        assertEquals(2, list.adapter.itemCount)
        val newest = itemAt(list, 0)
        assertTrue(text(newest, R.id.textId).matches(Regex("编号:TX\\d{14}0002")))
        assertTrue(text(newest, R.id.textDate).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals("¥ 12.34", text(newest, R.id.textMoney))
        assertEquals("处理中...", text(newest, R.id.textState))
        assertTrue(text(itemAt(list, 1), R.id.textId).endsWith("0001"))
    }
}
