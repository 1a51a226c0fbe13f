package com.branelia.wallsync.mail;

import a.b.c_2;
import a.b.r;

/**
 * 邮箱登录账户
 *
 */
public final class MailAccount extends c_2 {
	private String username;
	private String password;

	public MailAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
    protected final r a() {
        // A new r is built from the stored username and password on every call.
        return new r(username, password);
    }
	
	/**
	 * MailSender uses this as the sender address.
	 */
	final String getUsername() {
		return username;
	}

}
