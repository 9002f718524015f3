package com.meltavex.meltavex2.ui.game;

import android.view.View;
import android.widget.EditText;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;

/**
 * Asks for the nickname the player is known by in games. Confirming asks the game server whether
 * another player has it; the dialog stays open until the join screen hears the answer, which
 * closes it or marks the field as taken. It can't be cancelled by a tap beside it.
 */
public class BYChooseNicknameDialog extends BYAlertDialog {

    public EditText nicknameTextField;

    public BYChooseNicknameDialog() {
        cancelable = false;
        setTitle(MeltaVex2.applicationContext.getString(R.string.nickname_dialog_title));
        setCustomView(R.layout.dialog_choose_nickname, new BYViewStubHandler() {
            @Override
            public void onPostInflation(View inflatedView) {
                nicknameTextField = inflatedView.findViewById(R.id.edit_text_nickname);
            }
        });
    }

    @Override
    protected void performPositiveOnClick(String positiveButtonId) {
        String nickname = nicknameTextField.getText().toString().trim();
        if (nickname.isEmpty()) {
            nicknameTextField.setError(getString(R.string.nickname_dialog_error_empty));
        } else {
            MeltaVex2.getGameWebsocketClient().sendCheckNicknameMessage(nickname);
        }
    }
}
