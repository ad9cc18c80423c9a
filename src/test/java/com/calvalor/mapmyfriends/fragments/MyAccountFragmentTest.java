/*
 * Tests the account screen, opened as the first drawer entry after sign-in. The tests check the
 * user name and balance label and refresh the balance from the fake service. They also buy
 * notification credits with coins, buy coins and the pro upgrade through IabHelper, whose paid
 * flags are static. unpaid clears those flags after each test so one test's purchase does not
 * carry into the next.
 */
package com.calvalor.mapmyfriends.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.calvalor.mapmyfriends.AppTestSupport;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyAccountFragmentTest extends AppTestSupport {

    private MainActivity main;

    private void openMyAccount() throws Exception {
        main = signIn("token-alice");
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 0, 0);
        waitFor(TRUE);
    }

    /**
     * Builds a condition for waitFor on the exact text of the balance label.
     */
    private Callable<Boolean> balanceShows(final String balance) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ("Balance points: " + balance).equals(((TextView) main.findViewById(R.id.balance_tv)).getText().toString());
            }
        };
    }

    @After
    public void unpaid() {
        IabHelper.setPaid("coins_500", false);
        IabHelper.setPaid("pro_upgrade", false);
    }

    @Test
    public void myAccountShowsTheUserAndRefreshesTheBalance() throws Exception {
        openMyAccount();
        assertEquals("Alice Martin", ((TextView) main.findViewById(R.id.user_name_tv)).getText().toString());
        assertTrue(balanceShows("250").call());
        // The offer wall button stays disabled because the ad network has no offers.
        assertFalse(main.findViewById(R.id.offer_wall_btn).isEnabled()); // the ad network has no offers

        service.user("100001").balance = 300;
        main.findViewById(R.id.update_balance_iv).performClick();
        waitFor(balanceShows("300"));
    }

    @Test
    public void addingNotificationCreditsPaysTenCoinsEach() throws Exception {
        openMyAccount();
        main.findViewById(R.id.add_credits_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Credits cost ten coins each, so a balance of 250 allows at most 250 / 10 = 25.
        assertEquals(25, picker.getMaxValue());
        picker.setValue(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Buying 5 credits costs 5 × 10 = 50 coins, taking the balance from 250 to 200 and the
        // credits from 2 to 7.
        waitFor(balanceShows("200"));
        assertEquals(200, service.user("100001").balance);
        assertEquals(7, service.user("100001").notifyCredits);
    }

    @Test
    public void coinsAreGrantedOnlyWhenPaid() throws Exception {
        openMyAccount();
        main.findViewById(R.id.buy_500_btn).performClick();
        // Without a paid flag the purchase fails with a toast and the balance stays at 250.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase not completed"));
        assertEquals(250, service.user("100001").balance);

        IabHelper.setPaid("coins_500", true);
        main.findViewById(R.id.buy_500_btn).performClick();
        // Once paid, the 500 coins are added: 250 + 500 = 750.
        waitFor(balanceShows("750"));
        assertEquals(750, service.user("100001").balance);
    }

    @Test
    public void upgradeToProDropsTheUpgradeItemAndTheAds() throws Exception {
        openMyAccount();
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        // The menu has six entries before the upgrade and five after it, because the upgrade entry
        // is dropped.
        assertEquals(6, menu.getAdapter().getCount());
        IabHelper.setPaid("pro_upgrade", true);
        main.findViewById(R.id.upgrade_to_pro_btn).performClick();

        assertEquals(5, menu.getAdapter().getCount());
        main.displayInterstitial();
        // After the upgrade no ad is attempted, so nothing is logged under the MainActivity tag.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").isEmpty());
    }
}
