/*
 * Stand-in for the payment SDK (billing service), which is not rebuilt here.
 * 支付 SDK（计费服务）的替身：PayActivity 和 CurricumPay_Activity 把金额交给它；
 * 它不收款，总是回答"未支付"。只有测试自己调用 setPaidForTest(true) 后才回答"已支付"。
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

    public interface PayCallback {
        void onResult(boolean paid, String message);
    }

    private static boolean paidForTest = false;

    /** 发起支付；结果在主线程回调 */
    public static void pay(Activity activity, String subject, String amount, final PayCallback callback) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paid, paid ? "支付成功" : "支付未完成");
            }
        });
    }

    /** 仅供测试：设置支付结果 */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
