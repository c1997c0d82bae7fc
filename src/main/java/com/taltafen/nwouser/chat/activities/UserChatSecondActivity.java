package com.taltafen.nwouser.chat.activities;

import com.taltafen.nwouser.common.utils.FinishUserChatAcvtivity;
import com.taltafen.nwouser.common.utils.FinishUserSecondChatAcvtivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The conversation screen again, as a second class so that a chat opened from a push can stack on
 * an open UserChatActivity. It closes on FinishUserSecondChatAcvtivity only.
 */
public class UserChatSecondActivity extends UserChatActivity {

    @Override
    protected int getActivityOpenedValue() {
        return 0;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishUserChatAcvtivity event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishUserSecondChatAcvtivity event) {
        finish();
    }
}
