package com.dorrario.colorflash.changertheme.bean;

/**
 * One caller picture offered by CaAvatarActivity: the drawable id and the number shown with it.
 */
public class AvatarItem {
    public int avatarRes;
    public String phone;

    public AvatarItem(int avatarRes, String phone) {
        this.avatarRes = avatarRes;
        this.phone = phone;
    }
}
