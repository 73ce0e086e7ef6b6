/*
 * Enumerates the sign-in methods: email, mobile and four named services.
 */
package com.liulishuo.block.login.model;

public enum LoginType {
    Email, Mobile, QQ, Weibo, Renren, Douban
}
