/*
 * Holds the logged-in user's account name, which can only be set, not read, through this class.
 */
package com.quatefen.memo.customerinfo;

/**
 * 当前登录的用户
 */
public class CustomerInfo {
    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
}
