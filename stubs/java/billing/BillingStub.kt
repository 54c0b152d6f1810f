// The one switch of the billing stand-ins (Alipay's PayTask and WeChat's OpenSDK): billing can't be
// had here, so they answer unpaid. Tests alone may set this, to make them answer paid.
package billing

object BillingStub {
    @Volatile
    var paid = false
}
