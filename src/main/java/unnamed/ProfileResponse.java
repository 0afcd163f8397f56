package unnamed;

/** Answer of the socket "editProfile" request. */
public class ProfileResponse extends BaseResponse {
    public ProfileUpdateBuilder response;

    /** The edited profile part; its avatar also travels on the bus (as Base64 image data) to the screens that show it. */
    public static class ProfileUpdateBuilder {
        public String avatar;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
