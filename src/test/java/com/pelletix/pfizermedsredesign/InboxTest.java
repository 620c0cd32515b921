/*
 * Robolectric tests walk the app through its first-run screens with the shared host from
 * ServedAppTest, then check the inbox list, the detail screen, deletion and the read flag. Each
 * test starts with the static drawer helper, so the intro and agreement taps always come before
 * any inbox step. Assertions check both UI state (list counts, dialogs, toolbar menu visibility)
 * and what InboxMessageDao returns, so a drift on either side fails a test.
 */
package com.pelletix.pfizermedsredesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.InboxMessage;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.InboxMessageDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.medication.lookup.RefillCodeMapper;
import com.pelletix.pfizermedsredesign.medication.lookup.SaveMedicationTask;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.AddMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.InboxActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.InboxdetailActivity;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Issue 10: the inbox, from the drawer and from Today's inbox icon, on the stand-in server's messages. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest extends ServedAppTest {

    /** Launches the app, agrees to the terms and opens a drawer entry by its name. */
    static Activity drawer(AppHost host, int name) {
        host.launch();
        host.tap(R.id.btn_intro);
        Activity drawer = host.tap(R.id.btn_i_agree);
        // A name of 0 means no drawer entry: the screen reached by the agree tap is returned as
        // is. The deletion and unread tests use that screen's toolbar.
        return name == 0 ? drawer : host.drawer(name);
    }

    @Test
    public void readsMessageFromDrawer() throws Exception {
        Activity drawer = drawer(host, R.string.navigation_menu_inbox);
        // The first visit to the inbox shows a platform AlertDialog. The test presses its positive
        // button before it touches the list.
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The fallback here is true, so this passes only if the press really stored false.
        assertFalse((Boolean) PreferenceStore.getPreference("isInboxhelpShown", true));
        ListView list = drawer.findViewById(R.id.inbox_list);
        // A fresh install holds one message, so position 0 is the Welcome message opened below.
        assertEquals(1, list.getCount());
        // performItemClick needs a row view; the adapter builds one for position 0 with no
        // recycled view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = host.follow();
        assertTrue(detail instanceof InboxdetailActivity);
        assertEquals("Welcome", ((TextView) detail.findViewById(R.id.txt_headet)).getText().toString());
        // getAllMessages reads the database again, so this shows that opening the detail screen
        // stored the read flag.
        assertTrue(InboxMessageDao.getAllMessages().get(0).isRead());
    }

    @Test
    public void deletesMessageFromTodaysInboxIcon() {
        Activity drawer = drawer(host, 0);
        Toolbar toolbar = drawer.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_inbox_new).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_inbox_new, 0);
        Activity inbox = host.follow();
        assertTrue(inbox instanceof InboxActivity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = inbox.findViewById(R.id.inbox_list);
        // welcome is read from the DAO before the second message is inserted. other is inserted
        // already read, with a last-updated time of 1.
        InboxMessage welcome = InboxMessageDao.getAllMessages().get(0), other = new InboxMessage();
        other.setMessageId(99);
        other.setMedicineId("0");
        other.setHeading("Other");
        other.setSubHeading("Other");
        other.setMessageText("Other");
        other.setIsRead(true);
        other.setLastUpdatedDate(1);
        new InboxMessageDao().insert(other);
        AppHost.settle();
        // Position 0 is pressed before the update below. The final heading check expects only
        // Other, so the delete must remove the message chosen at press time, not whatever sits at
        // position 0 after the reload.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // the pressed message is updated and the list reloads in a new order while the dialog is open
        welcome.setLastUpdatedDate(System.currentTimeMillis());
        InboxMessageDao.updateMessage(welcome);
        AppHost.settle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(1, list.getCount());
        assertEquals("[Other]", headings());
        inbox.finish();
        // Back on the first screen, the only message left (Other) is read, so the new-message icon
        // hides and the plain inbox icon shows.
        host.follow();
        assertFalse(toolbar.getMenu().findItem(R.id.menu_inbox_new).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_inbox).isVisible());

        // turned or restored, the screen still holds one list
        InboxActivity turned = Robolectric.buildActivity(InboxActivity.class).setup().recreate().get();
        // If each recreation added a list fragment, the count would be 2.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    /** Messages for everyone and for the medicines the user added; unread until read. */
    @Test
    public void messagesShownAndUnreadState() {
        drawer(host, 0);
        assertEquals("[Welcome]", headings());
        addZentrova();
        assertEquals("[Welcome, Zentrova]", headings());
        for (InboxMessage message : InboxMessageDao.getAllMessages()) {
            // This is checked before each message is marked, so it holds while any unread message
            // remains. After the last update it must be false.
            assertTrue(InboxMessageDao.hasUnreadMessages());
            assertFalse(message.isRead());
            message.setIsRead(true);
            InboxMessageDao.updateMessage(message);
        }
        assertFalse(InboxMessageDao.hasUnreadMessages());
        // Index 1 is Zentrova's message, going by the order of the headings above.
        assertTrue(InboxMessageDao.getAllMessages().get(1).isRead());
    }

    /**
     * Headings in DAO order as one bracketed string, for example [Welcome, Zentrova], so
     * comparisons also check order.
     */
    private static String headings() {
        ArrayList<String> headings = new ArrayList<>();
        for (InboxMessage message : InboxMessageDao.getAllMessages()) headings.add(message.getHeading());
        return headings.toString();
    }

    /** Adds Zentrova (master id 101) as the add form saves it: AddMedicationActivity with EnterMedicationActivity's extras. */
    private void addZentrova() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMedicationActivity.class);
        intent.putExtra("master_medicine", MasterMedicineDao.findFirstById("101"));
        intent.putExtra("is_pfizer_medicine", true);
        intent.putExtra("userMedicine", new UserMedicine());
        // The form is only started here. The save task below is run directly with a filled-in
        // UserMedicine instead of typing into the form.
        Activity add = host.start(intent);
        UserMedicine medicine = new UserMedicine();
        medicine.setMedicineId("101");
        medicine.setMedicineName("Zentrova 20 mg Tablets");
        medicine.setType(2);
        medicine.setIsActive(1);
        new SaveMedicationTask(add, new ArrayList<>(), medicine, new ArrayList<>(), false,
                RefillCodeMapper.getInstance().getLabelForCode(0), MasterMedicineDao.findFirstById("101")).execute();
        // The save moves the app to another screen, which follow takes up so later steps see the
        // state after saving.
        host.follow();
    }
}
