/*
 * Callbacks a view implements to receive refresh-token outcomes from LoginPresenter.
 */
package app.auth.view;

import app.context.ContextProvider;

public interface LoginView extends ContextProvider {

	void showError(int code, String tag);

	void onTokenRefreshed();

	void onLoginExpired();
}
