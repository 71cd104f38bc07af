// Stand-in for the device maker's analytics facade (tech.palm.lib); every event does nothing.
package tech.palm.lib.athena;

import android.content.Context;
import android.os.Bundle;

public class AthenaImpl {

    public static AthenaImpl getInstance(Context context) {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final AthenaImpl INSTANCE = new AthenaImpl();
    }

    public void accountSecurityShow(String json) {}
    public void addAccountCl() {}
    public void addEmergencyAddCl() {}
    public void addEmergencyResult(int ok, String code) {}
    public void addEmergencyShow() {}
    public void addHeadAccountId(String accountId) {}
    public void addressEditCl() {}
    public void agreementUpBtCl(String action, String uaVersion, String privacyVersion) {}
    public void agreementUpLnCl(String link) {}
    public void agreementUpShow(String privacyVersion) {}
    public void authorizeCl(String privacyVer, String uaVer, String extPrivacyVer, String extUaVer, String extDevPolicyVer) {}
    public void autoFill(String page) {}
    public void bindEnd(String kind, int ok, int hasEmail) {}
    public void bindMailCl() {}
    public void bindNotiCl(String from, String kind) {}
    public void bindPhoneCl() {}
    public void bindShow(String from, String kind, int bound) {}
    public void bindStart(String kind, int bound) {}
    public void bingTpResult(int op, String loginType, int ok, String code) {}
    public void canNotModifyIdShow() {}
    public void changePwdCl() {}
    public void changePwdResult(int ok, String code) {}
    public void changePwdShow() {}
    public void deAddressCl() {}
    public void emergencyInformationCl() {}
    public void enableAthena(boolean enable) {}
    public void exitMyInfo(String status) {}
    public void exitSetPwdPopCl(String button) {}
    public void expiredPopShow() {}
    public void forgotPasswordCl() {}
    public void forgotPasswordShow() {}
    public void getSmsCl(String kind, int count) {}
    public void getSmsResult(int ok, String code, String kind, int count) {}
    public void identityVerifyShow(String scene) {}
    public void loginByFacebookCl() {}
    public void loginByGoogleCl() {}
    public void loginByLineCl() {}
    public void loginByPasswordCl() {}
    public void loginBySmsCl() {}
    public void loginByTPButtonCl(String button, String platform) {}
    public void loginByVKCl() {}
    public void loginCl(String kind) {}
    public void loginEnd(String way, int ok, String code, long duration) {}
    public void loginShow(String source, String way) {}
    public void loginStart(String way, int captchaCount, int smsCount, int emailCount) {}
    public void loginSuccess(String privacyVer, String uaVer, String extPrivacyVer, String extUaVer, String extDevVer) {}
    public void logoutCl() {}
    public void logoutResult(int ok, String code) {}
    public void modifyAddresResult(int ok, String code) {}
    public void modifyAutographCl(String button) {}
    public void modifyBirthdayCl(String button) {}
    public void modifyIdCl(String button) {}
    public void modifyMccCl(String countryCode) {}
    public void modifyMccShow() {}
    public void modifyNameCl(String button) {}
    public void modifyNicknameCl(String button) {}
    public void modifyPasswordCl() {}
    public void modifySexualCl(String button) {}
    public void myAccountIdCl() {}
    public void myAddressCl() {}
    public void myAutographCl() {}
    public void myBirthdayCl() {}
    public void myGenderCl() {}
    public void myInfoShow(String status) {}
    public void myNameCl() {}
    public void myNicknameCl() {}
    public void myPhotoCl() {}
    public void networkInvalidShow() {}
    public void noPasswordCl(String button) {}
    public void noPasswordShow(String source) {}
    public void oldUserLoginSuccessShow() {}
    public void oobePalmidCl(String page, String button) {}
    public void palmIdEnter(String source, int loginStatus, String cloudSync) {}
    public void photoFromCl(String source) {}
    public void photoFromShow() {}
    public void picVerifyCl() {}
    public void picVerifyShow() {}
    public void picVerifyWrongShow() {}
    public void privacyPolicyCl() {}
    public void reloginByPasswordShow() {}
    public void reloginBySmsShow() {}
    public void remoteConfigReceived(String config) {}
    public void resetByEmailCl() {}
    public void resetByEmailNextCl() {}
    public void resetByEmailShow() {}
    public void resetByEmailVerifyNextCl() {}
    public void resetByPhoneCl() {}
    public void resetByPhoneNextCl() {}
    public void resetByPhoneShow() {}
    public void resetByPhoneVerifyNextCl() {}
    public void resetFinish(int ok, String code) {}
    public void resetPasswordCl() {}
    public void resetPasswordShow() {}
    public void saveSelectCountryCode(String code) {}
    public void securityNotiCl(String button) {}
    public void selectMccCl(String countryCode) {}
    public void settingEntranceCl() {}
    public void smsExceedShow(String kind) {}
    public void smsSentShow(String kind) {}
    public void trackAccountEvent(String event, Bundle extras) {}
    public void tudcUpgradeButton(String button) {}
    public void tudcUpgradePV(String privacyVer) {}
    public void tudcUpgradeShow() {}
    public void tudcUpgradeUAV(String uaVer) {}
    public void ucAccountSecurityCl() {}
    public void ucModifyPhotoCl() {}
    public void ucPersonalInfoCl() {}
    public void ucPhotoDenyPopCl(String button) {}
    public void ucPrivacyCl() {}
    public void userAgreementCl() {}
    public void userCenterShow() {}
    public void verifyPasswordResult(int ok, String code) {}
}
