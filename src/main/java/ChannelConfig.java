/**
 * Settings of a distributor channel: its SMS number and {code, -, price of one SMS, service name}.
 * This build is for no distributor, so it holds none and /bin/l1.bin's numbers stay in use.
 */
public class ChannelConfig {
  /**
   * Never filled in this build, so no channel overrides the file's numbers.
   */
  public String[] channels;
  private String channelId;

  /**
   * Returns null here, since nothing in this class sets channelId.
   */
  public String getChannelId() {
    return channelId;
  }
}
