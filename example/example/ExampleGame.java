/*
 * Runs the SDK's login and payment screens inside a Robolectric test and prints what the SDK
 * filled in. The SDK is first pointed at a local vendor server, then WrapperActivity is launched
 * twice: once with only an app key, and once with a goods key and count as well. The login pass
 * waits until the shared AppInfo reports it is initialized, then reads the latest dialog and the
 * third-party entries. The payment pass waits until PaymentView's price text is filled, then walks
 * the channel buttons. The login listener is registered before the first launch, so a result
 * reported during that launch already has a receiver.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.platform.model.PayMethodMode;
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.platform.payment.PaymentView;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import vendor.VendorServer;

/**
 * A game's part, and no more, with Robolectric as the Android host: it starts the SDK for a login
 * and for a payment and prints what comes back. Run it with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() {
        System.setProperty("mgsdk.host", VendorServer.start());
        UserInfoApplication.getInstance().setLoginListener(new UserInfoApplication.ResultListener() {
            public void onSuccess(String data) {
                System.out.println("login: " + data);
            }

            public void onFail(String message) {
                System.out.println("login failed: " + message);
            }
        });

        Intent login = new Intent(RuntimeEnvironment.getApplication(), WrapperActivity.class)
                .putExtra(WrapperActivity.EXTRA_APP_KEY, "example-game");
        // setup() runs the activity through create, start and resume. Work the activity posts runs
        // later, which is why the next lines wait on the looper before reading AppInfo.
        Robolectric.buildActivity(WrapperActivity.class, login).setup();
        AppInfo appInfo = MGSdkPlatform.getInstance().getAppInfo();
        waitFor(appInfo::getIsInitialized);
        System.out.println("app: " + appInfo.getName() + ", token " + appInfo.getToken());
        // Robolectric returns the most recently created dialog here, so this reads whichever
        // dialog the login launch opened last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("showing: " + dialog.getClass().getSimpleName());
        for (ThirdLogin entry : appInfo.getLstThirdLogin())
            System.out.println("third-party entry: " + entry.getId() + " (" + entry.getName() + ")");

        // Same activity class as the login launch, plus a goods key and a count of 1.
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), WrapperActivity.class)
                .putExtra(WrapperActivity.EXTRA_APP_KEY, "example-game")
                .putExtra(WrapperActivity.EXTRA_GOODS_KEY, "gold_500")
                .putExtra(WrapperActivity.EXTRA_GOODS_COUNT, 1);
        Robolectric.buildActivity(WrapperActivity.class, pay).setup();
        // PaymentView.instance is a static field. The price TextView stays empty until the goods
        // reply has been applied, hence the wait on its length.
        TextView price = PaymentView.instance.findViewById(R.id.txtPayNum);
        waitFor(() -> price.length() > 0);
        System.out.println("payment: " + price.getText());
        ViewGroup channels = PaymentView.instance.findViewById(R.id.paychannels);
        for (int i = 0; i < channels.getChildCount(); i++) {
            View button = channels.getChildAt(i);
            if (button.getVisibility() == View.VISIBLE) {
                // Each channel button's tag is an Object[] whose element 1 holds its
                // PayMethodMode. Only buttons that are VISIBLE are read.
                PayMethodMode method = (PayMethodMode) ((Object[]) button.getTag())[1];
                System.out.println("channel: " + method.getPaymentCode() + " " + method.getIcon());
            }
        }
    }

    /**
     * Each pass idles the main looper, so tasks queued on it run, then yields so other threads can
     * progress. There is no timeout: the loop spins until the condition holds.
     */
    private static void waitFor(BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
