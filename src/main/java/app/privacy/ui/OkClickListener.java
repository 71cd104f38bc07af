package app.privacy.ui;

import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

/**
 * PolicyDialog button listener that only reports "OK" and changes no state.
 */
public class OkClickListener implements DialogInterface.OnClickListener {
    public final PolicyDialog owner;

    public OkClickListener(PolicyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(owner.activity).tudcUpgradeButton("OK");
    }
}
