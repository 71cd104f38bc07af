/*
 * Drives the bind-emergency-contact screen. save sends an add request when no contact is being
 * edited, and an update request carrying the contact id otherwise; each request is answered by its
 * own callback class. getDialCode and getCountryCode turn a cached or list-derived country code
 * into a dial prefix. save and the code getters read the view and its hosting activity.
 */
package app.bind.contact;

import android.text.TextUtils;

import app.account.api.ContactRepository;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AddContactReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.model.data.UpdateContactReq;

public class EmergencyContactPresenter  extends BasePresenter<EmergencyContactView> {
    //国家列表
    public CountryData countryData;
    //拨号区号(缓存)
    public String countryCode;
    public String countryName;
    //当前编辑的联系人
    public EmergencyListRes.Emergency emergency;
    //电话号码
    public String phone;

    public ContactRepository contactRepository = new ContactRepository();

    public final BindingEmergencyContactActivity getActivity(){
        // Casts the view's context, so the view must be hosted by BindingEmergencyContactActivity,
        // or a ClassCastException is thrown.
        return (BindingEmergencyContactActivity) view.getContext();
    }

    public void save(){
        //新增
        if(TextUtils.isEmpty(getContactId())){
            getActivity().showLoading(getActivity().getString(R.string.xn_loading));

            AddContactReq req = new AddContactReq();
            req.userName = view.getUserName();
            req.email = view.getEmail();

            //如果电话不为空
            if (!TextUtils.isEmpty(view.getPhoneText())) {
                req.phone = view.getPhone();
            }

            contactRepository.add(getActivity(), req, new AddContactCallback(this,getActivity(), BaseData.class));

        }else{
            getActivity().showLoading(getActivity().getString(R.string.xn_loading));
            UpdateContactReq req = new UpdateContactReq();
            req.userName = view.getUserName();
            req.email = view.getEmail();
            //如果电话不为空
            if (!TextUtils.isEmpty(view.getPhoneText())) {
                req.phone = view.getPhone();
            }
            req.id = getContactId();
            contactRepository.update(getActivity(), req, new UpdateContactCallback(this,getActivity(), BaseData.class));
        }
    }

    /**
     * 电话区号(+86， +1)
     */
    public String getDialCode(){
        // Example: a countryCode of 86 yields +86, while no code and no country list yield an
        // empty string.
        if (TextUtils.isEmpty(getCountryCode())) {
            return "";
        }
        return "+" + getCountryCode();
    }

    /**
     * 拨号code，为空时从国家列表获取
     * @return 拨号code，无国家列表时为空串
     */
    public String getCountryCode(){
        if (TextUtils.isEmpty(countryCode)) {
            if(null != countryData && null != countryData.countries){
                // Caches the derived code so later calls skip the lookup.
                this.countryCode = CountryData.getCountryCode(view.getContext(), countryData.countries);
            }else{
                return "";
            }
        }
        return this.countryCode;
    }
    /**
     * 获取编辑对象contactId, 没有则新增
     * @return contactId
     */
    public String getContactId(){
        if (this.emergency != null) {
            return emergency.id;
        }
        return "";
    }
}
