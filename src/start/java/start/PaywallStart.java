package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.calvivan.activities.LandingActivity;
import com.calvivan.billing.BillingViewModel;
import com.calvivan.subscription.SubscriptionManager;

import backend.Backend;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the backend stand-in, opens the paywall through LandingActivity.start under
 * Robolectric (the Android host here), taps the given views in order and prints what the screen
 * shows after each step.
 *
 * Arguments: --source NAME, --tap STEP,STEP,... (a view id to tap, or id=text to type into a
 * field), --account EMAIL (the account picker's answer), --no-backend (start no stand-in: the
 * screen asks whatever answers on the port). Settings: "backend.port", "backend.data".
 */
public class PaywallStart {

    public static void main(String[] args) throws Exception {
        boolean backend = true;
        // args[++i] takes the next argument as the value; a value flag given last has none and
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--source":
                    // JUnit builds Screen itself, so values reach it through system properties,
                    // not arguments.
                    System.setProperty("paywall.source", args[++i]);
                    break;
                case "--tap":
                    System.setProperty("paywall.steps", args[++i]);
                    break;
                case "--account":
                    System.setProperty("paywall.account", args[++i]);
                    break;
                case "--no-backend":
                    backend = false;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        // Reads the system property "backend.port"; 8089 matches ApiManager's default URL.
        int port = Integer.getInteger("backend.port", 8089);
        if (backend) {
            try {
                Backend.start(port, Paths.get(System.getProperty("backend.data", "stubs/data")));
                System.out.println("Backend stand-in started on port " + port);
            } catch (BindException e) {
                System.out.println("Port " + port + " is taken: using the backend already there");
            }
        }
        // Set before the test starts; ApiManager rebuilds its Retrofit instance whenever this URL
        // differs from the one it last used.
        System.setProperty("backend.url", "http://localhost:" + port + "/");
        // Blocks until the test ends; failures are printed with their stack traces.
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit code 0 for a passing run and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The Robolectric runner is what lets the Android classes run on a plain JVM here.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void run() throws InterruptedException {
            // The screen is opened from another activity, as the app does.
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            // The source comes from --source, or is "start" when none was given.
            LandingActivity.start(caller, System.getProperty("paywall.source", "start"));
            // The intent that start asked for is taken from the caller's shadow and used to build
            // the real screen, so whatever start put into it reaches the screen.
            Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
            LandingActivity activity = Robolectric.buildActivity(LandingActivity.class, started).setup().get();
            // ViewModelProviders keeps one store per activity, so this gives the instance the
            // screen got if it also asked through ViewModelProviders.
            BillingViewModel billing = ViewModelProviders.of(activity).get(BillingViewModel.class);
            // Lets the screen's first backend answers arrive before the first printout.
            settle();
            System.out.println("== Opened");
            print(activity);
            String steps = System.getProperty("paywall.steps", "");
            // An empty property means no steps, rather than the single empty step that splitting
            // "" would give.
            for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
                // The limit of 2 keeps every later '='; for example "et_x=a=b" types "a=b" into
                // et_x.
                String[] idAndText = step.split("=", 2);
                View view = find(activity, idAndText[0]);
                if (idAndText.length == 2) {
                    ((EditText) view).setText(idAndText[1]);
                    continue;
                }
                // Compared by identity: purchaseProduct replaces the LiveData, so a different
                // instance after the click means the click started a purchase.
                LiveData<List<Purchase>> answers = billing.getPurchaseLiveData();
                view.performClick();
                if (billing.getPurchaseLiveData() != answers) {
                    // A purchase was started: its answer comes on a LiveData of its own.
                    billing.getPurchaseLiveData().observeForever(purchases -> System.out.println("Play Billing answered: "
                            + (purchases == null ? "no purchase" : purchases.size() + " purchase(s)")));
                }
                settle();
                System.out.println("== Tapped " + step);
                // Checked after every tap, since any tap may start the picker.
                answerAccountPicker(activity);
                print(activity);
                // A finished screen ends the run, and any remaining steps are skipped.
                if (activity.isFinishing()) {
                    int code = shadowOf(activity).getResultCode();
                    System.out.println("Finished: " + (code == Activity.RESULT_OK ? "RESULT_OK"
                            : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : code));
                    return;
                }
            }
            System.out.println("The screen is still open");
        }

        private void answerAccountPicker(LandingActivity activity) throws InterruptedException {
            // This consumes the next activity started for a result, so any such activity is
            // treated as the picker; it is null when none was started.
            IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            if (picker == null) {
                return;
            }
            System.out.println("Account picker started (request " + picker.requestCode + ")");
            String account = System.getProperty("paywall.account");
            // Without --account the picker stays unanswered, and later steps still run.
            if (account == null) {
                System.out.println("No --account given: the picker is left unanswered");
                return;
            }
            // Delivers RESULT_OK with the "authAccount" extra to the screen's onActivityResult,
            // the way UtilityOther describes the picker's answer.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra("authAccount", account));
            settle();
            // Reading the stored email back shows whether the screen saved the picked account.
            System.out.println("Account picker answered " + account + "; stored email: "
                    + SubscriptionManager.getSelectedEmail(activity));
        }

        /** Lets the backend answer and the main thread run what was posted to it. */
        private static void settle() throws InterruptedException {
            // Forty rounds of running the queued main-looper tasks, then sleeping 25 ms, give the
            // backend at least one second to answer and post its callbacks.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }

        private static View find(LandingActivity activity, String idName) {
            // An unknown name gives id 0, which matches no view, so the lookup falls through to
            // the dialog and then to the exception.
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            // The latest dialog may already be dismissed; it is searched only when the activity
            // itself lacks the view.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (view == null && dialog != null) {
                view = dialog.findViewById(id);
            }
            if (view == null) {
                throw new IllegalArgumentException("No view " + idName + " on the screen");
            }
            return view;
        }

        private static void print(LandingActivity activity) {
            // Each of the three card ids must exist, or find throws and the run fails.
            for (String offer : new String[]{"view_offer_1", "view_offer_popular", "view_offer_2"}) {
                View card = find(activity, offer);
                System.out.println("  " + offer + (card.isSelected() ? " [selected]" : "") + ": "
                        + String.join(" | ", texts(card, new ArrayList<>())));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A progress dialog and any dismissed dialog are not printed.
            if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
                return;
            }
            // An AlertDialog's message comes from its shadow; other dialogs, such as DialogStripe,
            // are printed by walking their decor view.
            if (dialog instanceof AlertDialog) {
                System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getMessage());
            } else {
                System.out.println("  dialog: " + String.join(" | ",
                        texts(dialog.getWindow().getDecorView(), new ArrayList<>())));
            }
        }

        /** The visible texts under a view; an empty field shows its hint in brackets. */
        private static List<String> texts(View view, List<String> into) {
            // An invisible or gone view hides its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return into;
            }
            // EditText is tested before TextView because it is one; for example, an empty field
            // with the hint "MM" prints "[MM]".
            if (view instanceof EditText && ((EditText) view).length() == 0) {
                into.add("[" + ((EditText) view).getHint() + "]");
            } else if (view instanceof TextView && ((TextView) view).length() > 0) {
                into.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                // Children are visited in layout order, and all of them add to the same list.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), into);
                }
            }
            return into;
        }
    }
}
