/*
 * Covers the saved-cards page, opened as the myPayments page from the main screen, along with
 * adding and removing a card and the payment chooser whose result MainActivity shows. Card lists
 * load asynchronously. cards() waits until the pager holds the expected count, and only then does
 * card() search the pages already built. After a change, backToMain and a second cards() call
 * check the page against the new count. The pay_type preference is read as the record of the
 * chosen payment.
 */
package com.taltafen.nwouser.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.activity.AddCardActivity;
import com.taltafen.nwouser.cab.activity.PaymentOptionsActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J28-J31: the cards page (tag myPayments), removing and adding a card, and choosing how to pay. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends SettingsTestBase {

    private static ViewPager cards(SettingsFragment page, int count) throws Exception {
        ViewPager pager = page.getView().findViewById(R.id.paymentviewPager);
        // Waits for both the adapter and the exact count, since the list arrives after the page is
        // shown.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count);
        return pager;
    }

    /** The shown card page whose number ends with the given digits, or null. */
    private static View card(ViewPager pager, String last4) {
        // Only child views the ViewPager has already created are searched, so a card on a page not
        // yet built is not found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView number = pager.getChildAt(i).findViewById(R.id.txtCardNumber);
            // Numbers are shown masked with only the last four digits, e.g. a card ending 4242
            // reads xxxx xxxx xxxx 4242; the first match is returned.
            if (number.getText().toString().equals("xxxx xxxx xxxx " + last4)) return pager.getChildAt(i);
        }
        return null;
    }

    private static void fill(Activity screen, String number, String name, String month, String year, String cvc) {
        // ids and values are parallel arrays: card number, name, expiry month, expiry year and
        // CVC, in that order.
        int[] ids = {R.id.cardNumberEdt, R.id.cardNameEdt, R.id.expMonthEdt, R.id.expYearEdt, R.id.cvcEdt};
        String[] values = {number, name, month, year, cvc};
        for (int i = 0; i < ids.length; i++) ((EditText) screen.findViewById(ids[i])).setText(values[i]);
    }

    @Test
    public void listsSavedCards() throws Exception {
        ViewPager pager = cards(page(openMain(), R.id.cabPaymentsBtn, "myPayments"), 2);
        View visa = card(pager, "4242");
        assertEquals("Asha Roy", ((TextView) visa.findViewById(R.id.txtCardName)).getText().toString());
        assertEquals(R.drawable.visa_icon, shadowOf(((ImageView) visa.findViewById(R.id.cardImage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.master_card, shadowOf(((ImageView) card(pager, "4444").findViewById(R.id.cardImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void removesCard() throws Exception {
        SettingsFragment page = page(openMain(), R.id.cabPaymentsBtn, "myPayments");
        ViewPager pager = cards(page, 2);
        // Setting pay_type to card first lets the test see it reset to cash when a card is
        // removed.
        prefs.saveData("pay_type", "card");
        card(pager, "4242").findViewById(R.id.removeCardImg).performClick();
        waitFor(() -> "Card removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("cash", prefs.getStringData("pay_type"));
        backToMain();
        // After backToMain the same page must settle on one card, the one ending 4444.
        assertNotNull(card(cards(page, 1), "4444"));
    }

    @Test
    public void addsCard() throws Exception {
        MainActivity main = openMain();
        SettingsFragment page = page(main, R.id.cabPaymentsBtn, "myPayments");
        // Waiting for the two saved cards first means the count of three checked later comes from
        // the add.
        cards(page, 2);
        click(main, R.id.plusImg);
        AddCardActivity add = start(AddCardActivity.class, nextStarted(main));
        fill(add, "5555 5555 5555 4444", "Asha Roy", "12", "2030", "123");
        click(add, R.id.addCardBtn);
        waitFor(add::isFinishing);
        assertEquals("Card added.", ShadowToast.getTextOfLatestToast());
        backToMain();
        // Two cards now end in 4444 and card() returns the first one built; the check expects the
        // master_card icon on whichever is found.
        View added = card(cards(page, 3), "4444");
        assertEquals(R.drawable.master_card, shadowOf(((ImageView) added.findViewById(R.id.cardImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addCardNeedsEveryFieldAndAValidNumber() throws Exception {
        // Signs in without opening the main screen, since the add-card screen is started directly.
        login("asha@example.com", "asha1234");
        AddCardActivity add = start(AddCardActivity.class, new Intent());
        fill(add, "4242 4242 4242 4241", "Asha Roy", "12", "2030", "");
        click(add, R.id.addCardBtn);
        // Checked at once: the empty CVC is refused before the card is sent anywhere.
        assertEquals("Please fill in all the card details.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.cvcEdt)).setText("123");
        click(add, R.id.addCardBtn);
        // With every field filled, the number ending 4241 is rejected only after a wait, so this
        // refusal comes back asynchronously.
        waitFor(() -> "Your card number is incorrect".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void choosingPaymentReturns147AndMapShowsIt() throws Exception {
        MainActivity main = openMain();
        click(main, R.id.cabPaymentTxt);
        Intent asked = nextStarted(main);
        PaymentOptionsActivity options = start(PaymentOptionsActivity.class, asked);
        RecyclerView list = options.findViewById(R.id.paymentRecyclerView);
        // Waits until the third row has a bound view holder before any row is read or clicked.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Cash", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.paymentTypeTxt)).getText().toString());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Clicking the third row, the saved card ending 4444, sets result code 147 and pay_type to
        // card.
        assertEquals(147, shadowOf(options).getResultCode());
        assertEquals("card", prefs.getStringData("pay_type"));
        // The result goes back with the original request intent, so MainActivity handles it as the
        // answer to its own request.
        shadowOf(main).receiveResult(asked, 147, shadowOf(options).getResultIntent());
        assertEquals("MasterCard xxxx 4444", ((TextView) main.findViewById(R.id.cabPaymentTxt)).getText().toString());
    }
}
