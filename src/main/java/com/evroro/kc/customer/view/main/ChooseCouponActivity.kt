/*
 * Lets the user pick one coupon from a paged list, or choose to use none, and on submit posts the
 * choice as a ChooseCouponEvent through RxBus before closing. onCreate loads the first page, then
 * installs handlers for load-more, pull-to-refresh, row taps, the "no coupon" toggle and submit.
 * These handlers share couponsNo, couponsPrice, beyondPrice, unCheck and pageIndex, where
 * couponsNo set to "X" means no coupon is used. Every request subscription is added to
 * compositeDisposable, which onDestroy disposes.
 */
package com.evroro.kc.customer.view.main

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.baoyz.widget.PullRefreshLayout
import com.evroro.kc.customer.R
import com.evroro.kc.customer.adapter.ChooseCouponAdapter
import com.evroro.kc.customer.bean.GetCouponsListReturnInfo
import com.evroro.kc.customer.event.ChooseCouponEvent
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.aboutChooseCouponNo_key
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.menu.MyCouponsActivity
import com.evroro.kc.customer.view.widget.LoadMoreListView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.jetbrains.anko.startActivity

class ChooseCouponActivity:BaseActivity() {

    /**
     * True while "use no coupon" is selected. It is set from an "X" extra at start, flipped by the
     * unCheck button and cleared by a row tap. While true, the first load and refresh do not check
     * the first row.
     */
    var unCheck = false

    /**
     * Collects the subscriptions of the first load, load-more and refresh requests so that
     * onDestroy can dispose them together.
     */
    var compositeDisposable = CompositeDisposable()

    /**
     * Next page to request, starting at 1. The first load raises it only when rows come back,
     * every successful load-more raises it, and refresh sets it to 2 because refresh always
     * reloads page 1.
     */
    var pageIndex = 1

    /**
     * Page size sent with every request.
     */
    val pageCount = 20

    /**
     * Number of the chosen coupon: empty when nothing is chosen, "X" when the user opted out,
     * otherwise the number of a row.
     */
    var couponsNo = ""

    /**
     * The money and beyondPrice of the chosen coupon, sent with the event. Both are zero when no
     * coupon is used.
     */
    private var couponsPrice:Long = 0

    private var beyondPrice:Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_choose_coupon)

        // A missing extra becomes an empty string, so later checks need no null handling.
        couponsNo = intent.getStringExtra(aboutChooseCouponNo_key)?:""

        findViewById<TextView>(R.id.action_title).text = resources.getString(R.string.a503_xzyhq)

        findViewById<TextView>(R.id.action_right).text = resources.getString(R.string.a003_a200_wdyhq)
        findViewById<TextView>(R.id.action_right).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity<MyCouponsActivity>()
            }
        })

        if(couponsNo == "X"){//已选择不使用优惠券
            unCheck = true
            findViewById<ImageView>(R.id.checkImg)
                    .setImageResource(R.drawable.xz_icon)
        }

        // Empty until the first load, so the handlers below always find an adapter to cast. With
        // no logged-in user no request is made and it stays empty.
        findViewById<LoadMoreListView>(R.id.listView).adapter = ChooseCouponAdapter(this, arrayListOf())
        // The last argument carries the earlier choice only when it is a real number. For example,
        // "A1" is sent as "A1", while "" and "X" are sent as null. Without a logged-in user
        // nothing is requested.
        PreferenceUtil.getUserInfo()?.userId?.let {
            ServiceManager.kcCustomerUserService.getCouponsList(
                    it
                    ,0
                    ,pageCount
                    ,pageIndex
                    ,if(couponsNo.isNotBlank() && couponsNo != "X") couponsNo else null)
                    .compose(ThreadCompose())
                    .doOnSubscribe {
                        // The progress dialog is shown on subscribe and dismissed in both the
                        // success and error callbacks.
                        showProgress(resources.getString(R.string.zzjz))
                    }
                    .subscribe({
                        dismissProgress()
                        // handleResult calls the first lambda with the list on success and the
                        // second with a code and message otherwise; the message is shown as a
                        // toast.
                        it.handleResult({
                            // The first row is checked and chosen, as if tapped, unless no coupon
                            // was chosen before.
                            if(it.isNotEmpty()){
                                if(unCheck.not()){
                                    it[0].isCheck = true
                                    couponsNo = it[0].no
                                    couponsPrice = it[0].money
                                    beyondPrice = it[0].beyondPrice
                                }
                                // Raised only for a non-empty page. If page 1 comes back empty,
                                // the next load-more asks for page 1 again.
                                pageIndex++
                                findViewById<LoadMoreListView>(R.id.listView)
                                        .adapter = ChooseCouponAdapter(this,it)
                            }
                            else{
                                // An empty adapter is set anyway, as for the first load.
                                findViewById<LoadMoreListView>(R.id.listView)
                                        .adapter = ChooseCouponAdapter(this,arrayListOf())
                            }
                        },{_,errMsg->
                            Toast.makeText(this,errMsg, Toast.LENGTH_SHORT).show()
                        })

                    },{
                        dismissProgress()
                        it.printStackTrace()
                    })
                    .addTo(compositeDisposable)
        }

        // LoadMoreListView wraps the adapter in a HeaderViewListAdapter. Every cast below finds the
        // ChooseCouponAdapter set above or by a load.
        findViewById<LoadMoreListView>(R.id.listView)
                .setLoadMoreListener(object : LoadMoreListView.LoadDataListener{
                    // Appends the next page to the rows already shown. Unlike the first load, it
                    // passes no coupon number and checks no row. loadComplete runs on both success
                    // and failure, so the list's loading state ends either way.
                    override fun loadData() {
                        PreferenceUtil.getUserInfo()?.userId?.let { userId ->
                            ServiceManager.kcCustomerUserService.getCouponsList(
                                    userId
                                    ,0
                                    ,pageCount
                                    ,pageIndex)
                                    .compose(ThreadCompose())
                                    .subscribe({
                                        findViewById<LoadMoreListView>(R.id.listView).loadComplete()
                                        it.handleResult({
                                            pageIndex++
                                            (findViewById<LoadMoreListView>(R.id.listView)
                                                    .adapter as HeaderViewListAdapter)
                                                    .wrappedAdapter.let {
                                                it as ChooseCouponAdapter
                                            }.data.let {
                                                // The cast to ArrayList lets addAll grow the
                                                // adapter's own list in place. notifyDataSetChanged
                                                // below then redraws the rows.
                                                it as ArrayList<GetCouponsListReturnInfo>
                                            }.addAll(it)

                                            (findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                                                    .wrappedAdapter.let { it as ChooseCouponAdapter }
                                                    .notifyDataSetChanged()
                                        },{_,errMsg->
                                            Toast.makeText(this@ChooseCouponActivity,errMsg, Toast.LENGTH_SHORT).show()
                                        })
                                    },{
                                        it.printStackTrace()
                                        findViewById<LoadMoreListView>(R.id.listView).loadComplete()
                                    })
                                    .addTo(compositeDisposable)

                        }
                    }
                })

        // Replaces the list with page 1, sending the chosen coupon number the same way as the
        // first load. The spinner is shown on subscribe and hidden in both outcomes.
        findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).setOnRefreshListener(object : PullRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                PreferenceUtil.getUserInfo()?.userId?.let {
                    ServiceManager.kcCustomerUserService.getCouponsList(
                            it
                            ,0
                            ,pageCount
                            ,1
                            ,if(couponsNo.isNotBlank() && couponsNo != "X") couponsNo else null)
                            .compose(ThreadCompose())
                            .doOnSubscribe {
                                findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).isRefreshing = true
                            }
                            .subscribe({
                                findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).isRefreshing = false
                                it.handleResult({
                                    // The first row is checked only when "no coupon" is off and
                                    // the page has rows. Otherwise couponsNo and the prices keep
                                    // their earlier values.
                                    if(unCheck.not() && it.isNotEmpty()){
                                        it[0].isCheck = true
                                        couponsNo = it[0].no
                                        couponsPrice = it[0].money
                                        beyondPrice = it[0].beyondPrice
                                    }
                                    // Page 1 has just been loaded, so the next load-more asks for
                                    // page 2, even when this page was empty.
                                    pageIndex = 2
                                    // Both branches clear the adapter's list in place rather than
                                    // setting a new adapter. This keeps the ChooseCouponAdapter
                                    // that the casts in the other handlers expect. Only the
                                    // non-empty branch refills it.
                                    if(it.isNotEmpty()){
                                        (findViewById<LoadMoreListView>(R.id.listView)
                                                .adapter as HeaderViewListAdapter)
                                                .wrappedAdapter.let { it as ChooseCouponAdapter }.data
                                                .let { it as ArrayList<GetCouponsListReturnInfo> }.clear()

                                        (findViewById<LoadMoreListView>(R.id.listView)
                                                .adapter as HeaderViewListAdapter)
                                                .wrappedAdapter.let { it as ChooseCouponAdapter }.data
                                                .let { it as ArrayList<GetCouponsListReturnInfo> }.addAll(it)

                                        (findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                                                .wrappedAdapter.let { it as ChooseCouponAdapter }
                                                .notifyDataSetChanged()
                                    }
                                    else{
                                        (findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                                                .wrappedAdapter.let { it as ChooseCouponAdapter }.data
                                                .let { it as ArrayList<GetCouponsListReturnInfo> }.clear()

                                        (findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                                                .wrappedAdapter.let { it as ChooseCouponAdapter }
                                                .notifyDataSetChanged()
                                    }
                                },{_,errMsg->
                                    Toast.makeText(this@ChooseCouponActivity,errMsg, Toast.LENGTH_SHORT).show()
                                })
                            },{
                                it.printStackTrace()
                                findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).isRefreshing = false
                            })
                            .addTo(compositeDisposable)
                }
            }
        })

        // Marks the tapped row as the only choice and stores its number and prices. This cancels
        // "no coupon", so the check image goes back to unselected.
        findViewById<LoadMoreListView>(R.id.listView)
                .setOnItemClickListener { parent, itemView, position, itemId ->
                    val curCouponInfo = parent.getItemAtPosition(position) as GetCouponsListReturnInfo
                    (findViewById<LoadMoreListView>(R.id.listView)
                            .adapter as HeaderViewListAdapter)
                            .wrappedAdapter.let { it as ChooseCouponAdapter }
                            .data.let { it as ArrayList<GetCouponsListReturnInfo> }
                            .forEach {
                                // Every row is checked or unchecked by comparing numbers. With
                                // rows "A" and "B", tapping "B" leaves A unchecked and B checked.
                                it.isCheck = it.no == curCouponInfo.no
                            }
                    (findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                            .wrappedAdapter.let { it as ChooseCouponAdapter }
                            .notifyDataSetChanged()
                    couponsNo = curCouponInfo.no
                    couponsPrice = curCouponInfo.money
                    beyondPrice = curCouponInfo.beyondPrice
                    unCheck = false
                    findViewById<ImageView>(R.id.checkImg)
                            .setImageResource(R.drawable.bxz_icon)
        }

        // Toggles "no coupon". Turning it on stores "X" with zero prices and unchecks every row,
        // so no row and the toggle are selected at once.
        findViewById<RelativeLayout>(R.id.unCheckButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                unCheck = unCheck.not()
                if(unCheck){//不使用优惠券
                    findViewById<ImageView>(R.id.checkImg).setImageResource(R.drawable.xz_icon)
                    couponsNo = "X"
                    couponsPrice = 0
                    beyondPrice = 0
                    (findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                            .wrappedAdapter.let { it as ChooseCouponAdapter }
                            .data.let { it as ArrayList<GetCouponsListReturnInfo> }
                            .forEach {
                                it.isCheck = false
                            }
                    (findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                            .wrappedAdapter.let { it as ChooseCouponAdapter }
                            .notifyDataSetChanged()
                }
                else{
                    // Turning it off only swaps the image. couponsNo keeps "X" and no row is
                    // checked until a row is tapped.
                    findViewById<ImageView>(R.id.checkImg).setImageResource(R.drawable.bxz_icon)
                }

            }
        })

        findViewById<TextView>(R.id.submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Only an empty couponsNo sends nothing. "X" is not blank, so an opt-out sends "X"
                // with both prices zero. The activity closes in every case.
                if(couponsNo.isNotBlank()){
                    RxBus.send(ChooseCouponEvent(couponsNo,couponsPrice,beyondPrice))
                }
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops all pending requests, so none of their callbacks run against this
        // activity's views after it is destroyed.
        compositeDisposable.dispose()
    }
}
