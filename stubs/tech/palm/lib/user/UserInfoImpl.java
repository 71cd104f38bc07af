// Stand-in for the device maker's cached user info (tech.palm.lib), kept in memory.
package tech.palm.lib.user;

public class UserInfoImpl {
    public String address;

    public static UserInfoImpl getInstance() {
        return Holder.INSTANCE;
    }

    public String getAddress() {
        return address;
    }

    public void saveAddress(String address) {
        this.address = address;
    }

    public static class Holder {
        public static final UserInfoImpl INSTANCE = new UserInfoImpl();
    }
}
