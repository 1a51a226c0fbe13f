package com.branelia.wallsync.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮箱登录账户
 *
 */
public final class MailAccount extends Authenticator {
	private String username;
	private String password;

	public MailAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        // A new PasswordAuthentication is built from the stored username and password on every
        // call.
        return new PasswordAuthentication(username, password);
    }
	
	/**
	 * MailSender uses this as the sender address.
	 */
	final String getUsername() {
		return username;
	}

}
