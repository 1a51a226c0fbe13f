package com.branelia.wallsync.mail;

import a.a.d;
import a.a.i;
import a.b.ag;
import a.b.b.g;
import a.b.b.l;
import a.b.b.m;
import a.b.n;
import a.b.o;
import a.b.x;

import android.text.TextUtils;

import java.util.Properties;

/* 最简单的邮件发送类
 *
 */
public final class MailSender {
	
	//邮箱服务器与客户端之间的会话
	private transient x session;
	private transient MailAccount account;
    /**
     * System.getProperties() returns the JVM-wide property set, so the puts below change it for
     * all code in the process.
     */
    private final transient Properties properties = System.getProperties();

	/*
	 * 初始化
	 */
	public MailSender() {
		// These must stay ahead of x.a(properties, account) so the entries are present when it is
		// called.
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.host", "mail.example");
		account = new MailAccount("bugs@mail.example", "MAIL_PASSWORD_PLACEHOLDER");
		session = x.a(properties, account);
	}
	

	/**
	 * 发送html邮件
	 *
	 * @param recipient
	 *            收件人邮箱地址
	 * @param subject
	 *            邮件主题
	 * @param content
	 *            邮件内容，支持html
	 * @throws n
	 *             邮件发送异常
	 */
	public final void sendHtml(String recipient, String subject, Object content)
			throws n {
		// 根据session对象生成邮件消息对象m
		m message = new m(
				session);
		// 把邮件的发送者地址根据指定的字符串生成一个g对象，并放入消息中
		message.a(new g(account
				.getUsername()));
		// 把邮件的接收者地址根据指定的字符串生成一个g对象，并放入消息中
		message.a(
				a.b.b.n.a,
				new g(recipient));
		// 把邮件的主题设置为subject
		message.c(subject);
		// 把邮件的内容设置为content，编码是"text/html;charset=utf-8"
		message.a((Object) content.toString(), "text/html;charset=utf-8");
		// 发送邮件
		ag.a(message);
	}

	/**
	 * 发送带附件的邮件
	 * 
	 * @param attachment
	 *            附件全路径名
	 * @throws n
	 *             邮件发送异常
	 */
	public final void sendWithAttachment(String recipient, String subject,
			String content, String attachment) throws n {
		// 构造消息
		m message = new m(
				session);
		// The sender address is the account username, as in sendHtml.
		message.a(new g(account
				.getUsername()));
		message.a(
				a.b.b.n.a,
				new g(recipient));
		message.c(subject);
		// 以组装的方式构造邮件内容。
		l part1 = new l();
		// The text part is added to mp first, so any attachment follows it.
		part1.d(content);
		o mp = new a.b.b.o();
		mp.a(part1);
		// add file
		if (!TextUtils.isEmpty(attachment)) {
			// This is reached only for a non-empty path. Otherwise mp holds just the text part.
			// part1 is reused for the file part.
			part1 = new l();
			i mh = new i(
					attachment);
			part1.a(new d(mh));
			// Without a slash lastIndexOf gives -1 and substring(0) keeps the whole string, while
			// "/sdcard/log.txt" gives "log.txt".
			int firstPath = attachment.lastIndexOf("/");
			part1.c(attachment.substring(firstPath + 1));
			mp.a(part1);
		}

		// mp is set as the content only after all parts are added.
		message.a(mp);
		message.b();
		// 发送邮件
		ag.a(message);
	}

}
