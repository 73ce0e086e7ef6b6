/*
 * Holds one account's identity, profile strings and session token, each starting as "" so an
 * unfilled field reads as empty rather than null. Only the avatar has a setter; the others can be
 * filled only by serialization or reflection.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";

    private String login = "";

    private String nick = "";

    private String avatar = "";

    private String mobile = "";

    private String token = "";

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }
}
