package com.meltavex.meltavex2.iap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.BYRegisterActivity;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.list.BYAbstractListItem;

import java.util.concurrent.Callable;

public class BYIAPlistitem extends BYAbstractListItem {

    private BYListActivity activity;


    public BYIAPlistitem(Activity activity) {
        super(R.layout.listitem_iap_unlock_full_version);
        setClickable(true);
        this.activity = (BYListActivity) activity;
    }


    @Override
    public void onClick() {
        if (MeltaVex2.dataManager().getUserDAO().loadUser().isAnonymous()){
            BYDialogCreator.getInstance(activity).createRememberToRegisterDialog(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Intent intent = new Intent(activity, BYRegisterActivity.class);
                    intent.putExtra("anonymous_to_regular_registration",true);
                    activity.startActivityForResult(intent,1);
                    return null;
                }
            });
        }else {
            Intent i = new Intent(activity, BYIAPBillingActivity.class);
            activity.startActivity(i);
        }

    }

    @Override
    public void fillListItem(View v) {

    }

    @Override
    public long getId() {
        return 0;
    }
}
