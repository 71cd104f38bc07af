package app.bind.contact;

import app.context.ContextProvider;

public interface EmergencyContactView extends ContextProvider {
    /**
     * 获取用户名
     * @return String
     */
    String getUserName();
    /**
     * 获取邮箱
     * @return String
     */
    String getEmail();
    /**
     * 获取电话号码
     * @return String
     */
    String getPhone();
    /**
     * 获取电话输入内容
     * @return CharSequence
     */
    CharSequence getPhoneText();
    /**
     * Called only when the loaded country data has a non-null country list.
     */
    void onCountriesLoaded();

    /**
     * Called after an add or update succeeds, and only while the view is attached.
     */
    void onSuccess();
}
