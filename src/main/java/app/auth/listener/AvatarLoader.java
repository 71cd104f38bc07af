/*
 * Shows an account avatar in a round image view once onSaved reports a URL, loading it with Glide
 * and the activity's avatar options.
 */
package app.auth.listener;

import app.account.ui.SaveCallback;

import com.bumptech.glide.Glide;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.model.data.AccountRes;

public class AvatarLoader implements SaveCallback {
	public final RoundImageView avatarView;
	public final PalmAuthActivity2 activity;
	public final AccountRes accountRes;

	public AvatarLoader(PalmAuthActivity2 activity, AccountRes resp, RoundImageView avatarView) {
		this.activity = activity;
		this.accountRes = resp;
		this.avatarView = avatarView;
	}

	@Override
	public void onSaved(String url) {

		// A null URL falls back to the avatar URL already held in the account record.
		if (url == null) {
			url = accountRes.avatarUrl;
		}
		// Glide gets the application context, so the load is tied to the application's lifecycle
		// instead of the activity's.
		Glide.with(activity.getApplicationContext())
				.load(url)
				.apply(activity.buildAvatarOptions())
				.into(avatarView);

	}
}
