/*
 * Shows the signed-in user's coupons in a paged list, under a header where the user can exchange a
 * typed code for a new coupon. onCreate wires four network flows: the initial load, the exchange,
 * load-more on scroll and pull-to-refresh. Each flow reads the user from PreferenceUtil and sends
 * nothing when the user or its userId is null. The flows share pageIndex, which holds the page the
 * next load-more asks for, and the one list held by the adapter, which the exchange, load-more and
 * refresh callbacks change in place. Every subscription is added to compositeDisposable, which
 * onDestroy disposes.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.Toast
import com.baoyz.widget.PullRefreshLayout
import com.flyco.roundview.RoundTextView
import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.adapter.MyCouponsAdapter
import com.evroro.kc.customer.bean.ExchangeCouponsReq
import com.evroro.kc.customer.bean.GetCouponsListReturnInfo
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.widget.LoadMoreListView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Screen that keeps the paging state and the request subscriptions; all of its behaviour is set up
 * in onCreate.
 */
class MyCouponsActivity : BaseActivity(){
    /**
     * Inflated in onCreate before any listener is set. The exchange click reads the code from this
     * view's number field each time it runs.
     */
    private lateinit var headView:View
    /**
     * Collects every request so onDestroy can dispose them together; once disposed, pending
     * requests are cancelled and their callbacks no longer run.
     */
    var compositeDisposable = CompositeDisposable()
    /**
     * Next page to request with load-more. It starts at 1 for the initial load, and a non-empty
     * first page moves it to 2. Each successful load-more adds one, so page 2 leads to 3, and
     * refresh sets it back to 2.
     */
    var pageIndex = 1
    /**
     * Page size passed with every list request: the initial load, load-more and refresh alike.
     */
    val pageCount = 20


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_coupons)

        findViewById<EmojiconTextView>(R.id.action_title).text = resources.getString(R.string.a003_a200_wdyhq)

        headView = LayoutInflater.from(this).inflate(R.layout.headview_coupons, null)
        // ListView wraps its adapter in a HeaderViewListAdapter once a header view is present, so
        // every later cast of listView.adapter to HeaderViewListAdapter depends on this header
        // being added. The empty adapter set below stands until the first load, so those casts
        // always find one.
        findViewById<LoadMoreListView>(R.id.listView).addHeaderView(headView)
        findViewById<LoadMoreListView>(R.id.listView).adapter = MyCouponsAdapter(this, ArrayList<GetCouponsListReturnInfo>())
        // A blank code sends nothing, and so does a missing user or userId. The code is read again
        // from the field when the request is built, so the request uses the text at click time.
        headView.findViewById<RoundTextView>(R.id.conversion).setOnClickListener{clickedView->
            if (!headView.findViewById<EditText>(R.id.number).text.isBlank()){
                PreferenceUtil.getUserInfo()?.let{userInfo->

                    userInfo.userId?.let {userId->
                        ServiceManager.kcCustomerUserService
                                .exchangeCoupons(ExchangeCouponsReq(
                                  headView.findViewById<EditText>(R.id.number).text.toString(), userId))
                                .compose(ThreadCompose())
                                .doOnSubscribe {
                                    // The progress dialog opens when the request is subscribed and
                                    // is closed in both the result and the thrown-error callback,
                                    // so it closes whichever way the call ends.
                                    showProgress(clickedView.resources.getString(R.string.zztj))
                                }
                                .subscribe({
                                    dismissProgress()
                                    // On success, a list entry is built from the fields of the
                                    // exchange result plus userId, with one field left null. A
                                    // failure reported in the response shows its message as a
                                    // toast and leaves the list unchanged.
                                    it.handleResult({returnInfo->
                                        val couponsInfo = GetCouponsListReturnInfo(userId, returnInfo.no, returnInfo.starTime,
                                                returnInfo.endTime,  returnInfo.isUse, returnInfo.money,null,
                                                returnInfo.beyondPrice)
                                        // The list is reached through the header wrapper.
                                        findViewById<LoadMoreListView>(R.id.listView).adapter.let {
                                            (it as HeaderViewListAdapter).let {
                                                ((it.wrappedAdapter as MyCouponsAdapter).data as ArrayList<GetCouponsListReturnInfo>).also {
                                                    // Inserted at index 0, so the exchanged coupon
                                                    // appears first, directly under the header.
                                                    // notifyDataSetChanged then redraws the list from
                                                    // the changed data.
                                                    it.add(0,couponsInfo)
                                                    ((findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                                                            .wrappedAdapter as MyCouponsAdapter).notifyDataSetChanged()
                                                }
                                            }

                                        }


                                    },{_, errMsg-> Toast.makeText(this,errMsg, Toast.LENGTH_SHORT).show()})
                                },{
                                    // A thrown error closes the dialog and is only printed; no
                                    // message reaches the user.
                                    dismissProgress()
                                    it.printStackTrace()
                                })
                                .addTo(compositeDisposable)
                    }



                }
            }

        }
        // This is the initial load, made once per onCreate; without a user, or when it fails, the
        // empty adapter stays.
        PreferenceUtil.getUserInfo()?.let{userInfo->
            userInfo.userId?.let { userId->
                ServiceManager.kcCustomerUserService
                        .getCouponsList(userId,0,pageCount,pageIndex)
                        .compose(ThreadCompose())
                        .doOnSubscribe {
                            showProgress(resources.getString(R.string.zzjz))
                        }
                        .subscribe({response->
                            dismissProgress()
                            // A failure reported in the response is shown as a toast, and the
                            // empty adapter set earlier stays in place.
                            response.handleResult({
                                // A new adapter holding the returned list replaces the empty one.
                                // Because the header is still attached, ListView wraps this
                                // adapter in a HeaderViewListAdapter as well, so later casts keep
                                // working.
                                if (it.isNotEmpty()){
                                    // Page 1 has been consumed, so the next load-more asks for
                                    // page 2.
                                    pageIndex++

                                    findViewById<LoadMoreListView>(R.id.listView).adapter = MyCouponsAdapter(this@MyCouponsActivity,it)

                                }
                                else{
                                    // An empty first page gets an empty adapter too, for the
                                    // exchange, load-more and refresh callbacks to modify.
                                    findViewById<LoadMoreListView>(R.id.listView).adapter = MyCouponsAdapter(this@MyCouponsActivity,ArrayList<GetCouponsListReturnInfo>())
                                }
                            },{_, errMsg ->
                                Toast.makeText(this@MyCouponsActivity, errMsg,Toast.LENGTH_SHORT).show()
                            })

                        },{
                            dismissProgress()
                            it.printStackTrace()
                        })
                        .addTo(compositeDisposable)

            }

        }
        // Load-more shows no dialog. It requests the page in pageIndex and appends the result to
        // the existing list, so it needs an adapter already in place, which onCreate sets before
        // any request.
        findViewById<LoadMoreListView>(R.id.listView).setLoadMoreListener{
            PreferenceUtil.getUserInfo()?.let{userInfo->
                userInfo.userId?.let { userId->
                    ServiceManager.kcCustomerUserService
                            .getCouponsList(userId,0,pageCount,pageIndex)
                            .compose(ThreadCompose())
                            .subscribe({
                                // loadComplete is called on both the result path and the
                                // thrown-error path, before the response itself is checked.
                                findViewById<LoadMoreListView>(R.id.listView).loadComplete()
                                it.handleResult({couponsList->
                                    pageIndex++
                                    findViewById<LoadMoreListView>(R.id.listView).adapter.let {
                                        (it as HeaderViewListAdapter).let {
                                            ((it.wrappedAdapter as MyCouponsAdapter).data as ArrayList<GetCouponsListReturnInfo>).also {

                                                // New items go after those already shown. A failure
                                                // reported in the response shows a toast and leaves
                                                // pageIndex where it was, so the same page is asked
                                                // for next time.
                                                it.addAll(couponsList)
                                                ((findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                                                        .wrappedAdapter as MyCouponsAdapter).notifyDataSetChanged()
                                            }
                                        }

                                    }

                                },{_, errMsg-> Toast.makeText(this,errMsg, Toast.LENGTH_SHORT).show()})
                            },{
                                it.printStackTrace()
                                findViewById<LoadMoreListView>(R.id.listView).loadComplete()
                            })
                            .addTo(compositeDisposable)
                }
            }
        }
        // Pull-to-refresh always asks for page 1, whatever pageIndex holds. It changes the list in
        // place rather than setting a new adapter, so the adapter stays the one the other
        // callbacks cast to.
        findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).setOnRefreshListener{
            PreferenceUtil.getUserInfo()?.let{userInfo->
                userInfo.userId?.let { userId->
                    ServiceManager.kcCustomerUserService
                            .getCouponsList(userId,0,pageCount,1)
                            .compose(ThreadCompose())
                            .doOnSubscribe {
                                // The refresh spinner is turned on at subscribe and turned off on
                                // both the result path and the thrown-error path.
                                findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).setRefreshing(true)
                            }
                            .subscribe({response->
                                findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).setRefreshing(false)
                                response.handleResult({couponsList->
                                    // page 1 was just reloaded, so the next load-more fetches page 2
                                    pageIndex = 2

                                    // Both branches empty the shared list first, so coupons added
                                    // by an exchange are dropped unless page 1 returns them again.
                                    // With a page of 20 items, the list ends with exactly those
                                    // 20.
                                    if (couponsList.isNotEmpty()){

                                        findViewById<LoadMoreListView>(R.id.listView).adapter.let {
                                            (it as HeaderViewListAdapter).let {
                                                ((it.wrappedAdapter as MyCouponsAdapter).data as ArrayList<GetCouponsListReturnInfo>).also {
                                                    // Cleared without notifying; the
                                                    // notifyDataSetChanged after addAll below redraws
                                                    // once for both changes.
                                                    it.clear()
                                                }
                                            }
                                        }
                                        findViewById<LoadMoreListView>(R.id.listView).adapter.let {
                                            (it as HeaderViewListAdapter).let {
                                                ((it.wrappedAdapter as MyCouponsAdapter).data as ArrayList<GetCouponsListReturnInfo>).also {

                                                    it.addAll(couponsList)
                                                    ((findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                                                            .wrappedAdapter as MyCouponsAdapter).notifyDataSetChanged()
                                                }
                                            }

                                        }
                                    }
                                    else{

                                        findViewById<LoadMoreListView>(R.id.listView).adapter.let {
                                            (it as HeaderViewListAdapter).let {
                                                ((it.wrappedAdapter as MyCouponsAdapter).data as ArrayList<GetCouponsListReturnInfo>).also {
                                                    // An empty page 1 leaves the list empty, with only
                                                    // the header showing.
                                                    it.clear()
                                                    ((findViewById<LoadMoreListView>(R.id.listView).adapter as HeaderViewListAdapter)
                                                            .wrappedAdapter as MyCouponsAdapter).notifyDataSetChanged()
                                                }
                                            }

                                        }
                                    }
                                },{_, errMsg ->
                                    Toast.makeText(this@MyCouponsActivity, errMsg,Toast.LENGTH_SHORT).show()
                                })

                            },{
                                // A thrown error stops the spinner and leaves both the list and
                                // pageIndex as they were.
                                it.printStackTrace()
                                findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).setRefreshing(false)
                            })
                            .addTo(compositeDisposable)

                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels every request still running, so no callback tries to update the views
        // of the destroyed screen.
        compositeDisposable.dispose()
    }

}
