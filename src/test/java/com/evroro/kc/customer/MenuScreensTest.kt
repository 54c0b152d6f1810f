/*
 * Drives the side-menu screens of the customer app under Robolectric and checks what each shows
 * against data read back from the test server through ServiceManager. Each test starts from a
 * logged-in main screen and taps a menu row to reach the screen under test. The top-level helpers
 * are also used by other tests in this package. open clicks a view and launches the activity that
 * click started. confirm presses the confirm button of the latest SweetAlert dialog, and texts
 * reads one text view from each row the list has laid out. setUp has to run before any screen
 * opens: it reads TestServer.server and grants fine location.
 */
package com.evroro.kc.customer

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.view.main.MainActivity
import com.evroro.kc.customer.view.menu.AboutActivity
import com.evroro.kc.customer.view.menu.AddDriverActivity
import com.evroro.kc.customer.view.menu.CallCenterActivity
import com.evroro.kc.customer.view.menu.FeedbackActivity
import com.evroro.kc.customer.view.menu.FeesActivity
import com.evroro.kc.customer.view.menu.MyCouponsActivity
import com.evroro.kc.customer.view.menu.MyDriversActivity
import com.evroro.kc.customer.view.menu.OrderReportListActivity
import com.evroro.kc.customer.view.menu.QAActivity
import com.evroro.kc.customer.view.menu.QuestionsActivity
import com.evroro.kc.customer.view.menu.RankingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The main screen a logged-in user starts on. */
internal fun mainScreen(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Taps view [id] of this screen and launches the screen that starts. */
internal fun <T : Activity> Activity.open(id: Int): T {
    // The click has to come first, because nextStarted reads the intent that the click recorded; a
    // view that starts nothing leaves nextStarted with nothing to return.
    findViewById<View>(id).performClick()
    return launch(nextStarted())
}

/** Taps the confirm button of the warning shown last. */
internal fun confirm() {
    // Only the most recent dialog is reached, so call this straight after the action that raised
    // the warning. The button id comes from the SweetAlert library's resources, not the app's R.
    ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
}

/** The texts of view [id] in the rows the list shows. */
internal fun ListView.texts(id: Int) = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

/**
 * Under this runner the activities, dialogs, toasts and main looper are shadows that the tests can
 * drive and inspect in-process.
 */
@RunWith(RobolectricTestRunner::class)
class MenuScreensTest {
    /**
     * These are getters, not stored values, so each use reads RuntimeEnvironment and TestServer
     * again rather than keeping a value from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestServer.server

    @Before
    fun setUp() {
        // The value is discarded. The server getter runs here only so that it has been touched
        // before any screen or service call in the test.
        TestServer.server
        // Granted before any test opens the main screen, so the screens that follow find fine
        // location already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Use this for taps whose effect is posted to the main looper. Plain performClick elsewhere is
     * followed by an explicit wait.
     */
    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Advances the main looper clock by one second, so delayed work started by the click, such
        // as a pager move, runs before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Every list screen tested here keeps its rows in a view with the shared id listView. On a
     * screen without one, this returns null, which is why the ranking test reads it with safe
     * calls.
     */
    private fun Activity.list() = findViewById<ListView>(R.id.listView)

    @Test
    fun myDriversAddByPhoneAndRemoveAfterConfirm() {
        // The user starts with no drivers. Adding one by phone and then removing it after
        // confirmation must leave the server's list empty as well.
        val user = loggedIn()
        val drivers = mainScreen().open<MyDriversActivity>(R.id.wdsj)
        // The empty count only means the load has finished once the loading dialog has gone.
        waitUntil { !latestSweet().isShowing }
        assertEquals(0, drivers.list().count)

        // The add screen is launched by hand from the recorded intent, so that the same intent can
        // be handed back to receiveResult below.
        drivers.findViewById<View>(R.id.action_right).performClick()
        val addIntent = nextStarted()
        val add = launch<AddDriverActivity>(addIntent)
        add.findViewById<EditText>(R.id.number).setText("13900000002")
        add.findViewById<View>(R.id.action_right).performClick()
        waitUntil { add.isFinishing }
        // The result code is whatever the add screen set before finishing. It is delivered without
        // extras, so the drivers screen must reload from the server to show the new row.
        shadowOf(drivers).receiveResult(addIntent, shadowOf(add).resultCode, null)
        waitUntil { drivers.list().texts(R.id.driver_name) == listOf("李师傅") }
        // A second drivers screen comes from refused for the same user. After a RESULT_OK from its
        // add screen, it must also end up listing the one added driver.
        val failed = refused<MyDriversActivity>(user.userId!!)
        failed.findViewById<View>(R.id.action_right).performClick()
        shadowOf(failed).receiveResult(nextStarted(), Activity.RESULT_OK, null)
        waitUntil { failed.list().texts(R.id.driver_name) == listOf("李师傅") }

        val list = drivers.list()
        // The long-click listener is called directly with row 0 and id 0. confirm then answers the
        // warning that this raises.
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0)
        confirm()
        waitUntil { list.adapter.count == 0 }
        // Reading the server as well makes the test fail if the row only disappeared on screen.
        assertEquals(emptyList<Any>(), ServiceManager.kcCustomerUserService.getMyCar(user.userId!!).blockingFirst().data)
    }

    @Test
    fun addingADriverSendsNoBlankPhoneAndShowsTheServersRefusal() {
        loggedIn()
        val drivers = mainScreen().open<MyDriversActivity>(R.id.wdsj)
        val add = drivers.open<AddDriverActivity>(R.id.action_right)
        val toasts = ShadowToast.shownToastCount()
        // A number of only spaces must be refused before anything is sent. The screen stays open
        // and the toast count taken before the click does not grow.
        add.findViewById<EditText>(R.id.number).setText("  ")
        add.findViewById<View>(R.id.action_right).performClick()
        // The condition always holds. It only puts a wait between the click and the negative
        // checks below.
        waitUntil { true }
        assertFalse(add.isFinishing)
        assertEquals(toasts, ShadowToast.shownToastCount())

        // A well-formed number that the server has no driver for must come back as the server's
        // text in a toast, with the add screen still open.
        add.findViewById<EditText>(R.id.number).setText("13911112222")
        add.findViewById<View>(R.id.action_right).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("未找到该手机号的司机", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
    }

    @Test
    fun myCouponsExchangedGoesOnTopAndAWrongCodeShowsTheServersMessage() {
        val user = loggedIn()
        val coupons = mainScreen().open<MyCouponsActivity>(R.id.wdyhq)
        waitUntil { !latestSweet().isShowing }
        // Each exchanged code must appear in row 0, upper-cased after the label. For example,
        // after welcome10 and then SAVE20 the rows read SAVE20, WELCOME10, so the newest coupon
        // goes on top.
        for (code in listOf("welcome10", "SAVE20")) {
            coupons.findViewById<EditText>(R.id.number).setText(code)
            coupons.findViewById<View>(R.id.conversion).performClick()
            waitUntil { coupons.list().texts(R.id.coupon_no).firstOrNull() == "券号：" + code.uppercase() }
        }
        assertEquals(listOf("券号：SAVE20", "券号：WELCOME10"), coupons.list().texts(R.id.coupon_no))
        assertEquals(listOf("￥20.00", "￥10.00"), coupons.list().texts(R.id.coupon_money))
        // Reading the first page back from the server shows that both exchanges were stored, not
        // only drawn.
        assertEquals(2, ServiceManager.kcCustomerUserService.getCouponsList(user.userId!!, 0, 20, 1).blockingFirst().data.size)

        // A code the server rejects leaves the list at two rows and shows the server's message as
        // a toast.
        coupons.findViewById<EditText>(R.id.number).setText("NOPE")
        coupons.findViewById<View>(R.id.conversion).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "兑换码无效" }
        assertEquals(2, coupons.list().texts(R.id.coupon_no).size)

        // The coupons screen from refused must still end up listing only the code it has just
        // exchanged.
        val failed = refused<MyCouponsActivity>(user.userId!!)
        failed.findViewById<EditText>(R.id.number).setText("MOVE50")
        failed.findViewById<View>(R.id.conversion).performClick()
        waitUntil { failed.list().texts(R.id.coupon_no) == listOf("券号：MOVE50") }
    }

    @Test
    fun feesShowEachCarTypesFareAndTheArrowsStopAtTheEnds() {
        loggedIn()
        val fees = mainScreen().open<FeesActivity>(R.id.sfbz)
        // The first car type is shown once its price text has loaded.
        waitUntil { fees.text(R.id.price) == "15.00元" }
        assertEquals("蜜蜂人", fees.text(R.id.car))
        val pager = fees.findViewById<ViewPager>(R.id.viewPager)
        // There are seven car types, so pager items run from 0 to 6.
        assertEquals(7, pager.adapter!!.count)

        // One right tap moves from item 0 to item 1 and must redraw all five fare texts for it.
        fees.tap(R.id.rightButton)
        assertEquals(listOf("小面包车", "30.00元", "2.50元", "每5公里起步价", "1.8*1.3*1.1米"),
                listOf(R.id.car, R.id.price, R.id.price_r, R.id.content, R.id.longAndWide).map { fees.text(it) })
        assertEquals(1, pager.currentItem)
        // Two left taps from item 1: the first reaches 0, and the second must leave it at 0.
        repeat(2) { fees.tap(R.id.leftButton) }
        assertEquals(0, pager.currentItem)
        assertEquals("蜜蜂人", fees.text(R.id.car))
        // Eight right taps from 0 can reach at most 6. Taps past the end keep the last item and
        // its car name.
        repeat(8) { fees.tap(R.id.rightButton) }
        assertEquals(6, pager.currentItem)
        assertEquals("快车", fees.text(R.id.car))
        // carObj is cut to three entries and the pager is then moved to item 5, past the shortened
        // list. There is no assertion afterwards, so the test only needs this not to throw.
        fees.carObj = fees.carObj.take(3)
        pager.setCurrentItem(5, false)
    }

    @Test
    fun rankingShowsMyRankCountAndTheTopListForDayWeekAndMonth() {
        val user = loggedIn()
        // Each of two orders is accepted, boarded and finished on the server, so the count shown
        // must be 2 on every tab.
        repeat(2) { order(user).let { server.acceptOrder(it); server.aboard(it); server.finish(it) } }
        val ranking = mainScreen().open<RankingActivity>(R.id.phb)
        for (tab in 0..2) {
            // Tabs 0, 1 and 2 are compared with the server's top lists of types 1, 2 and 3, that
            // is, tab + 1.
            ranking.findViewById<ViewGroup>(R.id.bottomBar).getChildAt(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val top = ServiceManager.kcCustomerUserService.getTopList(user.userId!!, tab + 1).blockingFirst().data
            // The adapter holds one more row than the server's top list. For example, 5 names from
            // the server mean a count of 6.
            waitUntil { ranking.list()?.adapter?.count == top.topList.size + 1 }
            // The name is the fixed label plus the last four digits of the user's phone. The rank
            // comes from the server's answer for the same tab.
            assertEquals(listOf("用户" + user.mobilephone!!.takeLast(4), "第${top.rank}名", "2"),
                    listOf(R.id.name, R.id.mc, R.id.count).map { ranking.text(it) })
            val names = ranking.list().texts(R.id.ranking_name)
            // Only the rows that have been laid out are read, so they must match the start of the
            // server list, and at least one must be showing.
            assertEquals(top.topList.map { it.name }.take(names.size), names)
            assertTrue(names.isNotEmpty())
        }
    }

    @Test
    fun helpListsQuestionsOfEachTypeSendsFeedbackAndShowsItsAnswer() {
        val user = loggedIn()
        val help = mainScreen().open<CallCenterActivity>(R.id.kfzx)
        // The two question rows are paired with the article types 1 and 2 that getArticalList is
        // asked for.
        for ((row, type) in listOf(R.id.commonQuestionsLayout to 1, R.id.orderQuestionsLayout to 2)) {
            val articles = ServiceManager.kcUserService.getArticalList(type).blockingFirst().data
            val questions = help.open<QuestionsActivity>(row)
            waitUntil { questions.list().texts(R.id.question_title) == articles.map { it.title } }
            // Clicks position 1, the second row, so the answer screen must show the title and
            // content of articles[1].
            questions.list().performItemClick(questions.list().getChildAt(1), 1, 1)
            val qa = launch<QAActivity>(nextStarted())
            assertEquals(listOf(articles[1].title, articles[1].content), listOf(R.id.q_title, R.id.content).map { qa.text(it) })
        }

        // The feedback is answered on the server before the report list opens, so that list must
        // show both the question and the reply.
        val feedback = help.open<FeedbackActivity>(R.id.feedbackLayout)
        feedback.findViewById<EditText>(R.id.et_suggest).setText("司机迟到了")
        feedback.findViewById<View>(R.id.submit).performClick()
        waitUntil { feedback.isFinishing }
        server.answerReports(user.userId!!, "已处理")
        val reports = help.open<OrderReportListActivity>(R.id.recordLayout)
        waitUntil { reports.list().texts(R.id.report_question) == listOf("司机迟到了") }
        assertEquals(listOf("已处理"), reports.list().texts(R.id.report_answer))
    }

    @Test
    fun feedbackPicksATypeCountsWhatIsLeftRefusesBlanksAndItsTitleBarDials() {
        val user = loggedIn()
        val feedback = mainScreen().open<CallCenterActivity>(R.id.kfzx).open<FeedbackActivity>(R.id.feedbackLayout)
        // The type button shows an AlertDialog whose view is a NumberPicker. Setting value 1 and
        // pressing the positive button must change the type text.
        feedback.findViewById<View>(R.id.setting).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(picker).view.let { it as NumberPicker }.value = 1
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("费用问题", feedback.text(R.id.wt))

        val text = feedback.findViewById<EditText>(R.id.et_suggest)
        // A space and a newline typed into an empty field are dropped, leaving it empty.
        text.text.append(" ")
        text.text.append("\n")
        assertEquals("", text.text.toString())
        // Two characters leave 498, which puts the limit at 500.
        text.text.append("太贵")
        assertEquals("余498字", feedback.text(R.id.wordCount))
        // 501 characters must show 0 left rather than a negative count.
        text.setText("好".repeat(501))
        assertEquals("余0字", feedback.text(R.id.wordCount))
        // Spaces and newlines after other text are kept as typed.
        text.setText("a b\n")
        assertEquals("a b\n", text.text.toString())

        // Blank feedback is refused: the screen stays open and the server holds no reports for
        // this user.
        text.setText("    ")
        feedback.findViewById<View>(R.id.submit).performClick()
        waitUntil { true }
        assertFalse(feedback.isFinishing)
        assertEquals(0, ServiceManager.kcUserService.getOrderReportList(1, user.userId!!).blockingFirst().data.size)

        // The title bar's right action shows a popup. Its dial entry must start ACTION_DIAL with
        // the tel URI and then close the popup.
        feedback.findViewById<View>(R.id.action_right).performClick()
        val pop = shadowOf(app).latestPopupWindow
        assertTrue(pop.isShowing)
        pop.contentView.findViewById<View>(R.id.zdkf).performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5550100", dial.dataString)
        assertFalse(pop.isShowing)
    }

    @Test
    fun aboutShowsTheVersionNameAndTheTexts() {
        loggedIn()
        val about = mainScreen().open<AboutActivity>(R.id.gy)
        // The expected text is built from the package's own versionName, so it does not depend on
        // a fixed version.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals(app.getString(R.string.wzkc) + " " + version, about.text(R.id.versionInfo))
        assertEquals(app.getString(R.string.about_string), about.text(R.id.description))
        assertEquals(app.getString(R.string.hotline), about.text(R.id.hotline))
    }
}
