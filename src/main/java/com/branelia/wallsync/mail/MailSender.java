package com.branelia.wallsync.mail;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import android.text.TextUtils;

import java.util.Properties;

/* 最简单的邮件发送类
 *
 */
public final class MailSender {
	
	//邮箱服务器与客户端之间的会话
	private transient Session session;
	private transient MailAccount account;
    /**
     * System.getProperties() returns the JVM-wide property set, so the puts below change it for
     * all code in the process.
     */
    private final transient Properties properties = System.getProperties();
	/** The SMTP host: a setting, so that runs on one machine can point it at a stand-in here. */
	public static String smtpHost = "mail.example";

	/*
	 * 初始化
	 */
	public MailSender() {
		// These must stay ahead of Session.getInstance(properties, account) so the entries are
		// present when it is called.
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.host", smtpHost);
		account = new MailAccount("bugs@mail.example", "MAIL_PASSWORD_PLACEHOLDER");
		session = Session.getInstance(properties, account);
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
	 * @throws MessagingException
	 *             邮件发送异常
	 */
	public final void sendHtml(String recipient, String subject, Object content)
			throws MessagingException {
		// 根据session对象生成邮件消息对象m
		MimeMessage message = new MimeMessage(
				session);
		// 把邮件的发送者地址根据指定的字符串生成一个InternetAddress对象，并放入消息中
		message.setFrom(new InternetAddress(account
				.getUsername()));
		// 把邮件的接收者地址根据指定的字符串生成一个InternetAddress对象，并放入消息中
		message.setRecipient(
				Message.RecipientType.TO,
				new InternetAddress(recipient));
		// 把邮件的主题设置为subject
		message.setSubject(subject);
		// 把邮件的内容设置为content，编码是"text/html;charset=utf-8"
		message.setContent(content.toString(), "text/html;charset=utf-8");
		// 发送邮件
		Transport.send(message);
	}

	/**
	 * 发送带附件的邮件
	 * 
	 * @param attachment
	 *            附件全路径名
	 * @throws MessagingException
	 *             邮件发送异常
	 */
	public final void sendWithAttachment(String recipient, String subject,
			String content, String attachment) throws MessagingException {
		// 构造消息
		MimeMessage message = new MimeMessage(
				session);
		// The sender address is the account username, as in sendHtml.
		message.setFrom(new InternetAddress(account
				.getUsername()));
		message.setRecipient(
				Message.RecipientType.TO,
				new InternetAddress(recipient));
		message.setSubject(subject);
		// 以组装的方式构造邮件内容。
		MimeBodyPart part1 = new MimeBodyPart();
		// The text part is added to mp first, so any attachment follows it.
		part1.setText(content);
		Multipart mp = new MimeMultipart();
		mp.addBodyPart(part1);
		// add file
		if (!TextUtils.isEmpty(attachment)) {
			// This is reached only for a non-empty path. Otherwise mp holds just the text part.
			// part1 is reused for the file part.
			part1 = new MimeBodyPart();
			FileDataSource dataSource = new FileDataSource(
					attachment);
			part1.setDataHandler(new DataHandler(dataSource));
			// Without a slash lastIndexOf gives -1 and substring(0) keeps the whole string, while
			// "/sdcard/log.txt" gives "log.txt".
			int lastSlash = attachment.lastIndexOf("/");
			part1.setFileName(attachment.substring(lastSlash + 1));
			mp.addBodyPart(part1);
		}

		// mp is set as the content only after all parts are added.
		message.setContent(mp);
		message.saveChanges();
		// 发送邮件
		Transport.send(message);
	}

}
