package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the QQ SMS billing SDK, which is not available: only the members the game calls.
 * It has no channel ids and grants no SMS request, so a purchase through it never counts as paid.
 */
public class QQSMS {

  public QQSMS(MIDlet midlet) {
  }

  public String getChannelFirst() {
    return "";
  }

  public String getChannelSecond() {
    return "";
  }

  public String getInterChannel() {
    return "";
  }

  public String getTerm() {
    return "";
  }

  public String getQQ() {
    return "";
  }

  /** Returns {body prefix, destination} of the billing SMS; null here: no request is granted. */
  public String[] requestSMS(int price) {
    return null;
  }
}
