package app.account.agreement;

import android.widget.CompoundButton;

public class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final PolicyDialog policyDialog;

    public AgreementCheckListener(PolicyDialog policyDialog) {
        this.policyDialog = policyDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        policyDialog.acceptButton.setEnabled(isCheck);
    }
}
