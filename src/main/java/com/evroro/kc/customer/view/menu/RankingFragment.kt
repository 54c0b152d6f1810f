/*
 * Shows a ranking screen for one ranking type, which newInstance stores in the arguments and
 * onCreate reads back. onCreateView builds a list with a header and an empty view. Once the view
 * exists, the stored user's id and that type go to getTopList. On success the header's three text
 * views are filled and the top list goes to a RankingListAdapter, while a reported error shows its
 * message in a toast. The request is held in a CompositeDisposable that onDestroy disposes.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.evroro.kc.customer.R
import com.evroro.kc.customer.adapter.RankingListAdapter
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.aboutRanking_key
import com.evroro.kc.customer.view.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class RankingFragment : BaseFragment() {

  private lateinit var listView:ListView
  private lateinit var headView:View
  private lateinit var emptyView:View
  /**
   * Stays -1 until onCreate runs, and arguments!! throws unless the fragment was built through
   * newInstance.
   */
  private var type = -1
  private val compositeDisposable = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    type = arguments!!.getInt(aboutRanking_key)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_ranking, container,false)
    listView = view.findViewById(R.id.listView)
    // Inflated against listView without attaching, so the list's layout params apply and
    // addHeaderView does the attaching.
    headView = inflater.inflate(R.layout.headerview_ranking,listView,false)
    emptyView = inflater.inflate(R.layout.empty_ranking,listView,false)
    listView.addHeaderView(headView)
    // The list can show its empty view only once that is in the layout.
    (view as ViewGroup).addView(emptyView)
    listView.emptyView = emptyView
    return view
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val user = PreferenceUtil.getUserInfo()
    // No request is made when no user is stored or it has no id.
    user?.userId?.let {
      ServiceManager.kcCustomerUserService.getTopList(it, type).compose(ThreadCompose())
          .doOnSubscribe { showProgress(resources.getString(R.string.zzjz)) }
          .subscribe({
            dismissProgress()
            it.handleResult({
              // The fragment's view is searched, which reaches the header's fields because the
              // header sits inside the list.
              this@RankingFragment.view!!.findViewById<TextView>(R.id.name).text = it.name
              this@RankingFragment.view!!.findViewById<TextView>(R.id.mc).text = "第${it.rank}名"
              this@RankingFragment.view!!.findViewById<TextView>(R.id.count).text = "${it.count}"
              listView.adapter = RankingListAdapter(activity!!,it.topList)
            },{_,errMsg->
              Toast.makeText(activity,errMsg,Toast.LENGTH_SHORT).show()
            })

          },{
            // Stream errors end here, and dismissing in both branches keeps a failure from leaving
            // the progress showing.
            dismissProgress()
            it.printStackTrace()
          }).addTo(compositeDisposable)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Disposing cancels a pending request so its callbacks do not run after the fragment is gone.
    compositeDisposable.dispose()
  }

  companion object {
    fun newInstance(rankingType:Int) = RankingFragment().apply {
      arguments = Bundle().apply {
        putInt(aboutRanking_key, rankingType)
      }
    }
  }
}
