/*
 * Saves the account returned by a login request and shows it on PalmPrevActivity while that
 * activity's presenter still has a view attached.
 */
package app.auth.listener;

import android.content.Context;

import app.auth.request.ApiCallback;
import app.account.store.AccountManager;

import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

public class PalmPrevLoginCallback extends ApiCallback {
	public final PalmPrevActivity activity;
	public final Context activityContext;

	public PalmPrevLoginCallback(PalmPrevActivity activity,
								 Context context,
								 String state,
								 Class dataClass,
								 Context activityContext) {
		super(context, null, dataClass);
		this.activity = activity;
		this.activityContext = activityContext;
	}

	@Override
	public void onRetry() {

	}

	@Override
	public void onResult(int code, Object data, String tag) {
		AccountRes accountRes = (AccountRes) data;
		// A null account is ignored; otherwise it is saved through activityContext even if the
		// view is gone, and only the display step depends on the presenter's view being attached.
		if (accountRes != null) {
			AccountManager accountManager = AccountManager.Holder.INSTANCE;
			accountManager.saveAccount(activityContext, accountRes);

			if (activity.presenter.isViewAttached()) {
				activity.showAccountInfo(accountRes);
			}
		}
	}
}
