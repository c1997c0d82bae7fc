package com.taltafen.nwouser.profile;

import android.view.View;
import android.widget.TextView;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.ShowMedia;
import com.taltafen.nwouser.chat.activities.UserChatProfileActivity;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ProfileBase {

    private static String text(UserChatProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void contactProfileShowsNamePhoneAndSharedMedia() throws Exception {
        login();
        Contact bilal = contact(BILAL, "bilal khan", "+919876500002", 50002);
        MessageModel m = new MessageModel();
        m.setSender_id(BILAL);
        m.setReceiver_id(1);
        m.setMessageType("image");
        m.setFilePath("NWO/Images/photo.jpg");
        db().insertChatData(m);
        UserChatProfileActivity a = profile(bilal);
        waitFor(() -> text(a, R.id.shared_media_count).equals("1"));
        assertEquals("Bilal Khan", ((TextView) a.findViewById(R.id.float_header_view).findViewById(R.id.header_view_title)).getText().toString());
        assertEquals("+919876500002", text(a, R.id.user_mobile_number));
        assertEquals("Block", text(a, R.id.block_user_textview));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_single_contact).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_group_contact).getVisibility());
        click(a, R.id.ll_shared_media_count);
        assertEquals(ShowMedia.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}
