/*
 * Sends a mail by filling a shell command template and running it through sh. sendMail checks that
 * the body file exists, turns the recipient, cc and bcc lists into quoted, shell-escaped strings,
 * substitutes them and the subject into the placeholder words of commandPattern, then waits for
 * the process and reports success only on exit status 0. main reads reportmail_<ENV>.properties
 * from the classpath, splits its semicolon-separated address properties with cvt2List and calls
 * sendMail once.
 */
package com.ralbenia.rds.test.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class ShellMail
{
  private static final Logger logger = Logger.getLogger(ShellMail.class.getName());
  /**
   * sendMail replaces the words held in the MAIL_* fields, so a pattern set through
   * setCommandPattern must use the same placeholders; a null pattern makes sendMail log an error
   * and return false.
   */
  private String commandPattern = "/usr/ucb/mail -s SUBJECT -c CC -b BCC RECIPIENT < BODYFILE";

  public static  String RDS_FLAG = "RDS";
  public static  String DB_FLAG = "DB";
  public static  String REF_FLAG = "REF";
  /**
   * These placeholder words are passed to replaceAll as regular expressions, so a value containing
   * regex metacharacters changes what gets matched.
   */
  public               String MAIL_SUBJECT = "SUBJECT";
  public               String MAIL_CC = "CC";
  public               String MAIL_BCC = "BCC";
  public               String MAIL_RECIPIENT = "RECIPIENT";
  public               String MAIL_BODYFILE = "BODYFILE";

  public String env;

  public boolean sendMail(List recipient, List cc, List bcc, String subject, String bodyFile)
  {
    logger.debug("sendMail  start.");
    boolean isSuccessful = false;
    if (this.commandPattern == null) {
      logger.error("Decrypt command is null.");
      return isSuccessful;
    }

    // An empty recipient list only logs a warning; its placeholder then becomes an empty quoted
    // argument.
    if ((recipient == null) || (recipient.isEmpty())) {
      logger.warn("no recipient when sendMail");
    }

    if ((bodyFile == null) || ("".equals(bodyFile.trim()))) {
      logger.warn("the mail body file is not set correct!");
      return false;
    }

    // The body file must exist because the shell redirects it into the mail command's standard
    // input.
    File file = new File(bodyFile);
    if (!(file.exists())) {
      logger.warn("the mail body file is missing:" + bodyFile);
      return false;
    }

    String recpts = convertListToFormatString(recipient);
    String ccs = convertListToFormatString(cc);
    String bccs = convertListToFormatString(bcc);
    

    // quoteReplacement keeps '$' and '\' in the values from being read as group references.
    // BCC must be replaced before CC. Otherwise "-b BCC" would become "-b B" followed by the cc
    // list.
    String command = this.commandPattern.replaceAll(this.MAIL_BCC, Matcher.quoteReplacement(bccs));
    command = command.replaceAll(this.MAIL_CC, Matcher.quoteReplacement(ccs));
    command = command.replaceAll(this.MAIL_RECIPIENT, Matcher.quoteReplacement(recpts));
    command = command.replaceAll(this.MAIL_BODYFILE, Matcher.quoteReplacement("\"" + escapeForShell(bodyFile) + "\""));
    // The subject goes in last, so the passes above do not rewrite words such as CC inside it.
    command = command.replaceAll(this.MAIL_SUBJECT, Matcher.quoteReplacement("\"" + escapeForShell(subject.trim()) + "\""));

    logger.info("mail command is [" + command + "]");

    Process p = null;
    try {
      // Going through sh -c lets the shell apply the < redirection and the double-quoted
      // arguments, which Runtime.exec does not interpret by itself.
      String[] cmds = { "sh", "-c", command };
      p = Runtime.getRuntime().exec(cmds);
    } catch (IOException e) {
      logger.error(e.getMessage());
      return false;
    }
    try {
      // waitFor blocks until the mail command exits; any non-zero status counts as failure.
      if (p.waitFor() != 0) {
        isSuccessful = false;
        return false;
      }
    } catch (InterruptedException e) {
      System.out.println(e.getMessage());
      return false;
    }
    if (p.exitValue() == 0) {
      isSuccessful = true;
    }
    logger.debug("sendMail() end.");

    return isSuccessful;
  }

  // escapes the characters that keep a special meaning inside a double-quoted shell string
  private static String escapeForShell(String value) {
    if (value == null) {
      return null;
    }
    // Each backslash, double quote, dollar sign or backtick gets a backslash in front, so a$b
    // becomes a\$b.
    return value.replaceAll("([\\\\\"$`])", "\\\\$1");
  }

  /**
   * Escapes each item, joins them with single spaces and wraps the result in double quotes, so
   * [a@x, b@y] becomes "a@x b@y"; a null or empty list gives an empty quoted string. Items are
   * cast, so each must be a String.
   */
  private String convertListToFormatString(List list) {
    if ((list == null) || (list.isEmpty())) {
      return "\"\"";
    }
    String s = "";
    for (int i = 0; i < list.size(); ++i) {
      String item = (String)list.get(i);
      s = s + " " + escapeForShell(item);
    }
    s = s.trim();
    return "\"" + s + "\"";
  }

  public String getCommandPattern()
  {
    return this.commandPattern;
  }

  public void setCommandPattern(String commandPattern) {
    this.commandPattern = commandPattern;
  }
  public static void main(String[] args) {
    String senv = "";
    if (args.length < 1) {
      System.out.println("env has not been set, use INTG as default env");
      senv = "INTG";
    }
    else
    {
      senv = args[0].toUpperCase();
    }

    ShellMail sm = new ShellMail();
    sm.setEnv(senv);

    // If loading fails, the stack trace is printed and main goes on with empty properties.
    InputStream config =   ShellMail.class.getClassLoader().getResourceAsStream("reportmail_" + senv + ".properties");

    Properties props = new Properties();
    try
    {
      props.load(config);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    String bodyFile = props.getProperty("bodyfile");
    String s_recipient = props.getProperty("recipient");
    String s_cc = props.getProperty("cc");
    String s_bcc = props.getProperty("bcc");
    String subject = props.getProperty("subject");
    System.out.println("bodyFile=" + bodyFile);
    System.out.println("recipient=" + s_recipient);
    System.out.println("cc=" + s_cc);
    System.out.println("bcc=" + s_bcc);
    List  recipient = cvt2List(s_recipient);
    List   cc = cvt2List(s_cc);
    List   bcc = cvt2List(s_bcc);
    sm.sendMail(recipient, cc, bcc, subject, bodyFile);
    System.out.println("mail sent, please check your mail");
  }

  public String getEnv()
  {
    return this.env;
  }

  public void setEnv(String env) {
    this.env = env;
  }

  /**
   * Splits on semicolons without trimming items; a null or blank string gives an empty list, and
   * split drops trailing empty items, so a;b; yields a and b.
   */
  public static List cvt2List(String dest)
  {
    List rtList = new ArrayList();
    if ((dest == null) || ("".equals(dest.trim()))) {
      return rtList;
    }
    String[] items = dest.split("[;]");
    for (int i = 0; i < items.length; ++i) {
      rtList.add(items[i]);
    }
    return rtList;
  }
}
