/*
 * Receives frames through onPacket and status text through onStatus.
 */
package talvator.sdrprovider;

public interface MessageListener {
    public void onPacket(AdsbFrame frame);

    public void onStatus(String status);
}
