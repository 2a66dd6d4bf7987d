/**
 * Sends one billing SMS for the current point of SmsPaymentManager, then shows success or failure.
 */
public class SmsSendThread extends Thread {

  public void run() {
    SmsPaymentManager.setSending(true);
    // Read once, so the count raised belongs to the point just verified.
    byte level = SmsPaymentManager.level;
    if (SmsPaymentManager.verifyCode(level)) {
      // one more message sent for this point; handleKey completes the purchase once all are sent
      SmsPaymentManager.getRecordTestCounts()[level]++;
      SmsPaymentManager.saveState();
      // Sending is cleared on both paths before the result shows.
      SmsPaymentManager.setSending(false);
      SmsPaymentManager.showSuccess(true);
    } else {
      SmsPaymentManager.setSending(false);
      SmsPaymentManager.showFailure(true);
    }
  }
}
