/*
 * Shows a user's orders of one record type as a paged list with pull-to-refresh, where each row's
 * button either cancels the order or places it again. The type comes in through the fragment
 * arguments set by newInstance and is read in onCreate. onCreateView binds the views, and
 * onViewCreated sets an adapter, loads the first page and wires the load-more, item-click and
 * refresh listeners. The first load, load-more and refresh share pageIndex as the next page to ask
 * for. The first load replaces the adapter, while load-more, refresh and cancel edit that
 * adapter's list in place, and every request is added to one CompositeDisposable that onDestroy
 * disposes.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.HeaderViewListAdapter
import android.widget.RelativeLayout
import android.widget.Toast

import com.baoyz.widget.PullRefreshLayout
import com.evroro.kc.customer.R
import com.evroro.kc.customer.adapter.RecordListAdapter
import com.evroro.kc.customer.bean.CancelOrderReq
import com.evroro.kc.customer.bean.GetUserOrderListReturnInfo
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.event.OrderAgain
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutRecord_PDZ
import com.evroro.kc.customer.util.aboutRecord_key
import com.evroro.kc.customer.view.BaseFragment
import com.evroro.kc.customer.view.widget.LoadMoreListView

import cn.pedant.SweetAlert.SweetAlertDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.jetbrains.anko.support.v4.startActivity

class RecordListFragment : BaseFragment() {

    companion object {
        /**
         * Puts the type into the arguments under aboutRecord_key, so onCreate can read it back,
         * also when the system recreates the fragment from its saved arguments.
         */
        fun newInstance(type: Int): RecordListFragment {
            val recordListFragment = RecordListFragment()
            val bundle = Bundle()
            bundle.putInt(aboutRecord_key, type)
            recordListFragment.arguments = bundle
            return recordListFragment
        }
    }

    /**
     * Stays -1 until onCreate reads the type. It picks the server list and the row button's
     * action.
     */
    private var recordType: Int = -1
    /**
     * The next page to request, counting from 1. It goes up by one after each page that loads, and
     * refresh sets it to 2 or back to 1.
     */
    private var pageIndex = 1
    /**
     * Page size sent with every list request.
     */
    private val pageCount = 20
    private lateinit var pullRefreshLayout: PullRefreshLayout
    private lateinit var listView: LoadMoreListView
    private lateinit var empty_layout: RelativeLayout
    /**
     * Holds every request's subscription so onDestroy can cancel those still running. Once it is
     * disposed, anything added to it is disposed at once.
     */
    private var compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Expects the Bundle built by newInstance. It is read here, before any view exists, so
        // every listener sees the type.
        recordType = this.arguments.getInt(aboutRecord_key)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_record_list, container, false)
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout) as PullRefreshLayout
        listView = view.findViewById(R.id.listView) as LoadMoreListView
        empty_layout = view.findViewById(R.id.empty_layout) as RelativeLayout

        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view (after the old one was destroyed) starts again from the first page.
        pageIndex = 1

        // The button handler, the starting adapter and the first load are set up only when the
        // stored user info has a userId. Without one, the list gets no adapter here, and the
        // refresh and load-more handlers return at their own userId checks.
        PreferenceUtil.getUserInfo()?.userId?.let { userId ->
            // A row's button: cancel in the list of aboutRecord_PDZ, order again in the others.
            val onButton = { data: GetUserOrderListReturnInfo ->
                if (recordType == aboutRecord_PDZ) {//取消订单
                    // Only the confirm button sends the cancel request, and both buttons dismiss
                    // the dialog first.
                    showChooseWaring(
                            titleTextResource = R.string.ts,
                            contentTextResource = R.string.sfqrcz,
                            confirmTextResource = R.string.yes,
                            cancelTextResource = R.string.no,
                            confirmOnClick = SweetAlertDialog.OnSweetClickListener {
                                it.dismiss()
                                // The user id is read again when confirm is pressed, so if it is
                                // gone by then, the dialog closes and nothing is sent.
                                val currentUserId = PreferenceUtil.getUserInfo()?.userId ?: return@OnSweetClickListener
                                val subDisposable = ServiceManager.kcCustomerOrderService
                                        .cancelOrder(CancelOrderReq(currentUserId, data.orderNo))
                                        .compose(ThreadCompose<Result<Any?>>())
                                        .doOnSubscribe { showProgress(resources.getString(R.string.zztj)) }
                                        .subscribe({ result ->
                                            dismissProgress()
                                            // On success the cancelled order's row is removed from
                                            // the shown list without a reload. On failure the
                                            // server message is shown instead.
                                            result.handleResult({
                                                Toast.makeText(activity, resources.getString(R.string.qxcg), Toast.LENGTH_SHORT)
                                                        .show()
                                                // The cast expects the list view to hold the
                                                // RecordListAdapter inside a HeaderViewListAdapter,
                                                // as ListView does when header or footer views are
                                                // present. remove then looks for the tapped row's
                                                // object in the adapter's own ArrayList.
                                                val wrappedAdapter = (listView.adapter as HeaderViewListAdapter).wrappedAdapter as RecordListAdapter
                                                (wrappedAdapter.data as ArrayList<GetUserOrderListReturnInfo>).remove(data)
                                                wrappedAdapter.notifyDataSetChanged()
                                            }, { code, msg ->
                                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                                                        .show()
                                            })
                                        }, { throwable ->
                                            dismissProgress()
                                            // A failed request only hides the progress and logs,
                                            // and the list is left unchanged.
                                            throwable.printStackTrace()
                                        })
                                subDisposable.addTo(compositeDisposable)
                            },
                            cancelOnClick = SweetAlertDialog.OnSweetClickListener {
                                it.dismiss()
                            }
                    )
                } else {//再来一单
                    //这里利用订阅发布再来一单
                    val event = OrderAgain()
                    // Copies the route and car of the tapped order into an OrderAgain event. The
                    // waypoint fields may be null and become empty strings, while the other fields
                    // are copied as they are.
                    event.orderType = data.orderType
                    event.mainCarId = data.mainCarId

                    event.startLatitude = data.startLatitude
                    event.startLongitude = data.startLongitude
                    event.endLatitude = data.endLatitude
                    event.endLongitude = data.endLongitude

                    event.startPlace = data.startPlace
                    event.endPlace = data.endPlace
                    event.startInfoPlace = data.startInfoPlace
                    event.endInfoPlace = data.endInfoPlace

                    event.centerPlace = data.waypointPlace?: ""
                    event.centerInfoPlace = data.waypointInfoPlace?: ""
                    event.centerLongitude = data.waypointLongitude?: ""
                    event.centerLatitude = data.waypointLatitude?: ""

                    // The event goes out on RxBus, and the hosting activity then finishes.
                    RxBus.send(event)

                    activity.finish()
                }
            }
            // An empty list until the first page loads, so refresh always finds an adapter.
            listView.adapter = RecordListAdapter(activity, ArrayList(), recordType, onButton)
            // Requests the first page, numbered by pageIndex, which is 1 at this point.
            ServiceManager.kcCustomerOrderService
                    .getUserOrderList(userId, recordType, pageCount, pageIndex)
                    .compose(ThreadCompose<Result<List<GetUserOrderListReturnInfo>>>())
                    .doOnSubscribe { showProgress(resources.getString(R.string.zzjz)) }
                    .subscribe({ result ->
                        dismissProgress()
                        // A loaded page moves pageIndex from 1 to 2 and puts a new adapter on the
                        // list over a mutable ArrayList copy of the items. The load-more, refresh
                        // and cancel handlers later cast that list to ArrayList and edit it.
                        result.handleResult({ datas ->
                            pageIndex += 1
                            val adapter = RecordListAdapter(activity, datas.toMutableList(), recordType, onButton)
                            listView.adapter = adapter
                        }, { code, msg ->
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                        })
                    }, { throwable ->
                        throwable.printStackTrace()
                        // An error only logs and hides the progress. The empty adapter stays, and
                        // pageIndex stays 1.
                        dismissProgress()
                    })
                    .addTo(compositeDisposable)
        }

        // Asks for the page at pageIndex and appends it. After the first load pageIndex is 2, so
        // page 2 is fetched and pageIndex becomes 3. loadComplete runs on success and on error
        // alike.
        listView.setLoadMoreListener (object : LoadMoreListView.LoadDataListener{
            override fun loadData() {
                val userId = PreferenceUtil.getUserInfo()?.userId ?: return
                val subDisposable = ServiceManager.kcCustomerOrderService
                        .getUserOrderList(userId, recordType, pageCount, pageIndex)
                        .compose(ThreadCompose<Result<List<GetUserOrderListReturnInfo>>>())
                        .subscribe({ result ->
                            listView.loadComplete()
                            // On a server failure pageIndex is not advanced, so the next load-more
                            // asks for the same page again.
                            result. handleResult({ datas ->
                                pageIndex += 1
                                val wrappedAdapter = (listView.adapter as HeaderViewListAdapter).wrappedAdapter as RecordListAdapter
                                val data = wrappedAdapter.data as ArrayList<GetUserOrderListReturnInfo>
                                data.addAll(datas)
                                wrappedAdapter.notifyDataSetChanged()
                            }, { code, msg ->
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                            })
                        }, { throwable ->
                            listView.loadComplete()
                            throwable.printStackTrace()
                        })
                subDisposable.addTo(compositeDisposable)
            }
        })

        // Rows open details only for types other than aboutRecord_PDZ, and then only for rows
        // whose status is not aboutRecord_PDZ. The order number and this list's type are passed to
        // OrderDetailActivity.
        if (recordType != aboutRecord_PDZ) {
            listView.setOnItemClickListener(AdapterView.OnItemClickListener { parent, _, position, _ ->
                val data = parent.getItemAtPosition(position) as GetUserOrderListReturnInfo
                if (data.status != aboutRecord_PDZ) {
                    startActivity<OrderDetailActivity>(
                            aboutOrderNumber_key to data.orderNo,
                            aboutRecord_key to recordType)
                }
            })
        }
        // Always asks for page 1 and replaces the list contents in place, keeping the same
        // adapter.
        pullRefreshLayout.setOnRefreshListener(object : PullRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                val userId = PreferenceUtil.getUserInfo()?.userId ?: return
                val disposable = ServiceManager.kcCustomerOrderService
                        .getUserOrderList(userId, recordType, pageCount, 1)
                        .compose(ThreadCompose<Result<List<GetUserOrderListReturnInfo>>>())
                        .doOnSubscribe {
                            pullRefreshLayout.setRefreshing(true)
                        }
                        .subscribe({
                            pullRefreshLayout.setRefreshing(false)
                            it.handleResult({ datas ->
                                val adapter = (listView.adapter as HeaderViewListAdapter).wrappedAdapter as RecordListAdapter
                                val data = adapter.data as ArrayList<GetUserOrderListReturnInfo>
                                // pageIndex is set as if page 1 had just loaded. It becomes 2 when
                                // the page had items, so load-more goes on to page 2. It becomes 1
                                // when the page was empty, so load-more asks for page 1 again, and
                                // the rows are cleared.
                                if (datas.isNotEmpty()) {
                                    pageIndex = 2
                                    data.clear()
                                    data.addAll(datas)
                                    adapter.notifyDataSetChanged()
                                } else {
                                    pageIndex = 1
                                    data.clear()
                                    adapter.notifyDataSetChanged()
                                }
                            }, { code, msg ->
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                            })
                        }, {
                            // An error only stops the spinner, and the rows and pageIndex stay as
                            // they were.
                            pullRefreshLayout.setRefreshing(false)
                        })
                disposable.addTo(compositeDisposable)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposes the requests still running, so none of their callbacks touch the list or show
        // toasts after the fragment is gone.
        compositeDisposable.dispose()
    }
}
